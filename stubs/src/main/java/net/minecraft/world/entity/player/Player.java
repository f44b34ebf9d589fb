// Stand-in for Minecraft's Player: a named entity holding an item, and the right-click the host performs for it.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class Player extends LivingEntity {
    private final String name;
    private ItemStack mainHand;
    private ItemStack offHand;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        this.setPos(0.5D, 64.0D, 0.5D);
    }

    @Override
    public Component getName() {
        return Component.literal(this.name);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // An empty hand gives null in this stub, unlike Minecraft, which gives ItemStack.EMPTY.
        return hand == InteractionHand.MAIN_HAND ? this.mainHand : this.offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            this.mainHand = stack;
        } else {
            this.offHand = stack;
        }
    }

    /**
     * Host: a right-click with the stack in the main hand, on the top face of the block at pos or,
     * when pos is null, in the air. As in the game, the block is used first, then the item on the
     * block, then the item alone.
     */
    public InteractionResult useItem(ItemStack stack, BlockPos pos) {
        this.setItemInHand(InteractionHand.MAIN_HAND, stack);
        if (pos != null) {
            BlockHitResult hit = new BlockHitResult(pos);
            BlockState state = this.level().getBlockState(pos);
            InteractionResult result = state.getBlock().use(state, this.level(), pos, this, InteractionHand.MAIN_HAND, hit);
            if (!result.consumesAction()) {
                result = stack.getItem().useOn(new UseOnContext(this, InteractionHand.MAIN_HAND, hit));
            }
            if (result.consumesAction()) {
                return result;
            }
        }
        return stack.getItem().use(this.level(), this, InteractionHand.MAIN_HAND).getResult();
    }
}
