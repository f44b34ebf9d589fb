/*
 * Turns captured frames into short MP4 segments and uploads them as live sessions, but only when
 * the configured transport is HLS. offerFrame groups frames by world, camera and POV under one
 * lock, drops frames that arrive faster than the configured encoding FPS, and cuts a segment once
 * the configured segment length has passed. Session starts, segment uploads and session ends run
 * on one daemon worker thread in the order they are submitted. A failed web call blocks all
 * streams for ten seconds, and reset flushes and ends every stream.
 */
package com.dalnorex.worldcameras.client;

import com.dalnorex.worldcameras.config.StreamTransportMode;
import com.dalnorex.worldcameras.config.WorldCamerasConfig;
import com.dalnorex.worldcameras.net.CameraWebClient;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

public final class LiveVideoStreamer {
    private static final Object LOCK = new Object();
    /**
     * Single-threaded, so a stream's start job runs before its segment jobs and segments upload in
     * sequence order.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new StreamThreadFactory());
    /**
     * Keyed by world id, camera id and normalized POV, and guarded by LOCK because the worker
     * thread clears sessionStarted after a failed start.
     */
    private static final Map<String, StreamAccumulator> STREAMS = new HashMap<>();
    /**
     * Written by the worker thread on failure and read by callers without the lock; volatile keeps
     * the deadline visible across threads.
     */
    private static volatile long cooldownUntilNanos;

    private LiveVideoStreamer() {
    }

    public static boolean enabled() {
        return WorldCamerasConfig.streamTransportMode() == StreamTransportMode.HLS;
    }

    /**
     * Returns false when the frame is refused outright (HLS off, null image or cooldown) and true
     * otherwise, including frames dropped by the rate limit.
     */
    public static boolean offerFrame(String worldId, String worldSecret, String cameraId, String pov, BufferedImage image) {
        if (!enabled() || image == null) {
            return false;
        }

        long now = System.nanoTime();
        if (now < cooldownUntilNanos) {
            return false;
        }

        SegmentJob job = null;
        SessionStartJob startJob = null;

        synchronized (LOCK) {
            StreamAccumulator stream = STREAMS.computeIfAbsent(makeKey(worldId, cameraId, pov), key -> new StreamAccumulator(worldId, worldSecret, cameraId, normalizePov(pov)));
            // The session start is queued once per stream key, on its first accepted call, and again
            // after a failed start.
            if (!stream.sessionStarted) {
                stream.sessionStarted = true;
                startJob = new SessionStartJob(stream.worldId, stream.worldSecret, stream.cameraId, stream.pov);
            }

            // Minimum gap between accepted frames: 10 FPS gives 100,000,000 ns, and a configured
            // FPS of 0 or less is treated as 1, giving one second.
            long frameInterval = Math.max(1L, 1_000_000_000L / Math.max(1, WorldCamerasConfig.liveEncodingFps()));
            if (now < stream.nextAcceptedFrameNanos) {
                // A frame that arrives too early is dropped, but a pending start is still
                // submitted before returning.
                if (startJob != null) {
                    submitStart(startJob);
                }
                return true;
            }

            stream.nextAcceptedFrameNanos = now + frameInterval;
            stream.frames.add(image);
            if (stream.segmentStartedNanos == 0L) {
                stream.segmentStartedNanos = now;
            }

            // Segment length in nanoseconds, at least one second, measured from the segment's
            // first frame: a configured 2 gives 2,000,000,000 ns.
            long segmentNanos = Math.max(1L, WorldCamerasConfig.liveSegmentSeconds()) * 1_000_000_000L;
            if (now - stream.segmentStartedNanos >= segmentNanos && !stream.frames.isEmpty()) {
                job = stream.takeSegment(now);
            }
        }

        if (startJob != null) {
            submitStart(startJob);
        }
        if (job != null) {
            submitSegment(job);
        }

        return true;
    }

    /**
     * Flushes leftover frames as final segments and ends every started session, then drops all
     * streams, so the next offered frame starts a new accumulator at sequence 0.
     */
    public static void reset() {
        List<SegmentJob> segmentJobs = new ArrayList<>();
        List<SessionEndJob> endJobs = new ArrayList<>();

        synchronized (LOCK) {
            for (StreamAccumulator stream : STREAMS.values()) {
                if (!stream.frames.isEmpty()) {
                    segmentJobs.add(stream.takeSegment(System.nanoTime()));
                }
                if (stream.sessionStarted) {
                    endJobs.add(new SessionEndJob(stream.worldId, stream.worldSecret, stream.cameraId, stream.pov));
                }
            }
            STREAMS.clear();
        }

        // Jobs are submitted after leaving the lock, all segments before any end, so the worker
        // uploads a stream's last frames before closing its session.
        for (SegmentJob job : segmentJobs) {
            submitSegment(job);
        }
        for (SessionEndJob job : endJobs) {
            submitEnd(job);
        }
    }

    private static void submitStart(SessionStartJob job) {
        WORKER.execute(() -> {
            try {
                // join blocks the worker until the request completes and turns a failed request
                // into an exception; the window size sent is at least 3.
                CameraWebClient.startLiveSession(
                        job.worldId,
                        job.worldSecret,
                        job.cameraId,
                        job.pov,
                        "avc1.42E01E",
                        "video/mp4",
                        WorldCamerasConfig.liveSegmentSeconds(),
                        Math.max(3, WorldCamerasConfig.liveWindowSize())
                ).join();
            } catch (Exception error) {
                // The stream's next accepted frame after the cooldown queues the start again.
                synchronized (LOCK) {
                    StreamAccumulator stream = STREAMS.get(makeKey(job.worldId, job.cameraId, job.pov));
                    if (stream != null) {
                        stream.sessionStarted = false;
                    }
                }
                enterCooldown();
            }
        });
    }

    private static void submitSegment(SegmentJob job) {
        WORKER.execute(() -> {
            try {
                byte[] video = encodeSegment(job.frames, job.fps);
                // The segment goes out Base64-encoded with its sequence number and measured
                // duration, and the boolean argument is true only for sequence 0.
                CameraWebClient.uploadLiveSegment(
                        job.worldId,
                        job.worldSecret,
                        job.cameraId,
                        job.pov,
                        job.sequence,
                        job.durationSeconds,
                        "video/mp4",
                        job.sequence == 0,
                        Base64.getEncoder().encodeToString(video),
                        Instant.now()
                ).join();
            } catch (Exception error) {
                // A failed segment is not resubmitted; the next segment still takes the following
                // sequence number.
                enterCooldown();
            }
        });
    }

    private static void submitEnd(SessionEndJob job) {
        WORKER.execute(() -> {
            try {
                CameraWebClient.endLiveSession(job.worldId, job.worldSecret, job.cameraId, job.pov).join();
            } catch (Exception error) {
                enterCooldown();
            }
        });
    }

    private static byte[] encodeSegment(List<BufferedImage> frames, int fps) throws IOException {
        // The encoder writes to a file channel, so each segment passes through a temporary file
        // that the outer finally deletes even when encoding or reading fails.
        Path file = Files.createTempFile("minecraftcameras-live-", ".mp4");
        try {
            SeekableByteChannel channel = null;
            try {
                channel = NIOUtils.writableChannel(file.toFile());
                AWTSequenceEncoder encoder = new AWTSequenceEncoder(channel, Rational.R(Math.max(1, fps), 1));
                for (BufferedImage frame : frames) {
                    encoder.encodeImage(frame);
                }
                encoder.finish();
            } finally {
                // Closed before reading, so the finished file is complete on disk.
                NIOUtils.closeQuietly(channel);
            }
            return Files.readAllBytes(file);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static void enterCooldown() {
        // Ten seconds from the latest failure; each new failure pushes the deadline out again.
        cooldownUntilNanos = System.nanoTime() + 10_000_000_000L;
    }

    private static String normalizePov(String pov) {
        // Only "player", in any letter case, is kept; every other value, including null, becomes
        // "camera".
        return "player".equalsIgnoreCase(pov) ? "player" : "camera";
    }

    private static String makeKey(String worldId, String cameraId, String pov) {
        return worldId + ":" + cameraId + ":" + normalizePov(pov);
    }

    private static final class StreamAccumulator {
        private final String worldId;
        private final String worldSecret;
        private final String cameraId;
        private final String pov;
        private final List<BufferedImage> frames = new ArrayList<>();
        private int nextSequence;
        private boolean sessionStarted;
        private long nextAcceptedFrameNanos;
        private long segmentStartedNanos;

        private StreamAccumulator(String worldId, String worldSecret, String cameraId, String pov) {
            this.worldId = worldId;
            this.worldSecret = worldSecret;
            this.cameraId = cameraId;
            this.pov = pov;
        }

        private SegmentJob takeSegment(long now) {
            List<BufferedImage> batch = new ArrayList<>(this.frames);
            this.frames.clear();
            // Duration is the time since the segment began, at least 0.25 s: a segment started 2.1
            // s ago gives 2.1, while a reset flush 0.1 s in gives 0.25.
            double duration = Math.max(0.25D, (now - this.segmentStartedNanos) / 1_000_000_000.0D);
            this.segmentStartedNanos = now;
            // The sequence counts up once per segment of this accumulator, and the FPS sent with
            // the job is read from config at cut time.
            return new SegmentJob(
                    this.worldId,
                    this.worldSecret,
                    this.cameraId,
                    this.pov,
                    this.nextSequence++,
                    Math.max(1, WorldCamerasConfig.liveEncodingFps()),
                    duration,
                    batch
            );
        }
    }

    private record SessionStartJob(String worldId, String worldSecret, String cameraId, String pov) {
    }

    private record SessionEndJob(String worldId, String worldSecret, String cameraId, String pov) {
    }

    private record SegmentJob(
            String worldId,
            String worldSecret,
            String cameraId,
            String pov,
            int sequence,
            int fps,
            double durationSeconds,
            List<BufferedImage> frames
    ) {
    }

    private static final class StreamThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MinecraftCameras-Live");
            // A daemon thread, so queued uploads do not keep the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        }
    }
}
