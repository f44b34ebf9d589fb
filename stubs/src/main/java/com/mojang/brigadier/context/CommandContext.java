// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of a command.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return this.source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = this.arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Wrong type throws ClassCastException; Brigadier throws IllegalArgumentException.
        return clazz.cast(value);
    }

    /**
     * Stand-in: records an argument as its node parses it.
     */
    public void putArgument(String name, Object value) {
        this.arguments.put(name, value);
    }
}
