/*
 * Runs mod commands in a live session against TestGame's local website and checks both the chat
 * feedback and what the website then lists or logs. The tests cover the public camera list, world
 * registration and test frames, setting and pinging the website URL, share codes and link codes,
 * and viewers' control commands reaching a camera. They also cover refusal when another party has
 * registered the same world id with a different secret. Website replies arrive in chat later, so
 * tests wait with awaitChat rather than reading chat straight after run. setBaseUrl is static, so
 * tests that change the URL put it back in a finally block to keep later tests on the shared
 * website.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.dalnorex.worldcameras.world.CameraBlockEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class WebsiteJobsTest {
    @Test
    void publicVisibilityIsRegisteredAndSynced() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            // placeCamera returns only after the placement's registration is in the website log,
            // so later requests cannot overtake it.
            String cameraId = session.placeCamera(new BlockPos(1, 64, 1));
            // Two chat lines are awaited: the local change, then the website's confirmation.
            session.run("/setvisibility public");
            session.awaitChat("World visibility set to public");
            session.awaitChat("Synced visibility with camera website.");

            // The public list is read as raw JSON text and searched for this camera's id and this
            // world's id.
            String listed = new String(TestGame.website("GET", "/api/public-cameras", null).body(), StandardCharsets.UTF_8);
            assertTrue(listed.contains("\"cameraId\":\"" + cameraId + "\"") && listed.contains("\"worldId\":\"" + session.data().worldId() + "\""), listed);
        }
    }

    @Test
    void streamingRegistersTheWorldAndUploadsATestFrame() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            String cameraId = session.placeCamera(new BlockPos(1, 64, 1));
            session.run("/camera stream start");
            session.awaitChat("Registered world with camera website: " + TestGame.WEBSITE_URL);
            assertTrue(session.data().streamingEnabled());

            // 1 means the command accepted the camera id.
            assertEquals(1, session.run("/camera stream testframe " + cameraId));
            session.awaitChat("Uploaded a test frame for Dev's Camera");
            String stream = "for world " + session.data().worldId() + " camera " + cameraId + " pov camera";
            // The log must hold an SVG frame of 854x480 for this world and camera with pov
            // "camera"; the middle of the line is not checked.
            assertTrue(TestGame.WEBSITE.log().stream().anyMatch(line -> line.startsWith("frame image/svg+xml 854x480 ") && line.endsWith(stream)));
            // An unknown camera id makes the command return 0 and report it in chat.
            assertEquals(0, session.run("/camera stream testframe cam-none00"));
            session.awaitChat("No camera found with id cam-none00");

            session.run("/camera stream stop");
            session.awaitChat("Camera streaming disabled.");
            assertFalse(session.data().streamingEnabled());
        }
    }

    @Test
    void webUrlIsSetAndPinged() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port that very likely has no
        // listener, so the later ping fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try (TestGame.Session session = TestGame.start()) {
            // The URL is quoted because ':' and '/' are not allowed in an unquoted command
            // argument.
            session.run("/camera weburl \"" + TestGame.WEBSITE_URL + "/\"");
            // The chat shows the URL without the trailing slash that was typed.
            session.awaitChat("Camera website URL set to " + TestGame.WEBSITE_URL);
            session.run("/camera ping");
            session.awaitChat("Camera website is reachable: " + TestGame.WEBSITE_URL);

            session.run("/camera weburl \"http://127.0.0.1:" + closedPort + "\"");
            session.run("/camera ping");
            // Only the prefix is checked, since the error text after it depends on how the
            // connection fails.
            session.awaitChat("Camera website failed: ");
        } finally {
            // Runs even when the test fails, so no later test is left pointing at the closed port.
            CameraWebClient.setBaseUrl(TestGame.WEBSITE_URL);
        }
    }

    @Test
    void shareCodesAreIssuedKeptAndRevokedAndLinkCodesShown() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            session.run("/camera allow create");
            session.awaitChat("Share code: ");
            // The Component itself is taken, not its text, because the click event sits in its
            // style.
            Component message = session.player().getMessages().stream().filter(line -> line.getString().startsWith("Share code: ")).findFirst().orElseThrow();
            ClickEvent copy = message.getStyle().getClickEvent();
            String code = copy.getValue();
            // Takes the text inside the final "(id …)": "Share code: abc (id 7)" gives "7".
            String codeId = message.getString().replaceAll(".*\\(id (.*)\\)", "$1");
            assertEquals(ClickEvent.Action.COPY_TO_CLIPBOARD, copy.getAction());
            // Checks the whole line: the code that is copied is exactly the code shown.
            assertEquals("Share code: " + code + " (id " + codeId + ")", message.getString());
            // World data keeps the code itself, not its id.
            assertEquals(List.of(code), session.data().shareCodes());

            // One revoke removes the code both locally and on the website, each confirmed by its
            // own chat line.
            assertEquals(1, session.run("/camera allow revoke " + codeId));
            session.awaitChat("Removed local share code " + codeId);
            session.awaitChat("Revoked website share code " + codeId);
            assertEquals(List.of(), session.data().shareCodes());
            // A second revoke returns 0, and the website answers 404 for the code that is already
            // gone.
            assertEquals(0, session.run("/camera allow revoke " + codeId));
            session.awaitChat("Could not revoke website share code: Camera web request failed with HTTP 404");

            session.run("/camera link");
            // The link code must be one run of word characters, followed by the website's /link
            // address.
            assertTrue(session.awaitChat("Website link code: ").matches("Website link code: \\w+ - enter it at " + TestGame.WEBSITE_URL + "/link"));
        }
    }

    @Test
    void viewersCommandsTurnTheCameraAtTheNextPoll() throws Exception {
        // A world stops while its poll waits on a website that never answers; the next world polls.
        List<Socket> held = new ArrayList<>();
        // This server accepts connections but never answers; the timeout only limits how long
        // accept waits, ending with a SocketTimeoutException.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(15_000);
            try (TestGame.Session stopped = TestGame.start()) {
                stopped.placeCamera(new BlockPos(3, 64, 3));
                stopped.run("/camera stream start");
                stopped.awaitChat("Registered world with camera website");
                stopped.run("/camera weburl \"http://127.0.0.1:" + silent.getLocalPort() + "\"");
                String request = "";
                // Connections are accepted and their first request line read until one targets
                // /control-commands, the poll. Every accepted socket stays open and unanswered, so
                // the session is stopped while its poll hangs.
                while (!request.contains("/control-commands")) {
                    held.add(silent.accept());
                    request = new BufferedReader(new InputStreamReader(held.get(held.size() - 1).getInputStream(), StandardCharsets.US_ASCII)).readLine();
                }
            } finally {
                CameraWebClient.setBaseUrl(TestGame.WEBSITE_URL);
                // The sockets are closed only after the session has stopped, so the stop has to
                // happen with the poll still waiting.
                for (Socket socket : held) {
                    socket.close();
                }
            }
        }
        // A fresh world and session, pointed back at the real website, must poll normally.
        try (TestGame.Session session = TestGame.start()) {
            BlockPos pos = new BlockPos(3, 64, 3);
            String cameraId = session.placeCamera(pos);
            session.run("/camera stream start");
            session.awaitChat("Registered world with camera website");
            String commands = "/api/worlds/" + session.data().worldId() + "/control-commands";
            // A command for an unknown camera goes first; its result is not checked.
            TestGame.website("POST", commands, "{\"cameraId\":\"cam-none00\",\"yaw\":10,\"pitch\":0,\"fov\":70}");
            assertEquals(200, TestGame.website("POST", commands, "{\"cameraId\":\"" + cameraId + "\",\"yaw\":-45.5,\"pitch\":120,\"fov\":5}").statusCode());

            CameraWorldData data = session.data();
            // Polled on the server thread until the yaw sent by the viewer appears.
            TestGame.await("the camera to turn", () -> session.onServer(() -> data.cameras().iterator().next().yaw() == -45.5F));
            CameraRecord turned = session.onServer(() -> data.cameras().iterator().next());
            // Pitch 120 comes back as 90 and fov 5 as 30, while yaw -45.5 is kept as sent.
            assertEquals(new CameraRecord(cameraId, "Dev's Camera", "minecraft:overworld", 3, 64, 3, -45.5F, 90.0F, 30.0F, true), turned);
            // The block entity in the world must carry the same values as the saved record.
            assertEquals(turned, session.onServer(() -> ((CameraBlockEntity) session.server().overworld().getBlockEntity(pos)).toRecord()));
            // Still one camera, so the command for cam-none00 added nothing.
            assertEquals(1, data.cameras().size());
        }
    }

    @Test
    void aWorldRegisteredWithAnotherSecretIsRefused() throws Exception {
        try (TestGame.Session session = TestGame.start()) {
            String worldId = session.data().worldId();
            // Another party registers this world id first, with the secret "not-ours", so the
            // mod's own registration and sync both get 403.
            TestGame.website("POST", "/api/worlds/register", "{\"worldId\":\"" + worldId + "\",\"name\":\"Other\",\"visibility\":\"private\",\"secret\":\"not-ours\",\"cameras\":[]}");

            session.run("/camera stream start");
            session.awaitChat("Could not register world with website: Camera web request failed with HTTP 403");
            session.run("/setvisibility public");
            session.awaitChat("Could not sync visibility with website: Camera web request failed with HTTP 403");
            // Neither success message may have appeared.
            assertFalse(session.chat().stream().anyMatch(line -> line.startsWith("Registered world") || line.startsWith("Synced visibility")));
        }
    }
}
