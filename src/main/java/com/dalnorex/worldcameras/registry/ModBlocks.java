/*
 * Declares the deferred block registry under the minecraftcameras namespace, with the placeable
 * camera and the settings block.
 */
package com.dalnorex.worldcameras.registry;

import com.dalnorex.worldcameras.world.CameraBlock;
import com.dalnorex.worldcameras.world.CameraSettingsBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    /**
     * Entries become real only once this register has been attached and the block registry is
     * filled, so get on the RegistryObjects below fails before that.
     */
    public static final DeferredRegister<Block> REGISTER = DeferredRegister.create(
            ForgeRegistries.BLOCKS,
            "minecraftcameras"
    );

    /**
     * The registry id comes out as minecraftcameras:camera; both blocks start from default
     * properties.
     */
    public static final RegistryObject<Block> CAMERA = REGISTER.register(
            "camera",
            () -> new CameraBlock(BlockBehaviour.Properties.of())
    );

    public static final RegistryObject<Block> CAMERA_SETTINGS = REGISTER.register(
            "camera_settings",
            () -> new CameraSettingsBlock(BlockBehaviour.Properties.of())
    );

    private ModBlocks() {
    }
}
