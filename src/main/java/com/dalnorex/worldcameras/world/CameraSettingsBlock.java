package com.dalnorex.worldcameras.world;

import com.dalnorex.worldcameras.client.ClientOpeners;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Opens the camera settings screen for the player who right-clicks it.
 */
public class CameraSettingsBlock extends Block {
    public CameraSettingsBlock(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The screen is reached through DistExecutor so a dedicated server never loads client
        // classes.
        if (level.isClientSide) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientOpeners::openCameraSettingsScreen);
        }
        // Success on the client and consume on the server end the click here, so a held block item
        // is not also placed; the server does nothing else.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
