/*
 * Places a camera through the item in a live session, then checks its record, its /camera list
 * line, its right-click description, and that it is dropped when another block replaces it.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.registry.ModBlocks;
import com.dalnorex.worldcameras.registry.ModItems;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class CameraBlockTest {
    @Test
    void placedCameraIsRegisteredDescribedAndRemovedWhenReplaced() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            BlockPos pos = new BlockPos(2, 64, 3);
            session.onServer(() -> {
                // A placer yaw of 90 ends up as a camera yaw of 270 in the record asserted below.
                session.player().setYRot(90.0F);
                return null;
            });
            session.use(ModItems.CAMERA.get(), pos);

            CameraRecord camera = session.data().cameras().iterator().next();
            // The record's id is copied from the result itself; every other field is checked
            // against what placement should produce.
            assertEquals(new CameraRecord(camera.cameraId(), "Dev's Camera", "minecraft:overworld", 2, 64, 3, 270.0F, 0.0F, 70.0F, true), camera);
            session.run("/camera list");
            session.awaitChat("- Dev's Camera [" + camera.cameraId() + "] minecraft:overworld 2 64 3");

            // Using the camera item on an existing camera describes it instead of placing another,
            // so the count stays at one.
            session.use(ModItems.CAMERA.get(), pos);
            session.awaitChat("Camera Dev's Camera [" + camera.cameraId() + "] yaw=270.0 pitch=0.0 fov=70.0");
            assertEquals(1, session.data().cameras().size());

            // Flag 3 replaces the block with the settings block, a different block, so onRemove
            // drops the record.
            session.onServer(() -> session.server().overworld().setBlock(pos, ModBlocks.CAMERA_SETTINGS.get().defaultBlockState(), 3));
            assertTrue(session.data().cameras().isEmpty());
        }
    }
}
