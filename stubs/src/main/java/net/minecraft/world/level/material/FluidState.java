/*
 * Stand-in for the game's FluidState: the fluid in a cell.
 */
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }

    /** The block that holds this fluid alone: air for no fluid. */
    public BlockState createLegacyBlock() { return type.legacyBlock().defaultBlockState(); }
}
