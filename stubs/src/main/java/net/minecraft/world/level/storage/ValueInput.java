/*
 * Stand-in for the game's ValueInput: reads a block entity's values from a tag.
 */
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    private ValueInput(CompoundTag tag) { this.tag = tag; }

    public static ValueInput of(CompoundTag tag) { return new ValueInput(tag); }

    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBoolean(key).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return tag.getDouble(key).orElse(fallback); }
}
