// Stand-in for Forge's CustomPayloadEvent: the context a network message handler gets.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class CustomPayloadEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /**
         * Handlers already run on the receiving side's main thread, so the work runs at once.
         */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /**
         * The player who sent the message to the server; null on the client.
         */
        public ServerPlayer getSender() {
            return this.sender;
        }

        /**
         * Each message has one handler in the stand-in, so nothing asks whether it was handled.
         */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
