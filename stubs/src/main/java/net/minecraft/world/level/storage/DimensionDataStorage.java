// Stand-in for Minecraft's DimensionDataStorage: SavedData by name, loaded from and saved to <name>.dat (Java serialization of the tag).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = this.cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        Path file = this.dataFolder.resolve(name + ".dat");
        T data;
        if (Files.exists(file)) {
            try (ObjectInputStream input = new ObjectInputStream(Files.newInputStream(file))) {
                data = factory.deserializer().apply((CompoundTag) input.readObject());
            } catch (IOException | ClassNotFoundException error) {
                // An unreadable file throws here; the game logs the error and starts from fresh
                // data instead.
                throw new IllegalStateException("Could not read " + file, error);
            }
        } else {
            data = factory.constructor().get();
        }
        this.cache.put(name, data);
        return data;
    }

    /**
     * Writes the data marked dirty, as the game does when the server stops.
     */
    public void save() {
        this.cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            try {
                Files.createDirectories(this.dataFolder);
                try (ObjectOutputStream output = new ObjectOutputStream(Files.newOutputStream(this.dataFolder.resolve(name + ".dat")))) {
                    output.writeObject(data.save(new CompoundTag()));
                }
            } catch (IOException error) {
                // A failed write throws and leaves the remaining dirty data unsaved; the game logs
                // the error and goes on.
                throw new UncheckedIOException(error);
            }
            data.setDirty(false);
        });
    }
}
