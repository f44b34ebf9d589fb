/*
 * Sends the world's streaming state and full camera list from the server to a client. from() takes
 * a snapshot for one player, encode and decode write and read the fields in the same order with
 * cameras as a counted list, and handle passes the decoded packet to ClientStreamState, on the
 * client side only.
 */
package com.dalnorex.worldcameras.net;

import com.dalnorex.worldcameras.client.ClientStreamState;
import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record StreamStatePacket(
        String worldId,
        String worldSecret,
        String visibility,
        String povMode,
        boolean streamingEnabled,
        List<CameraRecord> cameras
) {
    /**
     * Only an operator (permission 2) gets the world secret; other players get it blank, so their
     * clients can't act for the world on the website.
     */
    public static StreamStatePacket from(CameraWorldData data, ServerPlayer player) {
        return new StreamStatePacket(
                data.worldId(),
                player.hasPermissions(2) ? data.worldSecret() : "",
                data.visibility().id(),
                data.streamPovMode().id(),
                data.streamingEnabled(),
                List.copyOf(data.cameras())
        );
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(worldId);
        buf.writeUtf(worldSecret);
        buf.writeUtf(visibility);
        buf.writeUtf(povMode);
        buf.writeBoolean(streamingEnabled);
        // The count goes first as a VarInt, and decode uses it to know how many camera entries to
        // read.
        buf.writeVarInt(cameras.size());
        for (CameraRecord camera : cameras) {
            buf.writeUtf(camera.cameraId());
            buf.writeUtf(camera.name());
            buf.writeUtf(camera.dimension());
            // The coordinates travel as one packed BlockPos, and decode turns them back into
            // separate x, y and z values.
            buf.writeBlockPos(new BlockPos(camera.x(), camera.y(), camera.z()));
            buf.writeFloat(camera.yaw());
            buf.writeFloat(camera.pitch());
            buf.writeFloat(camera.fov());
            buf.writeBoolean(camera.enabled());
        }
    }

    public static StreamStatePacket decode(FriendlyByteBuf buf) {
        String worldId = buf.readUtf();
        String worldSecret = buf.readUtf();
        String visibility = buf.readUtf();
        String povMode = buf.readUtf();
        boolean streamingEnabled = buf.readBoolean();
        int count = buf.readVarInt();
        // The list is sized from the count just read, and the loop reads each camera in the exact
        // field order encode wrote.
        List<CameraRecord> cameras = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String cameraId = buf.readUtf();
            String name = buf.readUtf();
            String dimension = buf.readUtf();
            BlockPos pos = buf.readBlockPos();
            float yaw = buf.readFloat();
            float pitch = buf.readFloat();
            float fov = buf.readFloat();
            boolean enabled = buf.readBoolean();
            cameras.add(new CameraRecord(cameraId, name, dimension, pos.getX(), pos.getY(), pos.getZ(), yaw, pitch, fov, enabled));
        }
        return new StreamStatePacket(worldId, worldSecret, visibility, povMode, streamingEnabled, cameras);
    }

    public static void handle(StreamStatePacket packet, CustomPayloadEvent.Context context) {
        // The code runs only on the physical client. The double lambda keeps ClientStreamState
        // from being loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientStreamState.apply(packet));
    }
}
