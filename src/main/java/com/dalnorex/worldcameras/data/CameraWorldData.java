/*
 * Persists one world's camera registry, share codes and streaming settings as saved data held by
 * the overworld. The get method either loads the stored instance or creates one with a freshly
 * generated world id and secret, and load and save convert between the fields and NBT using
 * matching keys. Each mutator calls setDirty so that its change is written on the next save, and
 * the removal methods do this only when something was actually removed. Cameras are replaced as
 * whole records rather than edited, and they are keyed by camera id in insertion order.
 */
package com.dalnorex.worldcameras.data;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class CameraWorldData extends SavedData {
    private static final String DATA_NAME = "minecraftcameras";
    /**
     * One shared secure generator serves both the world secrets and the share codes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, CameraRecord> cameras = new LinkedHashMap<>();
    /**
     * Maps each share code id to its code string, and keeps insertion order so that saves list
     * codes in the order they were created.
     */
    private final Map<String, String> shareCodes = new LinkedHashMap<>();

    /**
     * These initial values are the defaults for a new world, and load also keeps them whenever a
     * key is missing from the tag.
     */
    private String worldId = "mc-" + UUID.randomUUID();
    private String worldName = "Minecraft World";
    private String worldSecret = randomSecret();
    private VisibilityMode visibility = VisibilityMode.PRIVATE;
    private StreamPovMode streamPovMode = StreamPovMode.CAMERA;
    private boolean streamingEnabled;

    /**
     * The data lives in the overworld's data storage under DATA_NAME, so every dimension of the
     * server shares this one instance.
     */
    public static CameraWorldData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(CameraWorldData::new, CameraWorldData::load, null),
            DATA_NAME
        );
    }

    public static CameraWorldData load(CompoundTag tag) {
        // Starting from a fresh instance means that a missing WorldId, WorldName or WorldSecret
        // keeps its newly generated value.
        CameraWorldData data = new CameraWorldData();
        data.worldId = tag.contains("WorldId") ? tag.getString("WorldId") : data.worldId;
        data.worldName = tag.contains("WorldName") ? tag.getString("WorldName") : data.worldName;
        data.worldSecret = tag.contains("WorldSecret") ? tag.getString("WorldSecret") : data.worldSecret;
        // Absent keys read as empty strings, which byId maps to PRIVATE and CAMERA, and a missing
        // StreamingEnabled reads as false.
        data.visibility = VisibilityMode.byId(tag.getString("Visibility"));
        data.streamPovMode = StreamPovMode.byId(tag.getString("StreamPovMode"));
        data.streamingEnabled = tag.getBoolean("StreamingEnabled");

        ListTag cameraTags = tag.getList("Cameras", Tag.TAG_COMPOUND);
        for (int i = 0; i < cameraTags.size(); i++) {
            CameraRecord record = CameraRecord.load(cameraTags.getCompound(i));
            // Records with a blank id are dropped, and a repeated id keeps the later record in the
            // position of the first one.
            if (!record.cameraId().isBlank()) {
                data.cameras.put(record.cameraId(), record);
            }
        }

        ListTag shareTags = tag.getList("ShareCodes", Tag.TAG_COMPOUND);
        for (int i = 0; i < shareTags.size(); i++) {
            CompoundTag shareTag = shareTags.getCompound(i);
            // When a CodeId is repeated, only the last code listed for it is kept.
            data.shareCodes.put(shareTag.getString("CodeId"), shareTag.getString("Code"));
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        tag.putString("WorldId", worldId);
        tag.putString("WorldName", worldName);
        tag.putString("WorldSecret", worldSecret);
        tag.putString("Visibility", visibility.id());
        tag.putString("StreamPovMode", streamPovMode.id());
        tag.putBoolean("StreamingEnabled", streamingEnabled);

        ListTag cameraTags = new ListTag();
        for (CameraRecord record : cameras.values()) {
            cameraTags.add(record.save());
        }
        tag.put("Cameras", cameraTags);

        ListTag shareTags = new ListTag();
        for (Map.Entry<String, String> entry : shareCodes.entrySet()) {
            CompoundTag shareTag = new CompoundTag();
            shareTag.putString("CodeId", entry.getKey());
            shareTag.putString("Code", entry.getValue());
            shareTags.add(shareTag);
        }
        tag.put("ShareCodes", shareTags);

        return tag;
    }

    public String worldId() {
        return worldId;
    }

    public String worldName() {
        return worldName;
    }

    public String worldSecret() {
        return worldSecret;
    }

    public VisibilityMode visibility() {
        return visibility;
    }

    public void setVisibility(VisibilityMode visibility) {
        this.visibility = visibility;
        setDirty();
    }

    public boolean streamingEnabled() {
        return streamingEnabled;
    }

    public StreamPovMode streamPovMode() {
        return streamPovMode;
    }

    public void setStreamPovMode(StreamPovMode streamPovMode) {
        this.streamPovMode = streamPovMode;
        setDirty();
    }

    public void setStreamingEnabled(boolean streamingEnabled) {
        this.streamingEnabled = streamingEnabled;
        setDirty();
    }

    /**
     * Returns a read-only live view of the values, so it reflects later changes but callers cannot
     * add or remove cameras through it.
     */
    public Collection<CameraRecord> cameras() {
        return Collections.unmodifiableCollection(cameras.values());
    }

    public void upsertCamera(CameraRecord record) {
        // Inserts or replaces a record by camera id, and a replaced camera keeps its original
        // position in iteration and save order.
        cameras.put(record.cameraId(), record);
        setDirty();
    }

    public boolean removeCamera(String cameraId) {
        boolean removed = cameras.remove(cameraId) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public boolean removeCameraAt(String dimension, int x, int y, int z) {
        // Finds the first camera, in insertion order, at the exact block position in the given
        // dimension, and an empty string marks no match.
        String cameraId = cameras.values()
            .stream()
            .filter(camera -> camera.dimension().equals(dimension) && camera.x() == x && camera.y() == y && camera.z() == z)
            .map(CameraRecord::cameraId)
            .findFirst()
            .orElse("");

        // The blank check short-circuits, so a failed lookup returns false without touching the
        // map or marking the data dirty.
        return !cameraId.isBlank() && removeCamera(cameraId);
    }

    public boolean renameCamera(String cameraId, String name) {
        CameraRecord existing = cameras.get(cameraId);
        if (existing == null) {
            return false;
        }

        // Rebuilds the record with only the name changed, because cameras are replaced rather than
        // mutated.
        cameras.put(cameraId, new CameraRecord(
            existing.cameraId(),
            name,
            existing.dimension(),
            existing.x(),
            existing.y(),
            existing.z(),
            existing.yaw(),
            existing.pitch(),
            existing.fov(),
            existing.enabled()
        ));
        setDirty();
        return true;
    }

    public boolean setCameraView(String cameraId, float yaw, float pitch) {
        CameraRecord existing = cameras.get(cameraId);
        if (existing == null) {
            return false;
        }

        // The camera is looked up first only to carry its current fov into the four-argument
        // overload.
        return setCameraView(cameraId, yaw, pitch, existing.fov());
    }

    public boolean setCameraView(String cameraId, float yaw, float pitch, float fov) {
        CameraRecord existing = cameras.get(cameraId);
        if (existing == null) {
            return false;
        }

        // Yaw is stored as given, while pitch is clamped to between -90 and 90 and fov to between
        // 30 and 110; for example, pitch 120 and fov 10 become 90 and 30.
        cameras.put(cameraId, new CameraRecord(
            existing.cameraId(),
            existing.name(),
            existing.dimension(),
            existing.x(),
            existing.y(),
            existing.z(),
            yaw,
            Math.max(-90.0F, Math.min(90.0F, pitch)),
            Math.max(30.0F, Math.min(110.0F, fov)),
            existing.enabled()
        ));
        setDirty();
        return true;
    }

    public String createShareCode() {
        String codeId = UUID.randomUUID().toString();
        // Joins two random unsigned longs written in base 36 without padding, each up to 13
        // characters, so the length of the code varies.
        String code = "wc-" + Long.toUnsignedString(RANDOM.nextLong(), 36) + Long.toUnsignedString(RANDOM.nextLong(), 36);
        // A separate UUID serves as the map key for the code, but only the code string is returned
        // to the caller.
        rememberShareCode(codeId, code);
        return code;
    }

    public void rememberShareCode(String codeId, String code) {
        shareCodes.put(codeId, code);
        setDirty();
    }

    /**
     * Revokes a code by its code id, not by the code string, and an unknown id returns false
     * without marking the data dirty.
     */
    public boolean revokeShareCode(String codeId) {
        boolean removed = shareCodes.remove(codeId) != null;
        if (removed) {
            setDirty();
        }

        return removed;
    }

    public List<String> shareCodes() {
        // Copies only the code strings, so callers never see the code ids and cannot change the
        // stored codes through the list.
        return new ArrayList<>(shareCodes.values());
    }

    private static String randomSecret() {
        // Formats 24 random bytes as two lowercase hex digits each, giving a 48-character secret;
        // %02x prints a negative byte as its unsigned value, so -1 becomes ff.
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format("%02x", value));
        }

        return builder.toString();
    }
}
