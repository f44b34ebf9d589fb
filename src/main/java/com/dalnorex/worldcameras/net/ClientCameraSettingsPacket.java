/*
 * Carries one camera's edited name, orientation, field of view and enabled flag from a client to
 * the server. decode reads the fields in the order encode writes them, and handle applies them on
 * the server thread through ServerCameraManager.applyCameraSettings.
 */
package com.dalnorex.worldcameras.net;

import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.server.ServerCameraManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ClientCameraSettingsPacket(String cameraId, String name, float yaw, float pitch, float fov, boolean enabled) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(cameraId);
        buf.writeUtf(name);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeFloat(fov);
        buf.writeBoolean(enabled);
    }

    public static ClientCameraSettingsPacket decode(FriendlyByteBuf buf) {
        return new ClientCameraSettingsPacket(
                buf.readUtf(),
                buf.readUtf(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readBoolean()
        );
    }

    public static void handle(ClientCameraSettingsPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            // A packet with no player sender, or from a player below permission level 2, is
            // dropped without reply. setPacketHandled still runs, so it counts as handled.
            if (context.getSender() == null || !context.getSender().hasPermissions(2)) {
                return;
            }
            CameraWorldData data = CameraWorldData.get(context.getSender().server);
            ServerCameraManager.applyCameraSettings(context.getSender().server, data, packet.cameraId, packet.name, packet.yaw, packet.pitch, packet.fov, packet.enabled);
        });
        context.setPacketHandled(true);
    }
}
