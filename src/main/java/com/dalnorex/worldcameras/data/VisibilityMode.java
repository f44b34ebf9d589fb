/*
 * Defines the world visibility choices with their stored ids and parses saved strings back into a
 * mode.
 */
package com.dalnorex.worldcameras.data;

import java.util.Locale;

public enum VisibilityMode {
    PUBLIC("public"),
    PRIVATE("private"),
    ALLOWED("allowed");

    private final String id;

    VisibilityMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static VisibilityMode byId(String value) {
        if (value == null) {
            return PRIVATE;
        }

        // Lowercasing with Locale.ROOT keeps matching independent of the default locale, and
        // unknown or empty values fall back to PRIVATE.
        String normalized = value.toLowerCase(Locale.ROOT);
        for (VisibilityMode mode : values()) {
            if (mode.id.equals(normalized)) {
                return mode;
            }
        }

        return PRIVATE;
    }
}
