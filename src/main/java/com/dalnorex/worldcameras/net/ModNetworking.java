/*
 * Sets up the mod's network channel and registers its three packets, then offers helpers that push
 * the current world camera state to one player or to every online player.
 */
package com.dalnorex.worldcameras.net;

import com.dalnorex.worldcameras.data.CameraWorldData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ModNetworking {
    /**
     * Both sides must report the same protocol version on this channel, so a change to any packet
     * layout needs a new value here.
     */
    private static final int PROTOCOL_VERSION = 1;
    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(new ResourceLocation("minecraftcameras", "main"))
            .networkProtocolVersion(PROTOCOL_VERSION)
            .simpleChannel();

    private ModNetworking() {
    }

    public static void register() {
        // Message ids follow registration order (0, 1, 2), so client and server must register in
        // the same order. The last call uses id without incrementing it because nothing follows.
        int id = 0;
        CHANNEL.messageBuilder(StreamStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StreamStatePacket::encode)
                .decoder(StreamStatePacket::decode)
                .consumerMainThread(StreamStatePacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientCameraSettingsPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ClientCameraSettingsPacket::encode)
                .decoder(ClientCameraSettingsPacket::decode)
                .consumerMainThread(ClientCameraSettingsPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClientWorldSettingsPacket.class, id, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ClientWorldSettingsPacket::encode)
                .decoder(ClientWorldSettingsPacket::decode)
                .consumerMainThread(ClientWorldSettingsPacket::handle)
                .add();
    }

    public static void sendState(ServerPlayer player, CameraWorldData data) {
        // The packet is built for this player, so whether it holds the world secret depends on
        // that player's permission.
        CHANNEL.send(StreamStatePacket.from(data, player), PacketDistributor.PLAYER.with(player));
    }

    public static void sendStateToAll(CameraWorldData data) {
        // getCurrentServer is only set while a server runs, so this should be called only then.
        // Each player gets a packet built for them.
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
            sendState(player, data);
        }
    }
}
