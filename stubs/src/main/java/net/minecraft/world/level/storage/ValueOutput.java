/*
 * Stand-in for the game's ValueOutput: writes a block entity's values into a tag.
 */
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class ValueOutput {
    private final CompoundTag tag;

    private ValueOutput(CompoundTag tag) { this.tag = tag; }

    public static ValueOutput of(CompoundTag tag) { return new ValueOutput(tag); }

    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    public void putDouble(String key, double value) { tag.putDouble(key, value); }
}
