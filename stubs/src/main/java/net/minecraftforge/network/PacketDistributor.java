// Stand-in for Forge's PacketDistributor: whom a message goes to, a player or the server.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(null);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(T argument) {
        return new PacketTarget(this.players == null ? null : this.players.apply(argument));
    }

    public PacketTarget noArg() {
        return this.with(null);
    }

    /**
     * The players whose clients get the message, or null for the server.
     */
    public record PacketTarget(List<ServerPlayer> players) {
    }
}
