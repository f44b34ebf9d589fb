/*
 * Registers the camera block entity type under the "minecraftcameras" namespace with a Forge
 * deferred register, whose supplier runs at registry time and ties the type to the
 * ModBlocks.CAMERA block.
 */
package com.dalnorex.worldcameras.registry;

import com.dalnorex.worldcameras.world.CameraBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> REGISTER = DeferredRegister.create(
            ForgeRegistries.BLOCK_ENTITY_TYPES,
            "minecraftcameras"
    );

    /**
     * The supplier calls ModBlocks.CAMERA.get(), so the block must already be registered when it
     * runs; null means no data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<CameraBlockEntity>> CAMERA = REGISTER.register(
            "camera",
            () -> BlockEntityType.Builder.of(
                    CameraBlockEntity::new,
                    ModBlocks.CAMERA.get()
            ).build(null)
    );

    private ModBlockEntities() {
    }
}
