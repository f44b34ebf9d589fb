/*
 * Builds the common Forge config spec for the mod and exposes typed accessors over its values. The
 * static block defines each value, with its default and allowed range, inside one website section
 * and then builds COMMON_SPEC from them. The accessors turn raw strings into usable values: the
 * site URL gets a fallback and loses trailing slashes, and the transport string becomes an enum
 * with a default.
 */
package com.dalnorex.worldcameras.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class WorldCamerasConfig {
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> WEBSITE_URL;
    public static final ForgeConfigSpec.IntValue TARGET_FPS;
    public static final ForgeConfigSpec.IntValue JPEG_QUALITY;
    public static final ForgeConfigSpec.IntValue MAX_UPLOAD_WIDTH;
    public static final ForgeConfigSpec.BooleanValue AUTO_STREAM_ON_CLIENTS;
    public static final ForgeConfigSpec.ConfigValue<String> STREAM_TRANSPORT;
    public static final ForgeConfigSpec.IntValue LIVE_SEGMENT_SECONDS;
    public static final ForgeConfigSpec.IntValue LIVE_ENCODING_FPS;
    public static final ForgeConfigSpec.IntValue LIVE_WINDOW_SIZE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Every value sits under this one section, so in the config file each key is grouped under
        // website.
        builder.push("website");
        WEBSITE_URL = builder
            .comment("Base URL for the Node.js camera website/API. Do not include a trailing slash.")
            .define("websiteUrl", "https://stream-portal.example/");
        TARGET_FPS = builder
            .comment("Best-effort target upload FPS. High values are experimental and can be expensive.")
            .defineInRange("targetFps", 90, 1, 120);
        JPEG_QUALITY = builder
            .comment("JPEG quality from 1-100 for uploaded frames.")
            .defineInRange("jpegQuality", 62, 1, 100);
        MAX_UPLOAD_WIDTH = builder
            .comment("Uploaded frames are downscaled to this width when the game window is larger. Set 0 to disable downscaling.")
            .defineInRange("maxUploadWidth", 960, 0, 3840);
        AUTO_STREAM_ON_CLIENTS = builder
            .comment("When true, modded clients that receive server stream state upload real framebuffer frames automatically.")
            .define("autoStreamOnClients", true);
        // This is stored as free text rather than as an enum, and streamTransportMode converts it,
        // treating any unknown text as frames.
        STREAM_TRANSPORT = builder
            .comment("Upload transport: frames for JPEG snapshots, hls for experimental continuous MP4 segment upload.")
            .define("streamTransport", "frames");
        LIVE_SEGMENT_SECONDS = builder
            .comment("Experimental live mode: seconds of video to pack into each uploaded MP4 segment.")
            .defineInRange("liveSegmentSeconds", 1, 1, 4);
        LIVE_ENCODING_FPS = builder
            .comment("Experimental live mode: frame rate used for encoded MP4 segments.")
            .defineInRange("liveEncodingFps", 12, 1, 30);
        // The website keeps this many recent segments, so 5 segments of 1 second each cover about
        // five seconds of playback.
        LIVE_WINDOW_SIZE = builder
            .comment("Experimental live mode: number of recent live segments the website keeps in its playlist window.")
            .defineInRange("liveWindowSize", 5, 3, 20);
        builder.pop();

        COMMON_SPEC = builder.build();
    }

    private WorldCamerasConfig() {
    }

    public static String websiteUrl() {
        String configured = WEBSITE_URL.get();
        // Unset or still pointing at the local development server: use the hosted site.
        if (configured == null || configured.isBlank() || configured.equals("http://localhost:3000")) {
            // The fallback has no trailing slash, which matches the normalized form that
            // configured values get below.
            return "https://stream-portal.example";
        }

        // Strips any run of trailing slashes so callers can append paths that begin with one; for
        // example, base/// becomes base.
        return configured.replaceAll("/+$", "");
    }

    public static StreamTransportMode streamTransportMode() {
        // Matching ignores case, so HLS also selects hls, and any unrecognized text selects
        // FRAMES.
        return StreamTransportMode.byId(STREAM_TRANSPORT.get());
    }

    /**
     * The live-mode accessors return values bounded by their defined ranges; for example, segment
     * seconds always fall between 1 and 4.
     */
    public static int liveSegmentSeconds() {
        return LIVE_SEGMENT_SECONDS.get();
    }

    public static int liveEncodingFps() {
        return LIVE_ENCODING_FPS.get();
    }

    public static int liveWindowSize() {
        return LIVE_WINDOW_SIZE.get();
    }
}
