/*
 * Checks that loading the mod registers its two blocks, their block items, the remote item, the
 * camera block entity type and the creative tab's contents under the "minecraftcameras" namespace,
 * and that two commands succeed on a started server. It also checks that the values in the config
 * file TestGame writes reach the mod. Both tests call TestGame.load() first, so either may run
 * first and still find the mod loaded.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dalnorex.worldcameras.config.WorldCamerasConfig;
import com.dalnorex.worldcameras.item.CameraRemoteItem;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.dalnorex.worldcameras.registry.ModBlocks;
import com.dalnorex.worldcameras.registry.ModCreativeTabs;
import com.dalnorex.worldcameras.registry.ModItems;
import com.dalnorex.worldcameras.world.CameraBlock;
import com.dalnorex.worldcameras.world.CameraSettingsBlock;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class GameLoadTest {
    /**
     * Every registry lookup below depends on this namespace matching the mod's own id; with
     * another namespace none of the ids would resolve to the mod's objects.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraftcameras", path);
    }

    @Test
    void loadingRegistersTheModsContentAndCommands() throws Exception {
        // Only forces TestGame's static initializer to run; in the second test to run this call
        // does nothing more.
        TestGame.load();

        assertInstanceOf(CameraBlock.class, ForgeRegistries.BLOCKS.getValue(id("camera")));
        assertInstanceOf(CameraSettingsBlock.class, ForgeRegistries.BLOCKS.getValue(id("camera_settings")));
        // The cast checks that the item is a BlockItem, and assertSame requires the very block
        // instance ModBlocks holds, not merely one of the same class.
        assertSame(ModBlocks.CAMERA.get(), ((BlockItem) ForgeRegistries.ITEMS.getValue(id("camera"))).getBlock());
        assertSame(ModBlocks.CAMERA_SETTINGS.get(), ((BlockItem) ForgeRegistries.ITEMS.getValue(id("camera_settings"))).getBlock());
        assertInstanceOf(CameraRemoteItem.class, ForgeRegistries.ITEMS.getValue(id("camera_remote")));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("camera")));
        // The tab must show exactly these three items in this order; an extra item or a different
        // order fails the test.
        assertEquals(
                List.of(ModItems.CAMERA.get(), ModItems.CAMERA_SETTINGS.get(), ModItems.CAMERA_REMOTE.get()),
                ModCreativeTabs.TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList()
        );

        // Try-with-resources stops the server even when an assertion inside fails.
        try (TestGame.Session session = TestGame.start()) {
            assertEquals(1, session.run("/camera worldid"));
            assertEquals(1, session.run("/setvisibility private"));
        }
    }

    @Test
    void configFileValuesReachTheModClampedToTheirBounds() {
        TestGame.load();

        assertEquals(320, WorldCamerasConfig.MAX_UPLOAD_WIDTH.get());
        // The config file says jpegQuality = 500, and the test expects it to be clamped down to
        // 100.
        assertEquals(100, WorldCamerasConfig.JPEG_QUALITY.get());
        // The file gives liveWindowSize = 1, yet the expected value is 3.
        assertEquals(3, WorldCamerasConfig.liveWindowSize());
        // The file sets no targetFps, so 90 is the value expected when none is given.
        assertEquals(90, WorldCamerasConfig.TARGET_FPS.get());
        // The file's websiteUrl ends in "/", and baseUrl() is expected to return it without that
        // slash.
        assertEquals(TestGame.WEBSITE_URL, CameraWebClient.baseUrl());
    }
}
