/*
 * Applies camera and world-setting changes on the server and pushes them out. applyCameraSettings
 * writes a cleaned copy of a camera record back to CameraWorldData and mirrors the values into the
 * matching block entity when one is present. Both apply methods end in syncWorldState, which sends
 * state to all players and registers the world with the web client.
 */
package com.dalnorex.worldcameras.server;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.data.VisibilityMode;
import com.dalnorex.worldcameras.net.CameraWebClient;
import com.dalnorex.worldcameras.net.ModNetworking;
import com.dalnorex.worldcameras.world.CameraBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ServerCameraManager {
    private ServerCameraManager() {
    }

    /**
     * Linear scan by exact id that returns the first match, or null when nothing matches; a null
     * cameraId matches nothing.
     */
    public static CameraRecord findCamera(CameraWorldData data, String cameraId) {
        return data.cameras().stream()
                .filter(camera -> camera.cameraId().equals(cameraId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns false, with nothing changed, when the id is unknown.
     */
    public static boolean applyCameraSettings(MinecraftServer server, CameraWorldData data, String cameraId, String name, float yaw, float pitch, float fov, boolean enabled) {
        CameraRecord record = findCamera(data, cameraId);
        if (record == null) {
            return false;
        }

        // A null or blank name keeps the stored one, and other names are trimmed. Pitch is clamped
        // to [-90, 90] and fov to [30, 110], so an fov of 150 is stored as 110. Position and
        // dimension never change here.
        CameraRecord updated = new CameraRecord(
                record.cameraId(),
                name == null || name.isBlank() ? record.name() : name.trim(),
                record.dimension(),
                record.x(),
                record.y(),
                record.z(),
                yaw,
                Math.max(-90.0F, Math.min(90.0F, pitch)),
                Math.max(30.0F, Math.min(110.0F, fov)),
                enabled
        );

        data.upsertCamera(updated);

        // If the dimension can't be resolved, or no camera block entity sits at the position, only
        // the stored record changes.
        ServerLevel level = level(server, record.dimension());
        if (level != null) {
            BlockEntity blockEntity = level.getBlockEntity(new BlockPos(record.x(), record.y(), record.z()));
            if (blockEntity instanceof CameraBlockEntity cameraBlockEntity) {
                // The block entity clamps the same way itself, and syncToWorldData then upserts a
                // record built from its own fields.
                cameraBlockEntity.applySettings(name, yaw, pitch, fov, enabled);
                cameraBlockEntity.syncToWorldData(level);
            }
        }

        syncWorldState(data);
        return true;
    }

    public static void applyWorldSettings(CameraWorldData data, boolean streamingEnabled, StreamPovMode povMode, VisibilityMode visibility) {
        data.setStreamingEnabled(streamingEnabled);
        data.setStreamPovMode(povMode);
        data.setVisibility(visibility);
        syncWorldState(data);
    }

    public static void syncWorldState(CameraWorldData data) {
        ModNetworking.sendStateToAll(data);
        CameraWebClient.registerWorld(data);
    }

    /**
     * Returns null for a malformed dimension string or for one the server has no level for.
     */
    public static ServerLevel level(MinecraftServer server, String dimension) {
        ResourceLocation location = ResourceLocation.tryParse(dimension);
        if (location == null) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, location);
        return server.getLevel(key);
    }
}
