// Stand-in for Minecraft's CompoundTag: named values; a missing or mistyped key reads as "", 0, false or an empty list.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public boolean contains(String key) {
        return this.tags.containsKey(key);
    }

    public void put(String key, Tag value) {
        this.tags.put(key, value);
    }

    public void putString(String key, String value) {
        this.tags.put(key, value);
    }

    public void putInt(String key, int value) {
        this.tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        this.tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.tags.put(key, value);
    }

    public String getString(String key) {
        return this.tags.get(key) instanceof String value ? value : "";
    }

    /**
     * Only an int is read here; the game converts any stored number, a float too.
     */
    public int getInt(String key) {
        return this.tags.get(key) instanceof Integer value ? value : 0;
    }

    public float getFloat(String key) {
        return this.tags.get(key) instanceof Float value ? value : 0.0F;
    }

    public boolean getBoolean(String key) {
        return this.tags.get(key) instanceof Boolean value && value;
    }

    /**
     * A list whose elements are of another type reads as empty, as in the game.
     */
    public ListTag getList(String key, int type) {
        if (this.tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type)) {
            return list;
        }
        return new ListTag();
    }
}
