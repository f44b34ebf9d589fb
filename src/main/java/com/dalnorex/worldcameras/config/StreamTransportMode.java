/*
 * Maps config transport strings to upload modes by matching each id without regard to case.
 */
package com.dalnorex.worldcameras.config;

public enum StreamTransportMode {
    FRAMES("frames"),
    HLS("hls");

    private final String id;

    StreamTransportMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static StreamTransportMode byId(String id) {
        for (StreamTransportMode mode : values()) {
            if (mode.id.equalsIgnoreCase(id)) {
                return mode;
            }
        }

        // Null, blank or unrecognized ids, such as a mistyped config value, fall back to FRAMES.
        return FRAMES;
    }
}
