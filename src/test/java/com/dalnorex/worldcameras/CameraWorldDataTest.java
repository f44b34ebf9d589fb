/*
 * Checks CameraWorldData's NBT round trip for the world settings, cameras and share codes, and the
 * limits setCameraView applies to a camera's view.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.data.VisibilityMode;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class CameraWorldDataTest {
    /**
     * Every field differs from a placed camera's defaults (nether, negative y, fractional yaw, fov
     * 90, disabled), so a field that is dropped on save or load shows up as a mismatch.
     */
    private static final CameraRecord GATE = new CameraRecord("cam-gate01", "Gate", "minecraft:the_nether", 1, -2, 3, 45.5F, -10.0F, 90.0F, false);

    @Test
    void saveThenLoadKeepsEverythingAndDropsCamerasWithoutId() {
        CameraWorldData data = new CameraWorldData();
        data.setVisibility(VisibilityMode.ALLOWED);
        data.setStreamPovMode(StreamPovMode.BOTH);
        data.setStreamingEnabled(true);
        data.upsertCamera(GATE);
        // This record has a blank id; it is stored in memory but absent after load, leaving only
        // GATE.
        data.upsertCamera(new CameraRecord("", "Nameless", "minecraft:overworld", 0, 0, 0, 0.0F, 0.0F, 70.0F, true));
        // After the round trip, shareCodes lists the second argument, while revokeShareCode takes
        // the first.
        data.rememberShareCode("code-1", "wc-abc");

        // save fills the given tag and load builds a new instance from it, so nothing is shared
        // between data and loaded.
        CameraWorldData loaded = CameraWorldData.load(data.save(new CompoundTag()));

        assertEquals(data.worldId(), loaded.worldId());
        assertEquals(data.worldName(), loaded.worldName());
        assertEquals(data.worldSecret(), loaded.worldSecret());
        assertEquals(VisibilityMode.ALLOWED, loaded.visibility());
        assertEquals(StreamPovMode.BOTH, loaded.streamPovMode());
        assertTrue(loaded.streamingEnabled());
        assertEquals(List.of(GATE), List.copyOf(loaded.cameras()));
        assertEquals(List.of("wc-abc"), loaded.shareCodes());
        assertTrue(loaded.revokeShareCode("code-1"));
    }

    @Test
    void setCameraViewClampsPitchAndFovButKeepsYaw() {
        CameraWorldData data = new CameraWorldData();
        data.upsertCamera(GATE);

        // Pitch is clamped to [-90, 90] and fov to [30, 110], while yaw is stored as given: 200,
        // -120, 10 become 200, -90, 30.
        assertTrue(data.setCameraView(GATE.cameraId(), 200.0F, -120.0F, 10.0F));
        CameraRecord low = data.cameras().iterator().next();
        assertEquals(List.of(200.0F, -90.0F, 30.0F), List.of(low.yaw(), low.pitch(), low.fov()));

        assertTrue(data.setCameraView(GATE.cameraId(), -30.0F, 95.0F, 200.0F));
        CameraRecord high = data.cameras().iterator().next();
        assertEquals(List.of(-30.0F, 90.0F, 110.0F), List.of(high.yaw(), high.pitch(), high.fov()));
        // Only the view changes; name and the other fields carry over into the replaced record.
        assertEquals(GATE.name(), high.name());

        // The three-argument overload also reports false for an unknown id.
        assertFalse(data.setCameraView("cam-none00", 0.0F, 0.0F));
    }
}
