// Stand-in for Minecraft's integrated server: three dimensions, a server thread ticking 20 times a second, its commands and players, and the world folder its data is saved in.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread serverThread = new Thread(this::runServer, "Server thread");
    private volatile boolean running = true;

    /**
     * The overworld keeps its data in worldFolder/data, the other dimensions under
     * worldFolder/dimensions.
     */
    public MinecraftServer(Path worldFolder) {
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            // The game keeps the Nether's and End's data in DIM-1/data and DIM1/data; here they go
            // under dimensions/namespace/path/data like any other dimension.
            Path dataFolder = dimension.equals(Level.OVERWORLD)
                    ? worldFolder.resolve("data")
                    : worldFolder.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath()).resolve("data");
            this.levels.put(dimension, new ServerLevel(this, dimension, new DimensionDataStorage(dataFolder)));
        }
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    public Commands getCommands() {
        return this.commands;
    }

    /**
     * The console's command source, with the highest permission level.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == this.serverThread;
    }

    /**
     * Runs the task at once on the server thread, else queues it for that thread.
     */
    @Override
    public void execute(Runnable task) {
        if (this.isSameThread()) {
            task.run();
        } else {
            this.tasks.add(task);
        }
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, this);
    }

    /**
     * Host: registers the commands and starts ticking.
     */
    public void start() {
        // Only the about-to-start hook fires here; the game also posts the starting and started
        // events, which this stub never sends.
        ServerLifecycleHooks.handleServerAboutToStart(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(this.commands.getDispatcher()));
        this.serverThread.start();
    }

    /**
     * Host: on the server thread, logs a player in to the overworld, linked to its client if any.
     */
    public ServerPlayer placeNewPlayer(String name, int permissionLevel, Minecraft client) {
        ServerPlayer player = new ServerPlayer(this, this.overworld(), name, permissionLevel, client);
        this.playerList.getPlayers().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Host: runs the tasks queued before it, saves the dirty data and stops; connected clients
     * leave the world.
     */
    public void stop() throws InterruptedException {
        this.execute(() -> this.running = false);
        this.serverThread.join();
    }

    private void runServer() {
        long nextTick = System.nanoTime();
        while (this.running) {
            this.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
            this.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            long wait;
            while (this.running && (wait = nextTick - System.nanoTime()) > 0) {
                try {
                    Runnable task = this.tasks.poll(wait, TimeUnit.NANOSECONDS);
                    if (task != null) {
                        task.run();
                    }
                } catch (InterruptedException error) {
                    this.running = false;
                } catch (RuntimeException error) {
                    error.printStackTrace();
                }
            }
        }
        this.levels.values().forEach(level -> level.getDataStorage().save());
        for (ServerPlayer player : this.playerList.getPlayers()) {
            if (player.getClient() != null) {
                player.getClient().execute(player.getClient()::disconnect);
            }
        }
        // No stopping event is posted before saving here, unlike Forge, which posts
        // ServerStoppingEvent first.
        ServerLifecycleHooks.handleServerStopped(this);
    }

    private void post(TickEvent event) {
        try {
            // An exception from a handler is printed and ticking goes on; in the game an exception
            // during a tick crashes the server.
            MinecraftForge.EVENT_BUS.post(event);
        } catch (RuntimeException error) {
            error.printStackTrace();
        }
    }
}
