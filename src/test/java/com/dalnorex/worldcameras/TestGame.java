/*
 * Its static initializer runs once per JVM: it starts a local website server on a free port,
 * writes a config file pointing the mod at that server into a temporary game folder, loads the mod
 * for the client side and starts the client. Each start() call then creates a server on a fresh
 * world folder under that game folder, and the client joins it as the player "Dev". The returned
 * Session runs commands and reads world data on the server thread, drives client right-clicks, and
 * waits by polling, for up to 15 seconds, for chat lines or website log entries. website() sends
 * raw HTTP requests to the same server as an outside party would.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.fail;

import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.registry.ModItems;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import website.WebsiteServer;

/**
 * The mod loaded once for this JVM in the stand-in game, with its client running; each test
 * starts its own server on a new world folder.
 */
final class TestGame {
    /**
     * Assigned once in the static block below; every test in the JVM shares this website and its
     * log.
     */
    static final WebsiteServer WEBSITE;
    static final String WEBSITE_URL;
    static final Path GAME_DIR;

    static {
        try {
            // Port 0 lets the system choose a free port, and url() reads back the address that
            // results.
            WEBSITE = WebsiteServer.start(0);
            WEBSITE_URL = WEBSITE.url();
            GAME_DIR = Files.createTempDirectory("minecraftcameras-game");
            Files.createDirectories(GAME_DIR.resolve("config"));
            // The file must exist before ModLoader.load reads the config folder. GameLoadTest
            // expects its out-of-range jpegQuality and liveWindowSize to be clamped, and the
            // trailing slash on websiteUrl to be dropped.
            Files.writeString(GAME_DIR.resolve("config/minecraftcameras-common.toml"), """
                [website]
                websiteUrl = "%s/"
                maxUploadWidth = 320
                jpegQuality = 500
                liveWindowSize = 1
                """.formatted(WEBSITE_URL));
        } catch (IOException error) {
            // A static initializer cannot throw a checked exception, so the error is wrapped, and
            // TestGame then fails to initialize.
            throw new UncheckedIOException(error);
        }
        // The mod is loaded before the client starts, so the client finds its content registered.
        ModLoader.load(Dist.CLIENT, GAME_DIR);
        Minecraft.getInstance().start();
    }

    private TestGame() {
    }

    /**
     * Loads the mod and starts the client, once: the class initializer does it.
     */
    static void load() {
    }

    static Session start() {
        return start(newWorld());
    }

    static Path newWorld() {
        try {
            // Each world gets a unique subfolder of the game folder, so tests never share saved
            // data unless they pass the same Path, as SavedWorldTest does.
            return Files.createTempDirectory(GAME_DIR, "world");
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    static Session start(Path world) {
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        // The player name "Dev" is what camera names such as "Dev's Camera" in the tests come
        // from.
        return new Session(server, Minecraft.getInstance().joinServer(server, "Dev", 4));
    }

    /**
     * A request to the website stand-in, as a viewer or another party makes it.
     */
    static HttpResponse<byte[]> website(String method, String path, String body) {
        try {
            // A null body sends the request with no body at all.
            HttpRequest request = HttpRequest.newBuilder(URI.create(WEBSITE_URL + path))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                    .build();
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException | InterruptedException error) {
            // Wrapped unchecked so that test code can call website() without declaring IO
            // exceptions.
            throw new IllegalStateException(error);
        }
    }

    static void await(String what, BooleanSupplier condition) {
        // Fifteen seconds from the first check; the condition is polled every 20 ms until then.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws, which ends the loop and the test with this description.
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    record Session(MinecraftServer server, ServerPlayer player) implements AutoCloseable {
        <T> T onServer(Supplier<T> task) {
            // submit hands the task to the server thread, and join blocks the test thread until it
            // has run, returning its result.
            return this.server.submit(task).join();
        }

        int run(String command) {
            // Returns the command's result, which the tests compare with 1 for success and 0 for
            // refusal.
            return this.onServer(() -> this.server.getCommands().performPrefixedCommand(this.player.createCommandSourceStack(), command));
        }

        CameraWorldData data() {
            return this.onServer(() -> CameraWorldData.get(this.server));
        }

        List<String> chat() {
            return this.player.getMessages().stream().map(Component::getString).toList();
        }

        String awaitChat(String fragment) {
            // The description is built before waiting, so a timeout reports the chat as it was
            // when awaitChat began.
            await("chat with \"" + fragment + "\" in " + this.chat(), () -> this.chat().stream().anyMatch(line -> line.contains(fragment)));
            // Returns the first matching line, which may be an older one if several contain the
            // fragment.
            return this.chat().stream().filter(line -> line.contains(fragment)).findFirst().orElseThrow();
        }

        /**
         * The player's right-click on the client, then on the server, as the game runs it.
         */
        void use(Item item, BlockPos pos) {
            Minecraft client = Minecraft.getInstance();
            // Joined so the click has finished on the client thread before the server is
            // consulted.
            client.submit(() -> {
                client.useItem(item, pos);
                return null;
            }).join();
            // Joining an empty server task makes use() wait until the server thread has got
            // through the work queued ahead of it.
            this.onServer(() -> null);
        }

        /**
         * Places a camera with the player's right-click and returns its id once the registration
         * the placement sends has reached the website, so that it can't overtake a later one.
         */
        String placeCamera(BlockPos pos) {
            this.use(ModItems.CAMERA.get(), pos);
            CameraWorldData data = this.data();
            // Website log lines are matched by their start, "registered world <id> ", and their
            // end, "cameras=<n>".
            String registered = "registered world " + data.worldId() + " ";
            // n is the camera count after this placement, so for a second camera only a line
            // ending "cameras=2" matches, never an earlier registration that ended "cameras=1".
            String cameras = "cameras=" + this.onServer(() -> data.cameras().size());
            await("the placement's registration", () -> WEBSITE.log().stream().anyMatch(line -> line.startsWith(registered) && line.endsWith(cameras)));
            // The camera is found by its exact block position; if no camera sits there,
            // orElseThrow fails the test.
            return this.onServer(() -> data.cameras().stream().filter(camera -> camera.x() == pos.getX() && camera.y() == pos.getY() && camera.z() == pos.getZ()).findFirst().orElseThrow().cameraId());
        }

        @Override
        public void close() throws InterruptedException {
            // Stopping the server is the whole cleanup; the client and the website stay up for
            // later tests.
            this.server.stop();
        }
    }
}
