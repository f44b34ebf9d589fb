/*
 * Captures rendered game frames on the client and streams them for placed cameras at a configured
 * rate. At the start of each client tick the code moves to the next active camera and picks a
 * point of view. After the level has rendered, onRenderLevel throttles to the target FPS. It then
 * captures either the player's main view or an offscreen render from the camera's pose. The image
 * goes to LiveVideoStreamer, or, if that declines it, is encoded as a base64 JPEG data URL and
 * uploaded through CameraWebClient. The static fields are shared between the tick and render
 * handlers, and UPLOAD_IN_FLIGHT allows only one pending capture or upload at a time.
 */
package com.dalnorex.worldcameras.client;

import com.dalnorex.worldcameras.config.WorldCamerasConfig;
import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minecraftcameras", value = Dist.CLIENT)
public final class RealFrameStreamer {
    /**
     * Set before capture and cleared on every exit path, including the async upload's completion
     * callback, so render passes are skipped while an upload is pending.
     */
    private static final AtomicBoolean UPLOAD_IN_FLIGHT = new AtomicBoolean(false);

    /**
     * Deadline in System.nanoTime units; zero makes the next render pass eligible at once.
     */
    private static long nextUploadNanos = 0L;
    /**
     * Round-robin position in the active camera list; nextCamera post-increments it and wraps it
     * lazily.
     */
    private static int cameraIndex = 0;
    private static CameraRecord activeCamera = null;
    /**
     * Either "camera" or "player"; any value other than "camera" takes the main-view capture path.
     */
    private static String activePov = "camera";
    /**
     * Cached reflective handle, looked up on first use by moveRenderCamera.
     */
    private static Method setCameraPositionMethod = null;
    /**
     * Offscreen target reused across captures and kept the same size as the main target.
     */
    private static TextureTarget captureTarget = null;

    private RealFrameStreamer() {}

    /**
     * UPLOAD_IN_FLIGHT is left alone, so an upload already running still clears it when it
     * completes.
     */
    public static void resetTiming() {
        nextUploadNanos = 0L;
        cameraIndex = 0;
        activeCamera = null;
        activePov = "camera";
        LiveVideoStreamer.reset();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase advances, so each tick selects one camera; with no active cameras,
        // activeCamera keeps its previous value.
        if (event.phase != TickEvent.Phase.START || !ClientStreamState.ready()) return;
        CameraRecord next = nextCamera();
        if (next != null) {
            activeCamera = next;
            // In BOTH mode the POV flips each tick as cameras rotate: starting from "camera" with
            // cameras A and B, ticks give A/player, B/camera, A/player.
            chooseActivePov();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // AFTER_LEVEL means the world is fully drawn into the main target before it is read back.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (!WorldCamerasConfig.AUTO_STREAM_ON_CLIENTS.get()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.getMainRenderTarget() == null) return;
        if (!ClientStreamState.ready() || UPLOAD_IN_FLIGHT.get()) return;

        long now = System.nanoTime();
        int targetFps = Math.max(1, WorldCamerasConfig.TARGET_FPS.get());
        // For example, TARGET_FPS 20 gives 50,000,000 ns, and a setting of 0 or less is clamped to
        // one frame per second.
        long interval = 1_000_000_000L / targetFps;
        if (now < nextUploadNanos) return;
        // The deadline is counted from now rather than from the old deadline, so late passes cause
        // no catch-up burst; it is consumed even if a later check returns.
        nextUploadNanos = now + interval;

        CameraRecord camera = activeCamera;
        if (camera == null) return;
        // Frames are taken only while the player's dimension id string equals the camera's
        // dimension.
        if (!minecraft.level.dimension().location().toString().equals(camera.dimension())) return;

        UPLOAD_IN_FLIGHT.set(true);
        try {
            CapturedImage frame = "camera".equals(activePov)
                    ? capturePlacedCamera(minecraft, camera, event.getPartialTick())
                    : capture(minecraft.getMainRenderTarget());
            // capturePlacedCamera returns null when there is neither a camera entity nor a player.
            if (frame == null) {
                UPLOAD_IN_FLIGHT.set(false);
                return;
            }
            // A frame accepted by the live streamer skips the JPEG upload for this interval.
            if (LiveVideoStreamer.enabled() && LiveVideoStreamer.offerFrame(ClientStreamState.worldId(), ClientStreamState.worldSecret(), camera.cameraId(), activePov, frame.image())) {
                UPLOAD_IN_FLIGHT.set(false);
                return;
            }
            String data = encodeJpeg(frame.image());
            // whenComplete runs on both success and failure, so the flag stays set until the
            // network call ends.
            CameraWebClient
                    .uploadFrame(ClientStreamState.worldId(), ClientStreamState.worldSecret(), camera.cameraId(), activePov, data, frame.width(), frame.height(), targetFps)
                    .whenComplete((ignored, error) -> UPLOAD_IN_FLIGHT.set(false));
        } catch (Exception ignored) {
            // Any capture or encoding failure drops this frame and frees the flag.
            UPLOAD_IN_FLIGHT.set(false);
        }
    }

    /**
     * PLAYER always gives player, BOTH toggles the current value, and any other mode gives camera.
     */
    private static void chooseActivePov() {
        StreamPovMode mode = ClientStreamState.povMode();
        if (mode == StreamPovMode.PLAYER) {
            activePov = "player";
        } else if (mode == StreamPovMode.BOTH) {
            activePov = "camera".equals(activePov) ? "player" : "camera";
        } else {
            activePov = "camera";
        }
    }

    private static CameraRecord nextCamera() {
        if (ClientStreamState.activeCameras().isEmpty()) return null;
        // Wrapping here covers both the index running past the end and the list shrinking between
        // ticks.
        if (cameraIndex >= ClientStreamState.activeCameras().size()) cameraIndex = 0;
        return ClientStreamState.activeCameras().get(cameraIndex++);
    }

    private static CapturedImage capture(RenderTarget target) throws Exception {
        // try-with-resources frees the native pixel buffer once it has been copied into heap
        // memory.
        try (NativeImage image = Screenshot.takeScreenshot(target)) {
            BufferedImage buffered = toBufferedImage(image);
            int maxWidth = WorldCamerasConfig.MAX_UPLOAD_WIDTH.get();
            // Only downscales; a MAX_UPLOAD_WIDTH of 0 or less turns the limit off.
            if (maxWidth > 0 && buffered.getWidth() > maxWidth) buffered = resize(buffered, maxWidth);
            return new CapturedImage(buffered, buffered.getWidth(), buffered.getHeight());
        }
    }

    private static CapturedImage capturePlacedCamera(Minecraft minecraft, CameraRecord record, float partialTick) throws Exception {
        // Renders the level a second time into an offscreen target from the record's pose, then
        // restores the player's view.
        TextureTarget target = ensureCaptureTarget(minecraft);
        Camera camera = minecraft.gameRenderer.getMainCamera();
        Entity entity = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        if (entity == null) return null;

        // Saved so the finally block can restore the user's FOV setting after rendering with the
        // camera's.
        int originalFov = minecraft.options.fov().get();
        target.bindWrite(true);
        target.setClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        target.clear(true);
        try {
            // setup resets the camera from the entity first; the record's position and angles then
            // overwrite it.
            camera.setup(minecraft.level, entity, false, false, partialTick);
            moveRenderCamera(camera, record);
            camera.setAnglesInternal(record.yaw(), record.pitch());
            // The record's float FOV is rounded to the integer option, e.g. 70.4 becomes 70.
            minecraft.options.fov().set(Math.round(record.fov()));
            minecraft.gameRenderer.renderLevel(partialTick, System.nanoTime(), new PoseStack());
            return capture(target);
        } finally {
            minecraft.options.fov().set(originalFov);
            // Restoring the camera from the entity and rebinding the main target let the rest of
            // the frame render normally, even if the capture threw.
            camera.setup(minecraft.level, entity, false, false, partialTick);
            minecraft.getMainRenderTarget().bindWrite(true);
        }
    }

    /**
     * Reads red from the low byte and blue from bits 16 to 23, repacks as RGB and drops alpha;
     * e.g. 0xFF0000FF becomes 0xFF0000.
     */
    private static BufferedImage toBufferedImage(NativeImage image) {
        BufferedImage buffered = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgba = image.getPixelRGBA(x, y);
                int r = rgba & 0xFF;
                int g = (rgba >> 8) & 0xFF;
                int b = (rgba >> 16) & 0xFF;
                buffered.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return buffered;
    }

    private static BufferedImage resize(BufferedImage source, int width) {
        // Keeps the aspect ratio: 1920x1080 resized to width 1280 gives 1080*1280/1920 = 720, and
        // never less than 1.
        int height = Math.max(1, Math.round((float) (source.getHeight() * width) / source.getWidth()));
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = resized.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        return resized;
    }

    private static byte[] writeJpeg(BufferedImage image, float quality) throws Exception {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) throw new IllegalStateException("No JPEG writer available");
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality is clamped to 0.01..1.0, so a JPEG_QUALITY of 0 still yields 0.01.
        param.setCompressionQuality(Math.max(0.01F, Math.min(1.0F, quality)));
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(); MemoryCacheImageOutputStream imageOutput = new MemoryCacheImageOutputStream(output)) {
            writer.setOutput(imageOutput);
            writer.write(null, new IIOImage(image, null, null), param);
            writer.dispose();
            // Flushing pushes bytes cached in the image stream into output before toByteArray
            // reads it.
            imageOutput.flush();
            return output.toByteArray();
        }
    }

    private static String encodeJpeg(BufferedImage image) throws Exception {
        // JPEG_QUALITY is a percentage, e.g. 85 becomes 0.85.
        float quality = WorldCamerasConfig.JPEG_QUALITY.get() / 100.0F;
        byte[] jpeg = writeJpeg(image, quality);
        return "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg);
    }

    private static void moveRenderCamera(Camera camera, CameraRecord record) {
        try {
            if (setCameraPositionMethod == null) {
                setCameraPositionMethod = findCameraPositionMethod();
            }
            // Offsets each coordinate by 0.5, e.g. x 10 becomes 10.5; on any failure the camera
            // stays where setup placed it.
            setCameraPositionMethod.invoke(camera, record.x() + 0.5D, record.y() + 0.5D, record.z() + 0.5D);
        } catch (Exception ignored) {
        }
    }

    // Tries the mapped name first, then the obfuscated runtime name.
    private static Method findCameraPositionMethod() throws NoSuchMethodException {
        for (String name : new String[] {"setPosition", "m_90584_"}) {
            try {
                Method method = Camera.class.getDeclaredMethod(name, double.class, double.class, double.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException("Camera#setPosition");
    }

    private static TextureTarget ensureCaptureTarget(Minecraft minecraft) {
        int width = minecraft.getMainRenderTarget().width;
        int height = minecraft.getMainRenderTarget().height;
        // Created lazily with a depth buffer, and resized when the window size changes so captures
        // match the screen resolution.
        if (captureTarget == null) {
            captureTarget = new TextureTarget(width, height, true, Minecraft.ON_OSX);
        } else if (captureTarget.width != width || captureTarget.height != height) {
            captureTarget.resize(width, height, Minecraft.ON_OSX);
        }
        return captureTarget;
    }

    /**
     * width and height repeat the image's own size after any resize.
     */
    private record CapturedImage(BufferedImage image, int width, int height) {}
}
