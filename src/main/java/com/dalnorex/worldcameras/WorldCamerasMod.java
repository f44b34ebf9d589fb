/*
 * Wires the mod together at load time. The constructor registers the common config spec, points
 * the web client at the configured website URL and sets up the network channel. It then attaches
 * the block, item, block-entity and creative-tab registers to the mod event bus and subscribes a
 * listener on the game event bus. That listener hands the dispatcher from each
 * command-registration event to the camera command set.
 */
package com.dalnorex.worldcameras;

import com.dalnorex.worldcameras.command.CameraCommands;
import com.dalnorex.worldcameras.config.WorldCamerasConfig;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.dalnorex.worldcameras.net.ModNetworking;
import com.dalnorex.worldcameras.registry.ModBlockEntities;
import com.dalnorex.worldcameras.registry.ModBlocks;
import com.dalnorex.worldcameras.registry.ModCreativeTabs;
import com.dalnorex.worldcameras.registry.ModItems;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(WorldCamerasMod.MOD_ID)
public class WorldCamerasMod {
    public static final String MOD_ID = "minecraftcameras";

    public WorldCamerasMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, WorldCamerasConfig.COMMON_SPEC);
        CameraWebClient.setBaseUrl(WorldCamerasConfig.websiteUrl());
        ModNetworking.register();

        // Registers go on the mod-specific bus, while the command listener goes on the global game
        // bus, because command registration events are posted there.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.REGISTER.register(modBus);
        ModItems.REGISTER.register(modBus);
        ModBlockEntities.REGISTER.register(modBus);
        ModCreativeTabs.REGISTER.register(modBus);
        MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        CameraCommands.register(event.getDispatcher());
    }
}
