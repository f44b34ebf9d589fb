/*
 * An item whose use opens the camera settings screen on the client through DistExecutor, so a
 * dedicated server never reaches the client opener; the server side only reports the outcome for
 * the held stack.
 */
package com.dalnorex.worldcameras.item;

import com.dalnorex.worldcameras.client.ClientOpeners;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Opens the camera settings screen from anywhere, the same way the settings block does.
 */
public class CameraRemoteItem extends Item {
    public CameraRemoteItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientOpeners::openCameraSettingsScreen);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server; the stack comes back unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
