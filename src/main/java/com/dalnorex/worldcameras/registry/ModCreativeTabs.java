/*
 * Defines the mod's creative inventory tab through a deferred register, with its title translated
 * from a language key, the camera item as its icon, and the camera, camera settings and camera
 * remote items listed in that order.
 */
package com.dalnorex.worldcameras.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> REGISTER = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "minecraftcameras"
    );

    /**
     * The icon and the item list are suppliers, so the ModItems entries are only resolved when the
     * game builds the tab, after items are registered.
     */
    public static final RegistryObject<CreativeModeTab> TAB = REGISTER.register(
            "minecraftcameras",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.minecraftcameras"))
                    .icon(() -> new ItemStack(ModItems.CAMERA.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.CAMERA.get());
                        output.accept(ModItems.CAMERA_SETTINGS.get());
                        output.accept(ModItems.CAMERA_REMOTE.get());
                    })
                    .build()
    );

    private ModCreativeTabs() {
    }
}
