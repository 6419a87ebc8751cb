/*
 * Stand-in for the game's PalettedContainer: 16x16x16 values stored as indices into a palette of
 * every value ever set, so maybeHas can answer from the palette alone.
 */
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final List<T> palette = new ArrayList<>();
    private final short[] indices = new short[4096];

    public PalettedContainer(T initial) { palette.add(initial); }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }

    public T get(int x, int y, int z) { return palette.get(indices[index(x, y, z)]); }

    public T getAndSet(int x, int y, int z, T value) {
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        T old = get(x, y, z);
        indices[index(x, y, z)] = (short) id;
        return old;
    }

    /** True when some value ever stored matches; it may since have been replaced. */
    public boolean maybeHas(Predicate<T> predicate) {
        for (T value : palette) if (predicate.test(value)) return true;
        return false;
    }
}
