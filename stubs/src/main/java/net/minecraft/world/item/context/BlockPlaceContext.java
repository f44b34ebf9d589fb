// Stand-in for Minecraft's BlockPlaceContext: places at the clicked position when it is air, else on top of it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getHand(), context.getHitResult());
    }

    @Override
    public BlockPos getClickedPos() {
        BlockPos clicked = super.getClickedPos();
        return this.getLevel().getBlockState(clicked).isAir() ? clicked : clicked.above();
    }
}
