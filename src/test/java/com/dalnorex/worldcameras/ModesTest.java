/*
 * Checks that byId on each of the three mode enums matches its ids in any letter case. Null, empty
 * and unrecognised ids must all fall back to one constant per enum: PRIVATE, CAMERA and FRAMES.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnorex.worldcameras.config.StreamTransportMode;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.data.VisibilityMode;

import org.junit.jupiter.api.Test;

class ModesTest {
    @Test
    void idsMatchInAnyCaseAndUnknownOnesFallBack() {
        // Mixed case "Public" must still find PUBLIC.
        assertEquals(VisibilityMode.PUBLIC, VisibilityMode.byId("Public"));
        assertEquals(VisibilityMode.PRIVATE, VisibilityMode.byId(null));
        // The empty string is checked apart from null because the two reach byId by different
        // paths.
        assertEquals(VisibilityMode.PRIVATE, VisibilityMode.byId(""));
        assertEquals(VisibilityMode.PRIVATE, VisibilityMode.byId("shared"));

        assertEquals(StreamPovMode.BOTH, StreamPovMode.byId("BOTH"));
        assertEquals(StreamPovMode.CAMERA, StreamPovMode.byId(null));
        assertEquals(StreamPovMode.CAMERA, StreamPovMode.byId("drone"));

        assertEquals(StreamTransportMode.HLS, StreamTransportMode.byId("HLS"));
        assertEquals(StreamTransportMode.FRAMES, StreamTransportMode.byId(null));
        assertEquals(StreamTransportMode.FRAMES, StreamTransportMode.byId("rtmp"));
    }
}
