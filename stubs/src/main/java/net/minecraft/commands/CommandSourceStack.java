// Stand-in for Minecraft's CommandSourceStack: who runs a command; messages go to the player's chat, or are printed for the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public boolean hasPermission(int level) {
        return this.permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; in the game it decides whether operators and the server log
        // also get the message.
        this.send(message.get());
    }

    public void sendFailure(Component message) {
        this.send(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (this.entity != null) {
            this.entity.sendSystemMessage(message);
        } else {
            System.out.println(message.getString());
        }
    }
}
