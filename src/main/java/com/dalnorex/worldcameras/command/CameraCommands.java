/*
 * Registers the operator-only /camera and /setvisibility command trees and runs each subcommand
 * against the server's CameraWorldData. Handlers that change world state update CameraWorldData
 * first. Depending on the command, they then mirror the change onto a loaded CameraBlockEntity,
 * register the world with the website through CameraWebClient, and push the new state with
 * ModNetworking.sendStateToAll. Website calls return futures whose callbacks hop back onto the
 * server thread with getServer().execute before touching chat or world data, and rootMessage turns
 * any failure into one readable line. Each handler's return value is its Brigadier result, so
 * website commands return 1 before the website has answered.
 */
package com.dalnorex.worldcameras.command;

import com.dalnorex.worldcameras.config.WorldCamerasConfig;
import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.data.VisibilityMode;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.dalnorex.worldcameras.net.ModNetworking;
import com.dalnorex.worldcameras.server.ServerCameraManager;
import com.dalnorex.worldcameras.world.CameraBlockEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.CompletionException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Stateless holder of the handlers: every handler re-reads CameraWorldData from the server through
 * data(source), so nothing is cached between commands.
 */
public final class CameraCommands {
    private CameraCommands() { }

    /**
     * Must be called with the server's dispatcher at command registration time; it adds two
     * independent roots, /camera with all its subcommands and the shorter /setvisibility.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so level 2 applies to every branch
        // beneath it. StringArgumentType.string() takes one word or a quoted phrase, so ids with
        // spaces need quotes. The camera name uses greedyString and must stay the last argument,
        // since it consumes the rest of the input. Yaw and pitch are rejected by the parser
        // outside -180..180 and -90..90 before turnCamera runs.
        dispatcher.register(Commands.<CommandSourceStack>literal("camera")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("list").executes(ctx -> list(ctx.getSource())))
            .then(Commands.literal("status").executes(ctx -> status(ctx.getSource())))
            .then(Commands.literal("link").executes(ctx -> linkAccount(ctx.getSource())))
            .then(Commands.literal("ping").executes(ctx -> ping(ctx.getSource())))
            .then(Commands.literal("worldid").executes(ctx -> worldId(ctx.getSource())))
            .then(Commands.literal("pov")
                .then(Commands.literal("camera").executes(ctx -> setPov(ctx.getSource(), StreamPovMode.CAMERA)))
                .then(Commands.literal("player").executes(ctx -> setPov(ctx.getSource(), StreamPovMode.PLAYER)))
                .then(Commands.literal("both").executes(ctx -> setPov(ctx.getSource(), StreamPovMode.BOTH))))
            .then(Commands.literal("weburl")
                .then(Commands.argument("url", StringArgumentType.string())
                    .executes(ctx -> setWebUrl(ctx.getSource(), StringArgumentType.getString(ctx, "url")))))
            .then(Commands.literal("name")
                .then(Commands.argument("cameraId", StringArgumentType.string())
                    .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> rename(ctx.getSource(), StringArgumentType.getString(ctx, "cameraId"), StringArgumentType.getString(ctx, "name"))))))
            .then(Commands.literal("turn")
                .then(Commands.argument("cameraId", StringArgumentType.string())
                    .then(Commands.argument("yaw", FloatArgumentType.floatArg(-180.0F, 180.0F))
                        .then(Commands.argument("pitch", FloatArgumentType.floatArg(-90.0F, 90.0F))
                            .executes(ctx -> turnCamera(ctx.getSource(), StringArgumentType.getString(ctx, "cameraId"), FloatArgumentType.getFloat(ctx, "yaw"), FloatArgumentType.getFloat(ctx, "pitch")))))))
            .then(Commands.literal("look")
                .then(Commands.argument("cameraId", StringArgumentType.string())
                    .executes(ctx -> lookCamera(ctx.getSource(), StringArgumentType.getString(ctx, "cameraId")))))
            .then(Commands.literal("stream")
                .then(Commands.literal("start").executes(ctx -> stream(ctx.getSource(), true)))
                .then(Commands.literal("stop").executes(ctx -> stream(ctx.getSource(), false)))
                .then(Commands.literal("testframe")
                    .then(Commands.argument("cameraId", StringArgumentType.string())
                        .executes(ctx -> uploadTestFrame(ctx.getSource(), StringArgumentType.getString(ctx, "cameraId"))))))
            .then(Commands.literal("allow")
                .then(Commands.literal("create").executes(ctx -> createShareCode(ctx.getSource())))
                .then(Commands.literal("revoke")
                    .then(Commands.argument("codeId", StringArgumentType.string())
                        .executes(ctx -> revokeShareCode(ctx.getSource(), StringArgumentType.getString(ctx, "codeId")))))));

        // Separate root with the same permission level; each literal maps directly to one
        // VisibilityMode constant.
        dispatcher.register(Commands.<CommandSourceStack>literal("setvisibility")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("public").executes(ctx -> setVisibility(ctx.getSource(), VisibilityMode.PUBLIC)))
            .then(Commands.literal("private").executes(ctx -> setVisibility(ctx.getSource(), VisibilityMode.PRIVATE)))
            .then(Commands.literal("allowed").executes(ctx -> setVisibility(ctx.getSource(), VisibilityMode.ALLOWED))));
    }

    /**
     * Returns 0 for an empty world and otherwise the number of cameras listed, so command blocks
     * and /execute can read the count.
     */
    private static int list(CommandSourceStack source) {
        CameraWorldData data = data(source);
        if (data.cameras().isEmpty()) {
            source.sendSuccess(() -> Component.literal("No cameras have been placed in this world yet."), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Cameras for world " + data.worldId() + ":"), false);
        for (CameraRecord camera : data.cameras()) {
            // One chat line per camera in the list's iteration order, formatted as name, bracketed
            // id, dimension and x y z.
            source.sendSuccess(() -> Component.literal(
                "- " + camera.name()
                    + " [" + camera.cameraId() + "] "
                    + camera.dimension() + " "
                    + camera.x() + " " + camera.y() + " " + camera.z()
            ), false);
        }
        return data.cameras().size();
    }

    private static int worldId(CommandSourceStack source) {
        CameraWorldData data = data(source);
        source.sendSuccess(() -> Component.literal("World ID: " + data.worldId()), false);
        return 1;
    }

    /**
     * Combines world data with the global transport setting from WorldCamerasConfig, so it reports
     * configuration that is not stored per world.
     */
    private static int status(CommandSourceStack source) {
        CameraWorldData data = data(source);
        source.sendSuccess(() -> Component.literal(
            "World " + data.worldId()
                + " | cameras=" + data.cameras().size()
                + " | streaming=" + data.streamingEnabled()
                + " | pov=" + data.streamPovMode().id()
                + " | visibility=" + data.visibility().id()
                + " | transport=" + WorldCamerasConfig.streamTransportMode().id()
        ), false);
        source.sendSuccess(() -> Component.literal("Website: " + CameraWebClient.baseUrl()), false);
        return 1;
    }

    /**
     * The URL is captured once, so both the start and result messages name the same address even
     * if the base URL changes meanwhile.
     */
    private static int ping(CommandSourceStack source) {
        String url = CameraWebClient.baseUrl();
        source.sendSuccess(() -> Component.literal("Testing camera website: " + url), false);
        CameraWebClient.ping().thenRun(() -> source.getServer().execute(() ->
            source.sendSuccess(() -> Component.literal("Camera website is reachable: " + url).withStyle(ChatFormatting.GREEN), false)
        )).exceptionally(error -> {
            // Failures are reported on the server thread; returning null completes the exceptional
            // branch so the error is not left unobserved.
            source.getServer().execute(() ->
                source.sendFailure(Component.literal("Camera website failed: " + rootMessage(error)))
            );
            return null;
        });
        // Returns 1 as soon as the request is sent; reachability is only known when the later chat
        // message arrives.
        return 1;
    }

    private static int setWebUrl(CommandSourceStack source, String url) {
        CameraWebClient.setBaseUrl(url);
        // The message reads baseUrl() back rather than echoing the argument, so it shows the value
        // CameraWebClient actually holds.
        source.sendSuccess(() -> Component.literal("Camera website URL set to " + CameraWebClient.baseUrl()), false);
        return 1;
    }

    /**
     * Returns 0 without side effects when renameCamera reports no match. On success it updates the
     * block entity if loaded, re-registers the world with the website and resends state,
     * broadcasting the result to operators.
     */
    private static int rename(CommandSourceStack source, String cameraId, String name) {
        CameraWorldData data = data(source);
        if (!data.renameCamera(cameraId, name)) {
            source.sendFailure(Component.literal("No camera found with id " + cameraId));
            return 0;
        }
        // findCamera is only reached after renameCamera succeeded, so the record exists; an
        // unloaded camera keeps only the stored rename.
        loadedCamera(source.getServer(), ServerCameraManager.findCamera(data, cameraId)).ifPresent(camera -> camera.setCameraName(name));
        CameraWebClient.registerWorld(data);
        ModNetworking.sendStateToAll(data);
        source.sendSuccess(() -> Component.literal("Renamed camera " + cameraId + " to " + name), true);
        return 1;
    }

    private static int setPov(CommandSourceStack source, StreamPovMode mode) {
        CameraWorldData data = data(source);
        data.setStreamPovMode(mode);
        ModNetworking.sendStateToAll(data);
        // For the mode whose id is "both", the message adds a note about alternating camera and
        // player frames.
        source.sendSuccess(() -> Component.literal("Camera stream POV set to " + mode.id() + ("both".equals(mode.id()) ? " (uploads alternating camera/player frames)" : "")), true);
        return 1;
    }

    /**
     * The view is stored first through setCameraView; 0 is returned and nothing else runs when no
     * camera has that id.
     */
    private static int turnCamera(CommandSourceStack source, String cameraId, float yaw, float pitch) {
        CameraWorldData data = data(source);
        if (!data.setCameraView(cameraId, yaw, pitch)) {
            source.sendFailure(Component.literal("No camera found with id " + cameraId));
            return 0;
        }
        CameraRecord stored = ServerCameraManager.findCamera(data, cameraId);
        // The block entity receives the values read back from the stored record, together with its
        // stored fov, so the loaded camera matches what CameraWorldData kept.
        loadedCamera(source.getServer(), stored).ifPresent(camera -> camera.applyView(stored.yaw(), stored.pitch(), stored.fov()));
        CameraWebClient.registerWorld(data);
        ModNetworking.sendStateToAll(data);
        // The confirmation echoes the yaw and pitch that were requested, not the values read back
        // from the record.
        source.sendSuccess(() -> Component.literal("Turned camera " + cameraId + " to yaw=" + yaw + " pitch=" + pitch), true);
        return 1;
    }

    /**
     * A console or command block has no entity to copy from, so it is refused with 0.
     */
    private static int lookCamera(CommandSourceStack source, String cameraId) {
        if (source.getEntity() == null) {
            source.sendFailure(Component.literal("Only an entity can copy its current look direction."));
            return 0;
        }

        // Entity yaw (getYRot) and pitch (getXRot) go straight into turnCamera, so the Brigadier
        // range checks are not applied on this path.
        return turnCamera(source, cameraId, source.getEntity().getYRot(), source.getEntity().getXRot());
    }

    private static int stream(CommandSourceStack source, boolean enabled) {
        CameraWorldData data = data(source);
        // The flag is stored before any website call, so streaming state changes locally even when
        // registration later fails.
        data.setStreamingEnabled(enabled);
        if (enabled) {
            // Only enabling contacts the website; disabling just stores the flag and resends
            // state.
            CameraWebClient.registerWorld(data)
                .thenRun(() -> source.getServer().execute(() ->
                    source.sendSuccess(() -> Component.literal("Registered world with camera website: " + CameraWebClient.baseUrl()).withStyle(ChatFormatting.GREEN), false)
                ))
                .exceptionally(error -> {
                    source.getServer().execute(() ->
                        source.sendFailure(Component.literal("Could not register world with website: " + rootMessage(error)))
                    );
                    return null;
                });
        }
        ModNetworking.sendStateToAll(data);
        // Sent immediately, so this message normally appears before the asynchronous registration
        // result.
        source.sendSuccess(() -> Component.literal("Camera streaming " + (enabled ? "enabled" : "disabled") + ". Renderer clients can now upload frames while online."), true);
        return 1;
    }

    private static int setVisibility(CommandSourceStack source, VisibilityMode visibility) {
        CameraWorldData data = data(source);
        data.setVisibility(visibility);
        // Visibility sync is chained after registration through thenCompose, so it runs only once
        // registration succeeds; a failure at either step ends in the single exceptionally
        // handler.
        CameraWebClient.registerWorld(data)
            .thenCompose(ignored -> CameraWebClient.syncVisibility(data))
            .thenRun(() -> source.getServer().execute(() ->
                source.sendSuccess(() -> Component.literal("Synced visibility with camera website.").withStyle(ChatFormatting.GREEN), false)
            ))
            .exceptionally(error -> {
                source.getServer().execute(() ->
                    source.sendFailure(Component.literal("Could not sync visibility with website: " + rootMessage(error)))
                );
                return null;
            });
        // Clients get the new visibility right away, independent of whether the website sync
        // succeeds.
        ModNetworking.sendStateToAll(data);
        source.sendSuccess(() -> Component.literal("World visibility set to " + visibility.id()), true);
        return 1;
    }

    private static int createShareCode(CommandSourceStack source) {
        CameraWorldData data = data(source);
        CameraWebClient.registerWorld(data)
            .thenCompose(ignored -> CameraWebClient.createShareCode(data))
            .thenAccept(shareCode -> source.getServer().execute(() -> {
                // The code is remembered locally only after the website issued it, and this runs
                // on the server thread because it writes world data.
                data.rememberShareCode(shareCode.codeId(), shareCode.code());
                // Clicking the message copies the code to the clipboard.
                MutableComponent message = Component.literal("Share code: " + shareCode.code() + " (id " + shareCode.codeId() + ")")
                    .withStyle(style -> style.withColor(ChatFormatting.GREEN).withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, shareCode.code())));
                source.sendSuccess(() -> message, false);
            }))
            .exceptionally(error -> {
                source.getServer().execute(() ->
                    source.sendFailure(Component.literal("Could not create website share code: " + rootMessage(error)))
                );
                return null;
            });
        return 1;
    }

    private static int linkAccount(CommandSourceStack source) {
        CameraWorldData data = data(source);
        CameraWebClient.registerWorld(data)
            .thenCompose(ignored -> CameraWebClient.createLinkCode(data))
            .thenAccept(linkCode -> source.getServer().execute(() -> {
                // The link page address is built as the base URL plus "/link". Unlike share codes,
                // the link code is not stored in world data.
                MutableComponent message = Component.literal("Website link code: " + linkCode.code() + " - enter it at " + CameraWebClient.baseUrl() + "/link")
                    .withStyle(style -> style.withColor(ChatFormatting.GREEN).withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, linkCode.code())));
                source.sendSuccess(() -> message, false);
            }))
            .exceptionally(error -> {
                source.getServer().execute(() ->
                    source.sendFailure(Component.literal("Could not create website link code: " + rootMessage(error)))
                );
                return null;
            });
        return 1;
    }

    private static int uploadTestFrame(CommandSourceStack source, String cameraId) {
        CameraWorldData data = data(source);
        // Linear search by exact, case-sensitive id; the first match wins if ids were ever
        // duplicated.
        CameraRecord target = data.cameras().stream().filter(camera -> camera.cameraId().equals(cameraId)).findFirst().orElse(null);
        if (target == null) {
            source.sendFailure(Component.literal("No camera found with id " + cameraId));
            return 0;
        }
        String frame = svgFrame(target);
        // The 854 by 480 size passed to uploadFrame matches the SVG's width and height, and 60.0
        // matches the "60 FPS" text drawn in the frame.
        CameraWebClient.registerWorld(data)
            .thenCompose(ignored -> CameraWebClient.uploadFrame(data, cameraId, frame, 854, 480, 60.0D))
            .thenRun(() -> source.getServer().execute(() ->
                source.sendSuccess(() -> Component.literal("Uploaded a test frame for " + target.name()), false)
            ))
            .exceptionally(error -> {
                source.getServer().execute(() ->
                    source.sendFailure(Component.literal("Could not upload test frame: " + rootMessage(error)))
                );
                return null;
            });
        return 1;
    }

    /**
     * The local removal and the website revoke are independent: the website call is made even when
     * no local code matched, and the result depends only on the local removal.
     */
    private static int revokeShareCode(CommandSourceStack source, String codeId) {
        CameraWorldData data = data(source);
        boolean removed = data.revokeShareCode(codeId);
        CameraWebClient.revokeShareCode(data, codeId)
            .thenRun(() -> source.getServer().execute(() ->
                source.sendSuccess(() -> Component.literal("Revoked website share code " + codeId), true)
            ))
            .exceptionally(error -> {
                source.getServer().execute(() ->
                    source.sendFailure(Component.literal("Could not revoke website share code: " + rootMessage(error)))
                );
                return null;
            });
        if (removed) {
            source.sendSuccess(() -> Component.literal("Removed local share code " + codeId), true);
        }
        // For example, a codeId unknown locally returns 0, but a website success message can still
        // arrive later.
        return removed ? 1 : 0;
    }

    /**
     * Returns the data for the whole server, not for the source's own dimension, so every handler
     * acts on one world-wide camera set.
     */
    private static CameraWorldData data(CommandSourceStack source) {
        return CameraWorldData.get(source.getServer());
    }

    /**
     * A camera whose level or block entity isn't loaded is left to its stored record.
     */
    private static Optional<CameraBlockEntity> loadedCamera(MinecraftServer server, CameraRecord record) {
        // A null level from ServerCameraManager.level leads to an empty result rather than an
        // exception.
        ServerLevel level = ServerCameraManager.level(server, record.dimension());
        // The pattern match also rejects a position whose block entity is missing or of another
        // type, such as after the camera block was broken.
        return level != null && level.getBlockEntity(new BlockPos(record.x(), record.y(), record.z())) instanceof CameraBlockEntity camera ? Optional.of(camera) : Optional.empty();
    }

    // Unwraps the CompletionException added by async futures so the real cause is reported.
    private static String rootMessage(Throwable error) {
        // Only one level is unwrapped. For example, a CompletionException wrapping an exception
        // with message "timeout" yields "timeout", while a deeper chain reports the first cause's
        // message.
        Throwable current = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        // When the message is null, the exception's simple class name is shown instead, so chat
        // never shows "null".
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }

    /**
     * Fills the SVG template in order: escaped name, id and dimension, then the three integer
     * coordinates, then the current Instant. The timestamp makes each test frame differ from the
     * previous one.
     */
    private static String svgFrame(CameraRecord camera) {
        String svg = """
            <svg xmlns="http://www.w3.org/2000/svg" width="854" height="480" viewBox="0 0 854 480">
              <rect width="854" height="480" fill="#10140f"/>
              <rect x="28" y="28" width="798" height="424" rx="8" fill="#182016" stroke="#8ccf5f" stroke-width="3"/>
              <text x="52" y="96" fill="#eef5e8" font-family="Arial" font-size="42">Minecraft Camera</text>
              <text x="52" y="156" fill="#b7c4ae" font-family="Arial" font-size="28">Name: %s</text>
              <text x="52" y="204" fill="#b7c4ae" font-family="Arial" font-size="24">ID: %s</text>
              <text x="52" y="252" fill="#b7c4ae" font-family="Arial" font-size="24">Position: %s %d %d %d</text>
              <text x="52" y="300" fill="#b7c4ae" font-family="Arial" font-size="24">Target: experimental 60 FPS</text>
              <text x="52" y="380" fill="#54a7c7" font-family="Arial" font-size="22">%s</text>
            </svg>
            """.formatted(
            escapeXml(camera.name()),
            escapeXml(camera.cameraId()),
            escapeXml(camera.dimension()),
            camera.x(),
            camera.y(),
            camera.z(),
            Instant.now()
        );
        // The UTF-8 bytes are Base64-encoded into a data URI, so the frame goes to uploadFrame as
        // a single string.
        return "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null becomes an empty string. The ampersand must be replaced first, or the entities added by
     * the later replacements would be escaped again, for example "<" would become "&amp;lt;".
     */
    private static String escapeXml(String value) {
        // For example, a name of Tom & <Cam> becomes Tom &amp; &lt;Cam&gt;, which keeps the SVG
        // well formed inside the text element.
        return value == null ? "" : value
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;");
    }
}
