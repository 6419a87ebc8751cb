/*
 * Stand-in for the game's CompoundTag: named values, the form block entities are saved and sent in.
 */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }

    public Optional<Boolean> getBoolean(String key) { return get(key, Boolean.class); }
    public Optional<Double> getDouble(String key) { return get(key, Double.class); }

    /**
     * A key holding the other type gives empty here, unlike the game, which converts between
     * numeric tags.
     */
    private <T> Optional<T> get(String key, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? Optional.of(type.cast(value)) : Optional.empty();
    }

    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> keySet() { return values.keySet(); }

    @Override public String toString() { return values.toString(); }
}
