// Stand-in for Minecraft's BlockEntity: data kept at a block position, saved to and loaded from a tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    protected Level level;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // type and state are dropped here; Minecraft keeps both.
        this.worldPosition = pos;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * The stand-in keeps blocks in memory only, so there is no chunk to mark for saving.
     */
    public void setChanged() {
    }

    protected void saveAdditional(CompoundTag tag) {
    }

    public void load(CompoundTag tag) {
    }

    public CompoundTag getUpdateTag() {
        return new CompoundTag();
    }

    public final CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag);
        return tag;
    }
}
