/*
 * Holds one camera's state on its placed block and mirrors it into CameraWorldData. Placement sets
 * the initial yaw and name, and applyView and applySettings change the view with pitch and fov
 * clamped. toRecord and syncToWorldData copy the fields into the world-wide record. The same
 * fields are written to NBT for saving and for client update tags.
 */
package com.dalnorex.worldcameras.world;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.registry.ModBlockEntities;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CameraBlockEntity extends BlockEntity {
    /**
     * Each instance gets a fresh random id; load replaces it when the saved tag has one, so saved
     * cameras keep their id.
     */
    private String cameraId = shortCameraId();
    private String cameraName = "Camera";
    private float yaw;
    private float pitch;
    private float fov = 70.0F;
    private boolean enabled = true;

    public CameraBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CAMERA.get(), pos, state);
    }

    /**
     * Pitch resets to level, and the name stays "Camera" when there is no placer.
     */
    public void initializeFromPlacement(LivingEntity placer, Direction facing) {
        this.yaw = facing.toYRot();
        this.pitch = 0.0F;
        if (placer != null) {
            this.cameraName = placer.getName().getString() + "'s Camera";
        }
        this.setChanged();
    }

    public String cameraId() {
        return cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
        this.setChanged();
    }

    /**
     * Unlike applySettings, this leaves the name and enabled flag untouched.
     */
    public void applyView(float yaw, float pitch, float fov) {
        this.yaw = yaw;
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
        this.fov = Math.max(30.0F, Math.min(110.0F, fov));
        this.setChanged();
    }

    /**
     * A null or blank name keeps the current one. The world record only changes when
     * syncToWorldData runs, as ServerCameraManager does next.
     */
    public void applySettings(String name, float yaw, float pitch, float fov, boolean enabled) {
        if (name != null && !name.isBlank()) {
            this.cameraName = name.trim();
        }
        this.yaw = yaw;
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
        this.fov = Math.max(30.0F, Math.min(110.0F, fov));
        this.enabled = enabled;
        this.setChanged();
    }

    public CameraRecord toRecord() {
        // A block entity not yet placed in a level reports the overworld.
        String dimension = level == null ? "minecraft:overworld" : level.dimension().location().toString();
        return new CameraRecord(
                cameraId,
                cameraName,
                dimension,
                worldPosition.getX(),
                worldPosition.getY(),
                worldPosition.getZ(),
                yaw,
                pitch,
                fov,
                enabled
        );
    }

    /**
     * Passes upsertCamera a fresh record built from the current fields.
     */
    public void syncToWorldData(ServerLevel level) {
        CameraWorldData data = CameraWorldData.get(level.getServer());
        data.upsertCamera(toRecord());
    }

    public Component describe() {
        return Component.literal("Camera " + cameraName + " [" + cameraId + "] yaw=" + yaw + " pitch=" + pitch + " fov=" + fov);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putString("CameraId", cameraId);
        tag.putString("CameraName", cameraName);
        tag.putFloat("Yaw", yaw);
        tag.putFloat("Pitch", pitch);
        tag.putFloat("Fov", fov);
        tag.putBoolean("Enabled", enabled);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("CameraId")) {
            this.cameraId = tag.getString("CameraId");
        }
        if (tag.contains("CameraName")) {
            this.cameraName = tag.getString("CameraName");
        }
        this.yaw = tag.getFloat("Yaw");
        this.pitch = tag.getFloat("Pitch");
        // Missing Yaw and Pitch read as 0, a missing Fov falls back to 70 and a missing Enabled to
        // true, matching the field defaults.
        this.fov = tag.contains("Fov") ? tag.getFloat("Fov") : 70.0F;
        this.enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
    }

    @Override
    public CompoundTag getUpdateTag() {
        CompoundTag tag = super.getUpdateTag();
        // Puts every camera field into the update tag, so clients receive them with the chunk.
        saveAdditional(tag);
        return tag;
    }

    private static String shortCameraId() {
        // Six base-36 digits, zero-padded on the left
        long value = ThreadLocalRandom.current().nextLong(36L * 36L * 36L * 36L * 36L * 36L);
        String id = Long.toString(value, 36);
        // Example: value 35 gives "z", the padding takes "00000" and the id is "cam-00000z"; the
        // largest value gives six digits and no padding.
        return "cam-" + "000000".substring(id.length()) + id;
    }
}
