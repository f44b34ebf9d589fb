/*
 * End-to-end client checks against a live test session and a recording test website. They cover
 * world state broadcast to the client, the settings screen driven by simulated clicks and typing,
 * and frame or live-segment uploads read back from the website's log. Client work goes through
 * onClient and server work through session.onServer, so each render, click and key press runs on
 * the right thread in order. Tests that change WorldCamerasConfig restore it in finally, because
 * the config outlives a session.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnorex.worldcameras.client.CameraSettingsScreen;
import com.dalnorex.worldcameras.client.ClientStreamState;
import com.dalnorex.worldcameras.config.WorldCamerasConfig;
import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.data.VisibilityMode;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.dalnorex.worldcameras.registry.ModBlocks;
import com.dalnorex.worldcameras.registry.ModItems;
import com.dalnorex.worldcameras.server.ServerCameraManager;
import com.dalnorex.worldcameras.world.CameraBlockEntity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class ClientJobsTest {
    /**
     * Runs the task on the client thread and blocks the test thread until it returns, propagating
     * its result.
     */
    private static <T> T onClient(Supplier<T> task) {
        return Minecraft.getInstance().submit(task).join();
    }

    private static Screen awaitScreen() {
        // The screen is opened asynchronously by the client, so this polls until it is the
        // settings screen.
        TestGame.await("the settings screen", () -> Minecraft.getInstance().screen instanceof CameraSettingsScreen);
        return Minecraft.getInstance().screen;
    }

    private static List<String> shown(Screen screen) {
        return onClient(() -> {
            // Renders one frame into a fresh GuiGraphics and returns the texts drawn, which is how
            // tests read labels without pixels.
            GuiGraphics graphics = new GuiGraphics();
            screen.render(graphics, 0, 0, 0.0F);
            return graphics.texts();
        });
    }

    /**
     * Clicks the widget whose label starts with the text, at the fraction of its width.
     */
    private static void click(Screen screen, String label, double fraction) {
        onClient(() -> {
            AbstractWidget widget = screen.children().stream().filter(child -> child.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
            // The x position keeps 4 pixels clear of each edge: a 200-wide slider clicked at 0.75
            // gets x + 4 + 0.75 × 192 = x + 148. Sliders take their value from that point, and
            // buttons just need a point inside.
            return screen.mouseClicked(widget.getX() + 4 + fraction * (widget.getWidth() - 8), widget.getY() + 1, 0);
        });
    }

    private static List<String> frameLines(TestGame.Session session, String cameraId, String pov) {
        String stream = "for world " + session.data().worldId() + " camera " + cameraId + " pov " + pov;
        // Only JPEG frames at 320×180 for this world, camera and pov count; the stream suffix
        // filters out other cameras' lines.
        return TestGame.WEBSITE.log().stream().filter(line -> line.startsWith("frame image/jpeg 320x180 ") && line.endsWith(stream)).toList();
    }

    private static void assertViewColour(TestGame.Session session, String cameraId, String pov, float yaw, float pitch, int fov) throws Exception {
        // The player view is served under the same camera path with ?pov=player.
        byte[] jpeg = TestGame.website("GET", "/api/worlds/" + session.data().worldId() + "/cameras/" + cameraId + "/frame" + (pov.equals("player") ? "?pov=player" : ""), null).body();
        BufferedImage frame = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(List.of(320, 180), List.of(frame.getWidth(), frame.getHeight()));
        Color colour = new Color(frame.getRGB(300, 10));
        // The test render encodes the view as colour. Red maps yaw folded into 0–360 onto 0–255,
        // green maps pitch + 90 over 180, and blue is fov × 2. For yaw 45, pitch -10 and fov 70
        // that gives 32, 113 and 140.
        int[] expected = {Math.round((yaw % 360.0F + 360.0F) % 360.0F * 255.0F / 360.0F), Math.round((pitch + 90.0F) * 255.0F / 180.0F), fov * 2};
        int[] actual = {colour.getRed(), colour.getGreen(), colour.getBlue()};
        for (int i = 0; i < 3; i++) {
            // A tolerance of 8 per channel leaves room for JPEG compression shifting the sampled
            // pixel.
            assertTrue(Math.abs(expected[i] - actual[i]) <= 8, pov + " view colour " + List.of(actual[0], actual[1], actual[2]) + " for yaw=" + yaw + " pitch=" + pitch + " fov=" + fov);
        }
    }

    @Test
    void stateReachesTheClientAtLoginAndOnEachChange() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            CameraWorldData data = session.data();
            TestGame.await("the login state", () -> ClientStreamState.worldId().equals(data.worldId()));
            // An operator at login receives the world secret, private visibility, streaming off
            // and no cameras.
            assertEquals(List.of(data.worldSecret(), "private", false, List.of()), List.of(ClientStreamState.worldSecret(), ClientStreamState.visibility(), ClientStreamState.streamingEnabled(), ClientStreamState.cameras()));

            session.placeCamera(new BlockPos(2, 64, 3));
            TestGame.await("the placed camera", () -> ClientStreamState.cameras().equals(session.onServer(() -> List.copyOf(data.cameras()))));
            session.run("/camera pov both");
            TestGame.await("the pov", () -> ClientStreamState.povMode() == StreamPovMode.BOTH);

            session.onServer(() -> {
                session.player().setPermissionLevel(0);
                // Demoting the player and rebroadcasting sends a state with an empty secret but
                // the same world id.
                ServerCameraManager.syncWorldState(data);
                return null;
            });
            TestGame.await("the state of a player who is no operator", () -> ClientStreamState.worldSecret().isEmpty());
            assertEquals(data.worldId(), ClientStreamState.worldId());
        }
    }

    @Test
    void settingsScreenEditsCamerasAndWorldSettings() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            String first = session.placeCamera(new BlockPos(2, 64, 3));
            String second = session.placeCamera(new BlockPos(8, 64, -4));
            TestGame.await("both cameras on the client", () -> ClientStreamState.cameras().size() == 2);
            BlockPos settingsBlock = new BlockPos(0, 64, 0);
            // The first use places the settings block and the second right-clicks it, which opens
            // the screen.
            session.use(ModItems.CAMERA_SETTINGS.get(), settingsBlock);
            session.use(ModItems.CAMERA_SETTINGS.get(), settingsBlock);
            Screen screen = awaitScreen();

            assertTrue(shown(screen).contains("Selected: Dev's Camera [" + first + "]"));
            click(screen, "Camera >", 0.5);
            assertTrue(shown(screen).contains("Selected: Dev's Camera [" + second + "]"));
            click(screen, "Camera Name", 0.5);
            onClient(() -> {
                for (int i = 0; i < 20; i++) {
                    // 259 is GLFW's backspace key; twenty presses clear the 12-character default
                    // name before "Gate" is typed.
                    screen.keyPressed(259, 0, 0);
                }
                "Gate".chars().forEach(c -> screen.charTyped((char) c, 0));
                return null;
            });
            // A click at three quarters of the FOV slider yields fov 90 in the saved record,
            // matching 30 + 0.75 × 80 over the 30–110 range.
            click(screen, "FOV", 0.75);
            click(screen, "Save Camera", 0.5);
            CameraRecord saved = session.onServer(() -> ServerCameraManager.findCamera(CameraWorldData.get(session.server()), second));
            assertEquals(new CameraRecord(second, "Gate", "minecraft:overworld", 8, 64, -4, 180.0F, 0.0F, 90.0F, true), saved);
            // Saving from the screen updates both the world data and the block entity at the
            // camera's position.
            assertEquals(saved, session.onServer(() -> ((CameraBlockEntity) session.server().overworld().getBlockEntity(new BlockPos(8, 64, -4))).toRecord()));

            click(screen, "Streaming", 0.5);
            click(screen, "POV Mode", 0.5);
            click(screen, "Visibility", 0.5);
            CameraWorldData data = session.data();
            // One click on each cycling control turns streaming on, moves pov to PLAYER and
            // visibility to ALLOWED.
            assertEquals(List.of(true, StreamPovMode.PLAYER, VisibilityMode.ALLOWED), session.onServer(() -> List.of(data.streamingEnabled(), data.streamPovMode(), data.visibility())));
            TestGame.await("the broadcast settings", () -> ClientStreamState.streamingEnabled() && ClientStreamState.povMode() == StreamPovMode.PLAYER && ClientStreamState.visibility().equals("allowed"));

            session.onServer(() -> {
                session.player().setPermissionLevel(0);
                return null;
            });
            // After demotion these edits still leave the client, but the server keeps the name
            // Gate and pov PLAYER.
            click(screen, "Camera Name", 0.5);
            onClient(() -> screen.charTyped('!', 0));
            click(screen, "Save Camera", 0.5);
            click(screen, "POV Mode", 0.5);
            assertEquals(List.of("Gate", StreamPovMode.PLAYER), session.onServer(() -> List.of(ServerCameraManager.findCamera(data, second).name(), data.streamPovMode())));
        }
    }

    @Test
    void remoteOpensTheScreenThatSaysWhenThereAreNoCamerasThenLoadsTheCamerasThatArrive() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            TestGame.await("the login state", () -> ClientStreamState.worldId().equals(session.data().worldId()));
            // A null position uses the remote in the air, not on a block.
            session.use(ModItems.CAMERA_REMOTE.get(), null);
            Screen screen = awaitScreen();
            assertTrue(shown(screen).contains("No cameras registered in this world."));

            String first = session.placeCamera(new BlockPos(2, 64, 3));
            String second = session.placeCamera(new BlockPos(8, 64, -4));
            session.run("/camera turn " + second + " 45 -10");
            // Index 1 is the second placed camera; waiting for its yaw of 45 ensures the turn has
            // also arrived.
            TestGame.await("both cameras on the client", () -> ClientStreamState.cameras().size() == 2 && ClientStreamState.cameras().get(1).yaw() == 45.0F);
            CameraWorldData data = session.data();
            CameraRecord placed = session.onServer(() -> ServerCameraManager.findCamera(data, first));
            // Rendering once before the click; a save with no edits must then leave the first
            // camera's record exactly as placed.
            shown(screen);
            click(screen, "Save Camera", 0.5);
            assertEquals(placed, session.onServer(() -> ServerCameraManager.findCamera(data, first)));
            click(screen, "Camera >", 0.5);
            assertTrue(shown(screen).contains("Selected: Dev's Camera [" + second + "]"));

            // The selected second camera is replaced by another block while the screen stays open.
            session.onServer(() -> session.server().overworld().setBlock(new BlockPos(8, 64, -4), ModBlocks.CAMERA_SETTINGS.get().defaultBlockState(), 3));
            TestGame.await("one camera on the client", () -> ClientStreamState.cameras().size() == 1);
            click(screen, "Save Camera", 0.5);
            // Saving after the selected camera vanished still leaves the remaining camera
            // unchanged.
            assertEquals(placed, session.onServer(() -> ServerCameraManager.findCamera(data, first)));
        }
    }

    @Test
    void clientUploadsFramesOfTheViewsInItsDimension() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            String cameraId = session.placeCamera(new BlockPos(2, 64, 3));
            session.run("/camera turn " + cameraId + " 45 -10");
            CameraWorldData data = session.data();
            session.onServer(() -> {
                // This camera lives in another dimension than the player, and the assertion below
                // expects no frames for it.
                data.upsertCamera(new CameraRecord("cam-nether", "Nether", "minecraft:the_nether", 0, 70, 0, 0.0F, 0.0F, 70.0F, true));
                ServerCameraManager.syncWorldState(data);
                return null;
            });
            session.run("/camera stream start");

            TestGame.await("camera frames", () -> frameLines(session, cameraId, "camera").size() >= 2);
            assertViewColour(session, cameraId, "camera", 45.0F, -10.0F, 70);
            assertEquals(List.of(), frameLines(session, "cam-nether", "camera"));

            session.onServer(() -> data.removeCamera("cam-nether"));
            session.run("/camera pov player");
            TestGame.await("player frames", () -> frameLines(session, cameraId, "player").size() >= 2);
            // The player view reports yaw 0, pitch 0 and fov 70, unlike the camera's own 45 and
            // -10.
            assertViewColour(session, cameraId, "player", 0.0F, 0.0F, 70);

            session.run("/camera pov both");
            int cameraFrames = frameLines(session, cameraId, "camera").size();
            int playerFrames = frameLines(session, cameraId, "player").size();
            // In both mode each view must gain at least two frames beyond its count at the switch,
            // showing the two alternate.
            TestGame.await("alternating frames", () -> frameLines(session, cameraId, "camera").size() > cameraFrames + 1 && frameLines(session, cameraId, "player").size() > playerFrames + 1);

            WorldCamerasConfig.AUTO_STREAM_ON_CLIENTS.set(false);
            try {
                // The first pause lets uploads already in flight land; the count must then stay
                // flat for a full second.
                Thread.sleep(500);
                int before = frameLines(session, cameraId, "camera").size() + frameLines(session, cameraId, "player").size();
                Thread.sleep(1000);
                assertEquals(before, frameLines(session, cameraId, "camera").size() + frameLines(session, cameraId, "player").size());
            } finally {
                // Restored in finally, so a failed assertion cannot leave auto-streaming off for
                // later tests.
                WorldCamerasConfig.AUTO_STREAM_ON_CLIENTS.set(true);
            }
        }
    }

    @Test
    void hlsTransportUploadsLiveMp4SegmentsAndEndsTheSessionOnNewState() throws Exception {
        // load comes first because the config value can only be set once the game is loaded.
        TestGame.load();
        WorldCamerasConfig.STREAM_TRANSPORT.set("hls");
        try (TestGame.Session session = TestGame.start()) {
            String cameraId = session.placeCamera(new BlockPos(2, 64, 3));
            session.run("/camera stream start");
            String stream = "for world " + session.data().worldId() + " camera " + cameraId + " pov camera";

            // Waiting for segment 1 means at least two segments exist for this stream.
            TestGame.await("two live segments", () -> TestGame.WEBSITE.log().stream().anyMatch(line -> line.startsWith("live segment 1 independent=false ") && line.endsWith(stream)));
            List<String> lines = TestGame.WEBSITE.log().stream().filter(line -> line.endsWith(stream)).toList();
            assertTrue(lines.contains("live session video/mp4 window 3 opened " + stream), lines.toString());
            // Segment 0 is independent, segment 1 is not, and no JPEG frames appear while HLS is
            // in use.
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("live segment 0 independent=true ") && line.contains(" bytes MP4")), lines.toString());
            assertFalse(lines.stream().anyMatch(line -> line.startsWith("frame ")), lines.toString());

            // Even a pov command that leaves the mode as camera sends new state, and that ends the
            // live session.
            session.run("/camera pov camera");
            TestGame.await("the session's end", () -> TestGame.WEBSITE.log().contains("live session ended " + stream));
        } finally {
            WorldCamerasConfig.STREAM_TRANSPORT.set("frames");
        }
    }

    @Test
    void hlsTransportStartsTheLiveSessionAgainAfterTheWebsiteRefusedItsStart() throws Exception {
        TestGame.load();
        WorldCamerasConfig.STREAM_TRANSPORT.set("hls");
        try (TestGame.Session session = TestGame.start()) {
            String cameraId = session.placeCamera(new BlockPos(2, 64, 3));
            // The /missing base makes the website refuse the live session start; after a second
            // the working URL is restored.
            session.run("/camera weburl \"" + TestGame.WEBSITE_URL + "/missing\"");
            session.run("/camera stream start");
            Thread.sleep(1000);
            session.run("/camera weburl \"" + TestGame.WEBSITE_URL + "\"");
            String stream = "for world " + session.data().worldId() + " camera " + cameraId + " pov camera";

            // While the live streamer cools down after the refusal it falls back to JPEG frames,
            // and later opens the session.
            TestGame.await("JPEG frames while the live streamer cools down", () -> TestGame.WEBSITE.log().stream().anyMatch(line -> line.startsWith("frame ") && line.endsWith(stream)));
            TestGame.await("the live session", () -> TestGame.WEBSITE.log().contains("live session video/mp4 window 3 opened " + stream));
        } finally {
            // Both the base URL and the transport are reset so a failure here cannot leak into
            // other tests.
            CameraWebClient.setBaseUrl(TestGame.WEBSITE_URL);
            WorldCamerasConfig.STREAM_TRANSPORT.set("frames");
        }
    }
}
