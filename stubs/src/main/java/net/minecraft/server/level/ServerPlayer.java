// Stand-in for Minecraft's ServerPlayer: a logged-in player with a permission level; chat sent to it is kept and printed, one message a line.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final Minecraft client;
    private final List<Component> messages = new CopyOnWriteArrayList<>();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel, Minecraft client) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.client = client;
    }

    public boolean hasPermissions(int level) {
        return this.permissionLevel >= level;
    }

    /**
     * Host: what an operator command would change.
     */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Host: the client this player plays on, or null.
     */
    public Minecraft getClient() {
        return this.client;
    }

    /**
     * Host: the chat this player was sent, oldest first.
     */
    public List<Component> getMessages() {
        return this.messages;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this.server, this, this.permissionLevel);
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.messages.add(message);
        System.out.println(message.getString());
    }
}
