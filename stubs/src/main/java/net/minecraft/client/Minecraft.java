// Stand-in for Minecraft's client: a level and local player joined to the integrated server, options, a main render target, and the render thread that ticks, renders each frame and shows screens.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements Executor {
    /**
     * Fixed false; the game sets it true only on macOS.
     */
    public static final boolean ON_OSX = false;
    private static final Minecraft INSTANCE = new Minecraft();
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final long FRAME_NANOS = TimeUnit.MILLISECONDS.toNanos(33);

    public volatile ClientLevel level;
    public volatile LocalPlayer player;
    public volatile Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile ServerPlayer serverPlayer;
    private Thread renderThread;
    private boolean screenShown;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public RenderTarget getMainRenderTarget() {
        return this.mainRenderTarget;
    }

    public Entity getCameraEntity() {
        // Always the player; the game keeps a separately settable camera entity.
        return this.player;
    }

    public void setScreen(Screen screen) {
        // Null just closes here; the game shows the title screen when no level is loaded.
        if (screen != null) {
            screen.init(this, this.mainRenderTarget.width, this.mainRenderTarget.height);
        }
        this.screen = screen;
        this.screenShown = false;
    }

    /**
     * Host: the server's player of this client, while it is in a world.
     */
    public ServerPlayer getServerPlayer() {
        return this.serverPlayer;
    }

    /**
     * Runs the task at once on the render thread, else queues it for that thread.
     */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == this.renderThread) {
            task.run();
        } else {
            this.tasks.add(task);
        }
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, this);
    }

    /**
     * Host: starts the render thread, once.
     */
    public synchronized void start() {
        if (this.renderThread == null) {
            this.renderThread = new Thread(this::run, "Render thread");
            this.renderThread.setDaemon(true);
            this.renderThread.start();
        }
    }

    /**
     * Host: logs a player in to the server and joins it in the overworld.
     */
    public ServerPlayer joinServer(MinecraftServer server, String name, int permissionLevel) {
        this.submit(() -> {
            this.level = new ClientLevel(Level.OVERWORLD);
            this.player = new LocalPlayer(this.level, name);
            return null;
        }).join();
        this.serverPlayer = server.submit(() -> server.placeNewPlayer(name, permissionLevel, this)).join();
        return this.serverPlayer;
    }

    public void disconnect() {
        this.level = null;
        this.player = null;
        this.serverPlayer = null;
        this.setScreen(null);
    }

    /**
     * Host, on the render thread: the local player's right-click with the item, on the client
     * and then, as the game sends it, on the server.
     */
    public void useItem(Item item, BlockPos pos) {
        ServerPlayer target = this.serverPlayer;
        this.player.useItem(new ItemStack(item), pos);
        target.server.execute(() -> target.useItem(new ItemStack(item), pos));
    }

    private void run() {
        long nextTick = System.nanoTime();
        while (true) {
            if (System.nanoTime() >= nextTick) {
                this.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                this.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                nextTick = Math.max(nextTick + TICK_NANOS, System.nanoTime());
            }
            float partialTick = 1.0F - Math.max(0.0F, Math.min(1.0F, (nextTick - System.nanoTime()) / (float) TICK_NANOS));
            try {
                this.renderFrame(partialTick);
            } catch (RuntimeException error) {
                error.printStackTrace();
            }
            long frameEnd = System.nanoTime() + FRAME_NANOS;
            long wait;
            while ((wait = frameEnd - System.nanoTime()) > 0) {
                try {
                    Runnable task = this.tasks.poll(wait, TimeUnit.NANOSECONDS);
                    if (task != null) {
                        task.run();
                    }
                } catch (InterruptedException error) {
                    return;
                } catch (RuntimeException error) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * The player's view goes into the main target, then mods render after the level; an open
     * screen is drawn last, and its first frame is printed.
     */
    private void renderFrame(float partialTick) {
        if (this.level != null && this.player != null) {
            this.gameRenderer.getMainCamera().setup(this.level, this.getCameraEntity(), false, false, partialTick);
            this.mainRenderTarget.bindWrite(true);
            this.gameRenderer.renderLevel(partialTick, System.nanoTime(), new PoseStack());
            this.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, partialTick));
        }
        Screen current = this.screen;
        if (current != null && this.screenShown) {
            current.render(new GuiGraphics(), 0, 0, partialTick);
        } else if (current != null) {
            this.screenShown = true;
            this.printScreen();
        }
    }

    /**
     * Host, on the render thread: prints the open screen's title and the text of a frame of it.
     */
    public void printScreen() {
        Screen current = this.screen;
        if (current != null) {
            GuiGraphics graphics = new GuiGraphics();
            current.render(graphics, 0, 0, 1.0F);
            System.out.println("[Screen] " + current.getTitle().getString());
            graphics.texts().forEach(text -> System.out.println("  " + text));
        }
    }

    private void post(net.minecraftforge.eventbus.api.Event event) {
        // Handler errors are printed and dropped; in the game they crash the client.
        try {
            MinecraftForge.EVENT_BUS.post(event);
        } catch (RuntimeException error) {
            error.printStackTrace();
        }
    }
}
