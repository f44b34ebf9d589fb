/*
 * Opens a new camera settings screen, replacing whatever screen is currently shown.
 */
package com.dalnorex.worldcameras.client;

import net.minecraft.client.Minecraft;

public final class ClientOpeners {
    private ClientOpeners() {
    }

    public static void openCameraSettingsScreen() {
        Minecraft.getInstance().setScreen(new CameraSettingsScreen());
    }
}
