/*
 * Registers three items under "minecraftcameras": two block items for ModBlocks.CAMERA and
 * ModBlocks.CAMERA_SETTINGS, which stack to 16, and a camera remote that does not stack.
 */
package com.dalnorex.worldcameras.registry;

import com.dalnorex.worldcameras.item.CameraRemoteItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> REGISTER = DeferredRegister.create(
            ForgeRegistries.ITEMS,
            "minecraftcameras"
    );

    public static final RegistryObject<Item> CAMERA = REGISTER.register(
            "camera",
            () -> new BlockItem(ModBlocks.CAMERA.get(), new Item.Properties().stacksTo(16))
    );

    public static final RegistryObject<Item> CAMERA_SETTINGS = REGISTER.register(
            "camera_settings",
            () -> new BlockItem(ModBlocks.CAMERA_SETTINGS.get(), new Item.Properties().stacksTo(16))
    );

    public static final RegistryObject<Item> CAMERA_REMOTE = REGISTER.register(
            "camera_remote",
            () -> new CameraRemoteItem(new Item.Properties().stacksTo(1))
    );

    private ModItems() {
    }
}
