// Stand-in for Minecraft's client entry point: loads the mod, starts an integrated server on <gameDir>/world and the client, logs in the operator "Dev", and reads the player's actions from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Input lines: "/command ..." is the player's command; "use item_id [x y z]" is the player's
 * right-click with that item on the block at x y z, or in the air; "click label" is a left click
 * on the middle of the open screen's first widget whose message starts with the label; "type text"
 * types the text into what has the screen's focus; "stop" or the end of input saves the world and
 * exits.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Only a leading --gameDir pair is read; the game parses many options in any order.
        Path gameDir = Path.of(args.length >= 2 && args[0].equals("--gameDir") ? args[1] : ".");
        ModLoader.load(Dist.CLIENT, gameDir);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
        Minecraft client = Minecraft.getInstance();
        client.start();
        ServerPlayer player = client.joinServer(server, "Dev", 4);
        System.out.println("Game started in " + gameDir.toAbsolutePath().normalize() + "; type /camera ..., use <item> [x y z], click <label>, type <text> or stop");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            String command = line.trim();
            String[] words = command.split("\\s+");
            // Each line is done on the server before the next is read, as a player's actions
            // reach it in order.
            if (command.startsWith("/")) {
                server.submit(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command)).join();
            } else if (words[0].equals("use") && (words.length == 2 || words.length == 5)) {
                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.tryParse(words[1]));
                if (item == null) {
                    System.out.println("Unknown item " + words[1]);
                    continue;
                }
                BlockPos pos = words.length == 5 ? new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])) : null;
                client.submit(() -> {
                    client.useItem(item, pos);
                    return null;
                }).join();
                server.submit(() -> null).join();
            } else if ((words[0].equals("click") || words[0].equals("type")) && words.length > 1) {
                String text = command.substring(words[0].length() + 1);
                String refused = client.submit(() -> {
                    Screen screen = client.screen;
                    if (screen == null) {
                        return "No screen is open";
                    }
                    if (words[0].equals("type")) {
                        text.chars().forEach(character -> screen.charTyped((char) character, 0));
                        return null;
                    }
                    String label = text.trim();
                    AbstractWidget widget = screen.children().stream().filter(child -> child.getMessage().getString().startsWith(label)).findFirst().orElse(null);
                    if (widget == null) {
                        return "No widget \"" + label + "\" on the screen";
                    }
                    screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D, 0);
                    return null;
                }).join();
                if (refused != null) {
                    System.out.println(refused);
                    continue;
                }
                // What the screen sent is done on the server, and its answer reaches the client,
                // before the screen is printed again.
                server.submit(() -> null).join();
                client.submit(() -> {
                    client.printScreen();
                    return null;
                }).join();
            } else if (!command.isEmpty()) {
                System.out.println("Type /<command>, use <item> [x y z], click <label>, type <text> or stop");
            }
        }
        server.stop();
        System.out.println("World saved in " + gameDir.resolve("world").toAbsolutePath().normalize());
        System.exit(0);
    }
}
