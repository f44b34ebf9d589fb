/*
 * Drives /camera and /setvisibility through a live session and checks both each command's integer
 * result and its chat reply. The cases cover list counts, world status, renaming, turning and
 * looking, argument-range errors, unknown ids, and refusal for players below permission level two.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.data.VisibilityMode;
import com.dalnorex.worldcameras.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class CameraCommandsTest {
    /**
     * Looks up the current record by id and throws when it is gone; records are replaced on edit,
     * so each call reads a fresh one.
     */
    private static CameraRecord camera(TestGame.Session session, String cameraId) {
        return session.data().cameras().stream().filter(camera -> camera.cameraId().equals(cameraId)).findFirst().orElseThrow();
    }

    @Test
    void listInspectAndEditCameras() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            // /camera list returns the number of cameras: 0 here, 2 after the two placements
            // below.
            assertEquals(0, session.run("/camera list"));
            session.awaitChat("No cameras have been placed in this world yet.");
            session.use(ModItems.CAMERA.get(), new BlockPos(2, 64, 3));
            session.use(ModItems.CAMERA.get(), new BlockPos(8, 64, -4));
            assertEquals(2, session.run("/camera list"));
            CameraWorldData data = session.data();
            // The id of whichever camera the collection yields first is enough, since every edit
            // below targets that id.
            String id = data.cameras().iterator().next().cameraId();

            session.run("/camera worldid");
            session.awaitChat("World ID: " + data.worldId());
            session.run("/camera pov both");
            session.awaitChat("Camera stream POV set to both (uploads alternating camera/player frames)");
            session.run("/setvisibility allowed");
            session.awaitChat("World visibility set to allowed");
            session.run("/camera status");
            // Status reflects the pov and visibility just set, while streaming is still false
            // because no stream was started.
            session.awaitChat("World " + data.worldId() + " | cameras=2 | streaming=false | pov=both | visibility=allowed | transport=frames");
            session.awaitChat("Website: " + TestGame.WEBSITE_URL);

            // Edits return 1 when the id exists and 0 when it does not, as the cam-none00 case
            // shows.
            assertEquals(1, session.run("/camera name " + id + " Front Door"));
            session.awaitChat("Renamed camera " + id + " to Front Door");
            assertEquals(0, session.run("/camera name cam-none00 Back Door"));
            session.awaitChat("No camera found with id cam-none00");
            assertEquals(1, session.run("/camera turn " + id + " 45 -10"));
            session.awaitChat("Turned camera " + id + " to yaw=45.0 pitch=-10.0");
            // 200 is rejected by the yaw argument's upper bound of 180 before the command body
            // runs, so the result is 0 and the camera keeps yaw 45.
            assertEquals(0, session.run("/camera turn " + id + " 200 0"));
            session.awaitChat("Float must not be more than 180.0, found 200.0");
            CameraRecord turned = camera(session, id);
            assertEquals(List.of("Front Door", 45.0F, -10.0F), List.of(turned.name(), turned.yaw(), turned.pitch()));
            BlockPos pos = new BlockPos(turned.x(), turned.y(), turned.z());
            // Right-clicking the camera block afterwards shows the edited name and view, so the
            // change reaches the block entity as well as the world data.
            session.use(ModItems.CAMERA.get(), pos);
            session.awaitChat("Camera Front Door [" + id + "] yaw=45.0 pitch=-10.0 fov=70.0");

            session.onServer(() -> {
                session.player().setYRot(-120.0F);
                session.player().setXRot(30.0F);
                return null;
            });
            // /camera look copies the running player's yaw and pitch onto the camera, here -120
            // and 30.
            assertEquals(1, session.run("/camera look " + id));
            assertEquals(List.of(-120.0F, 30.0F), List.of(camera(session, id).yaw(), camera(session, id).pitch()));
            session.use(ModItems.CAMERA.get(), pos);
            session.awaitChat("Camera Front Door [" + id + "] yaw=-120.0 pitch=30.0 fov=70.0");
            // The server's own command source has no player to take a rotation from, so the same
            // command returns 0.
            assertEquals(0, (int) session.onServer(() -> session.server().getCommands().performPrefixedCommand(session.server().createCommandSourceStack(), "/camera look " + id)));
        }
    }

    @Test
    void playersBelowPermissionLevelTwoAreRefused() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            session.onServer(() -> {
                // At level 0 both commands are hidden from the player, so Brigadier answers as if
                // they did not exist.
                session.player().setPermissionLevel(0);
                return null;
            });

            assertEquals(0, session.run("/camera worldid"));
            assertEquals(0, session.run("/setvisibility public"));
            assertEquals(List.of("Unknown or incomplete command", "Unknown or incomplete command"), session.chat());
            // The refused /setvisibility public leaves visibility at PRIVATE, its value in a fresh
            // world.
            assertEquals(VisibilityMode.PRIVATE, session.data().visibility());
        }
    }
}
