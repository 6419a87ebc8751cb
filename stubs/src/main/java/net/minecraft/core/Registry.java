/*
 * Stand-in for the game's Registry: values stored under identifiers, both ways.
 */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byKey = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    /**
     * Registration never closes here, unlike the game's registries, which freeze after startup.
     */
    public static <T, V extends T> V register(Registry<T> registry, Identifier id, V value) {
        if (registry.byKey.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        registry.byKey.put(id, value);
        registry.keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return keys.get(value); }
}
