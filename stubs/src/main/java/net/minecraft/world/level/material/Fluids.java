/*
 * Stand-in for the game's Fluids: no fluid and water.
 */
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Blocks.AIR, 0);
    public static final Fluid WATER = new Fluid(() -> Blocks.WATER, 5);

    private Fluids() {}
}
