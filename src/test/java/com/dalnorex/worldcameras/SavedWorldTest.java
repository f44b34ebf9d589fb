/*
 * Checks that camera world data written in one server session is read back from disk once a new
 * server starts on the same world folder. The first session places a camera, sets the point of
 * view, visibility and streaming through commands, and stores a share code on the server thread.
 * The second session compares every field.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.registry.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class SavedWorldTest {
    @Test
    void worldDataComesBackAfterTheServerRestarts() throws Exception {
        Path world = TestGame.newWorld();
        CameraWorldData before;
        try (TestGame.Session session = TestGame.start(world)) {
            session.use(ModItems.CAMERA.get(), new BlockPos(2, 64, 3));
            session.run("/camera pov player");
            session.run("/setvisibility allowed");
            session.run("/camera stream start");
            before = session.data();
            // The data is changed through onServer, so it happens on the server thread like the
            // commands' own changes.
            session.onServer(() -> {
                before.rememberShareCode("code-1", "wc-saved");
                return null;
            });
        }

        try (TestGame.Session session = TestGame.start(world)) {
            CameraWorldData after = session.data();
            // A different instance shows that the data was loaded again rather than carried over
            // from the stopped server.
            assertNotSame(before, after);
            // Only the second argument given to rememberShareCode, "wc-saved", is expected back
            // from shareCodes(). The cameras are copied into Lists so that the comparison does not
            // depend on the collection type.
            assertEquals(
                    List.of(before.worldId(), before.worldSecret(), before.visibility(), before.streamPovMode(), true, List.copyOf(before.cameras()), List.of("wc-saved")),
                    List.of(after.worldId(), after.worldSecret(), after.visibility(), after.streamPovMode(), after.streamingEnabled(), List.copyOf(after.cameras()), after.shareCodes())
            );
        }
    }
}
