/*
 * Carries world-wide streaming settings from a client to the server: whether streaming is on, the
 * point-of-view mode and the visibility. The two modes travel as id strings and become enum values
 * through byId only in handle, which runs on the server thread.
 */
package com.dalnorex.worldcameras.net;

import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.data.VisibilityMode;
import com.dalnorex.worldcameras.server.ServerCameraManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ClientWorldSettingsPacket(boolean streamingEnabled, String povMode, String visibility) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(streamingEnabled);
        buf.writeUtf(povMode);
        buf.writeUtf(visibility);
    }

    public static ClientWorldSettingsPacket decode(FriendlyByteBuf buf) {
        return new ClientWorldSettingsPacket(
                buf.readBoolean(),
                buf.readUtf(),
                buf.readUtf()
        );
    }

    public static void handle(ClientWorldSettingsPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            // The server changes nothing unless the sender is a player with permission level 2 or
            // higher. The packet is still marked handled below.
            if (context.getSender() == null || !context.getSender().hasPermissions(2)) {
                return;
            }
            CameraWorldData data = CameraWorldData.get(context.getSender().server);
            // The settings go to ServerCameraManager along with this server's CameraWorldData.
            ServerCameraManager.applyWorldSettings(
                    data,
                    packet.streamingEnabled,
                    StreamPovMode.byId(packet.povMode),
                    VisibilityMode.byId(packet.visibility)
            );
        });
        context.setPacketHandled(true);
    }
}
