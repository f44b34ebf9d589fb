/*
 * Drives server-side camera sync from Forge events. A joining player gets the current state. Every
 * 40 ticks the server asks the web client for pending control commands and applies them on the
 * server thread through ServerCameraManager. A static tick counter and an atomic flag persist
 * across ticks, so at most one poll is in flight at a time.
 */
package com.dalnorex.worldcameras.server;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.dalnorex.worldcameras.net.ModNetworking;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minecraftcameras")
public final class ServerEvents {
    /**
     * True from the moment a poll starts until its future completes; getAndSet checks and claims
     * the flag in one atomic step.
     */
    private static final AtomicBoolean CONTROL_POLL_IN_FLIGHT = new AtomicBoolean(false);
    /**
     * Read and written only on the server tick thread.
     */
    private static int controlPollTicks;

    private ServerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ModNetworking.sendState(player, CameraWorldData.get(player.server));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire for both START and END; counting only END makes each tick count once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        controlPollTicks++;
        // 40 ticks is about two seconds at the normal 20 ticks per second.
        if (controlPollTicks < 40) {
            return;
        }
        controlPollTicks = 0;

        MinecraftServer server = event.getServer();
        CameraWorldData data = CameraWorldData.get(server);
        // No poll runs while streaming is off or there are no cameras, but the counter has already
        // reset, so the next check comes 40 ticks later.
        if (!data.streamingEnabled() || data.cameras().isEmpty()) {
            return;
        }

        if (CONTROL_POLL_IN_FLIGHT.getAndSet(true)) {
            return;
        }

        // The future may complete off the server thread; server.execute moves the world changes
        // back onto it.
        CameraWebClient.takeControlCommands(data).whenComplete((commands, error) -> {
            // Cleared where the poll completes, before any early return, so a failed or empty poll,
            // or one that ends after its server stopped, never blocks later polls.
            CONTROL_POLL_IN_FLIGHT.set(false);
            if (error != null || commands == null || commands.isEmpty()) {
                return;
            }
            server.execute(() -> applyControlCommands(server, data, commands));
        });
    }

    private static void applyControlCommands(MinecraftServer server, CameraWorldData data, List<CameraWebClient.ControlCommand> commands) {
        for (CameraWebClient.ControlCommand command : commands) {
            // Commands for ids not in the stored list are skipped.
            CameraRecord record = data.cameras().stream()
                    .filter(camera -> camera.cameraId().equals(command.cameraId()))
                    .findFirst()
                    .orElse(null);
            if (record == null) {
                continue;
            }

            // Name and enabled come from the stored record, so a remote command changes only yaw,
            // pitch and fov, which applyCameraSettings clamps.
            ServerCameraManager.applyCameraSettings(
                    server,
                    data,
                    command.cameraId(),
                    record.name(),
                    command.yaw(),
                    command.pitch(),
                    command.fov(),
                    record.enabled()
            );
        }
    }
}
