// Stand-in for Forge's ForgeConfigSpec: values under dotted paths, read from a TOML file with night-config; a missing file or key keeps the default, a number is clamped to its range.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Host: sets every value from the file.
     */
    public void load(Path file) {
        if (!Files.exists(file)) {
            return;
        }
        Config config = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> value : this.values) {
            value.load(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            this.path.add(name);
            return this;
        }

        public Builder pop() {
            // Popping an empty path throws IndexOutOfBoundsException from the list here; Forge
            // checks the count first and throws IllegalArgumentException.
            this.path.remove(this.path.size() - 1);
            return this;
        }

        /**
         * The stand-in writes no config file, so comments are not kept.
         */
        public Builder comment(String comment) {
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return this.add(new ConfigValue<>(this.path(name), defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return this.add(new BooleanValue(this.path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return this.add(new IntValue(this.path(name), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(this.values));
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(this.path);
            full.add(name);
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Before load this gives the default; Forge throws IllegalStateException when a value
            // is read before its config is loaded.
            return this.value;
        }

        public void set(T value) {
            this.value = value;
        }

        /**
         * A value of another type than the default is replaced by the default.
         */
        @SuppressWarnings("unchecked")
        void load(Object raw) {
            this.value = this.defaultValue.getClass().isInstance(raw) ? (T) raw : this.defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        void load(Object raw) {
            super.load(raw instanceof Number number ? Math.max(this.min, Math.min(this.max, number.intValue())) : raw);
        }
    }
}
