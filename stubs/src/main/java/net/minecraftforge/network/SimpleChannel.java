// Stand-in for Forge's SimpleChannel: a message goes through its encoder and decoder, and its handler runs on the receiving side's main thread.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SimpleChannel {
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    SimpleChannel() {
    }

    /**
     * The id and direction are ignored here, while Forge uses the id to tell messages apart and
     * checks the direction.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type);
    }

    /**
     * To the server, the sender is the server's player of this client; to players, only those
     * with a client connected get it.
     */
    public void send(Object message, PacketDistributor.PacketTarget target) {
        MessageBuilder<?> handler = this.messages.get(message.getClass());
        if (handler == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        }
        if (target.players() == null) {
            // There is no network connection: the message goes straight to this client's player on
            // the integrated server, and with no such player it is dropped.
            ServerPlayer sender = Minecraft.getInstance().getServerPlayer();
            if (sender != null) {
                handler.deliver(message, sender, sender.server);
            }
            return;
        }
        for (ServerPlayer player : target.players()) {
            if (player.getClient() != null) {
                handler.deliver(message, null, player.getClient());
            }
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type) {
            this.channel = channel;
            this.type = type;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public SimpleChannel add() {
            this.channel.messages.put(this.type, this);
            return this.channel;
        }

        private void deliver(Object message, ServerPlayer sender, Executor mainThread) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            this.encoder.accept(this.type.cast(message), buf);
            mainThread.execute(() -> this.consumer.accept(this.decoder.apply(buf), new CustomPayloadEvent.Context(sender)));
        }
    }
}
