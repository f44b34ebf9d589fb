/*
 * Round-trips a camera block entity through its NBT, and checks the defaults a sparse tag falls
 * back to.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.registry.ModBlocks;
import com.dalnorex.worldcameras.world.CameraBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class CameraBlockEntityTest {
    private static CameraBlockEntity camera() {
        // TestGame.load must run before ModBlocks.CAMERA.get, or the registry entry has no block
        // yet.
        TestGame.load();
        return new CameraBlockEntity(new BlockPos(4, 65, -9), ModBlocks.CAMERA.get().defaultBlockState());
    }

    @Test
    void saveThenLoadKeepsIdNameAndView() {
        CameraBlockEntity saved = camera();
        // The padded name checks trimming: "  Porch " is stored as "Porch".
        saved.applySettings("  Porch ", 30.0F, -20.0F, 60.0F, false);
        CameraBlockEntity loaded = camera();
        loaded.load(saved.saveWithoutMetadata());

        assertEquals(saved.toRecord(), loaded.toRecord());
        assertEquals("Porch", loaded.toRecord().name());
    }

    @Test
    void absentFovAndEnabledLoadAsSeventyAndOn() {
        CameraBlockEntity camera = camera();
        camera.applySettings("Old", 10.0F, 5.0F, 40.0F, false);
        CompoundTag tag = new CompoundTag();
        tag.putString("CameraId", "cam-old001");
        // The tag holds only an id. fov and enabled come back as 70 and true, yet the name stays
        // "Old", so a missing Name does not blank the one already held.
        camera.load(tag);

        CameraRecord record = camera.toRecord();
        assertEquals("cam-old001", record.cameraId());
        assertEquals("Old", record.name());
        assertEquals(70.0F, record.fov());
        assertEquals(true, record.enabled());
    }
}
