package com.dalnorex.worldcameras.data;

import net.minecraft.nbt.CompoundTag;

/**
 * One camera as the world data, the network and the website know it; replaced, never mutated.
 */
public record CameraRecord(
        String cameraId,
        String name,
        String dimension,
        int x,
        int y,
        int z,
        float yaw,
        float pitch,
        float fov,
        boolean enabled
) {
    /**
     * A tag without "CameraId" loads with a blank id, which CameraWorldData.load drops.
     */
    public static CameraRecord load(CompoundTag tag) {
        // Missing keys read back as 0, an empty string or false, so an old tag without Fov loads a
        // field of view of zero here.
        return new CameraRecord(
                tag.getString("CameraId"),
                tag.getString("Name"),
                tag.getString("Dimension"),
                tag.getInt("X"),
                tag.getInt("Y"),
                tag.getInt("Z"),
                tag.getFloat("Yaw"),
                tag.getFloat("Pitch"),
                tag.getFloat("Fov"),
                tag.getBoolean("Enabled")
        );
    }

    /**
     * Keys must match load exactly; a key renamed on one side only reads back as its zero default.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("CameraId", cameraId);
        tag.putString("Name", name);
        tag.putString("Dimension", dimension);
        tag.putInt("X", x);
        tag.putInt("Y", y);
        tag.putInt("Z", z);
        tag.putFloat("Yaw", yaw);
        tag.putFloat("Pitch", pitch);
        tag.putFloat("Fov", fov);
        tag.putBoolean("Enabled", enabled);
        return tag;
    }
}
