/*
 * Holds the last stream state the server sent, in static fields that apply overwrites together
 * from one packet. The settings screen and the streaming code read these values. ready combines
 * them into one check that streaming can go ahead.
 */
package com.dalnorex.worldcameras.client;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.net.StreamStatePacket;

import java.util.List;

public final class ClientStreamState {
    private static String worldId = "";
    private static String worldSecret = "";
    /**
     * Defaults until the first packet arrives are streaming off, camera POV, a blank world id and
     * an empty camera list, so ready starts out false.
     */
    private static String visibility = "private";
    private static boolean streamingEnabled;
    private static StreamPovMode povMode = StreamPovMode.CAMERA;
    private static List<CameraRecord> cameras = List.of();

    private ClientStreamState() {
    }

    public static void apply(StreamStatePacket packet) {
        worldId = packet.worldId();
        worldSecret = packet.worldSecret();
        visibility = packet.visibility();
        streamingEnabled = packet.streamingEnabled();
        povMode = StreamPovMode.byId(packet.povMode());
        // The packet's list is copied into an unmodifiable list, so later changes to the packet's
        // list do not reach the list held here.
        cameras = List.copyOf(packet.cameras());
        RealFrameStreamer.resetTiming();
    }

    public static boolean ready() {
        return streamingEnabled && !worldId.isBlank() && !worldSecret.isBlank() && cameras.stream().anyMatch(CameraRecord::enabled);
    }

    public static String worldId() {
        return worldId;
    }

    public static String worldSecret() {
        return worldSecret;
    }

    public static List<CameraRecord> cameras() {
        return cameras;
    }

    public static StreamPovMode povMode() {
        return povMode;
    }

    public static List<CameraRecord> activeCameras() {
        return cameras.stream().filter(CameraRecord::enabled).toList();
    }

    public static boolean streamingEnabled() {
        return streamingEnabled;
    }

    public static String visibility() {
        return visibility;
    }
}
