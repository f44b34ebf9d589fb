/*
 * Defines the stream point-of-view choices with their stored ids and parses saved strings back
 * into a mode.
 */
package com.dalnorex.worldcameras.data;

import java.util.Locale;

public enum StreamPovMode {
    CAMERA("camera"),
    PLAYER("player"),
    BOTH("both");

    private final String id;

    StreamPovMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static StreamPovMode byId(String value) {
        if (value == null) {
            return CAMERA;
        }

        // Lowercasing with Locale.ROOT keeps matching independent of the default locale, and
        // unknown values fall back to CAMERA.
        String normalized = value.toLowerCase(Locale.ROOT);
        for (StreamPovMode mode : values()) {
            if (mode.id.equals(normalized)) {
                return mode;
            }
        }

        return CAMERA;
    }
}
