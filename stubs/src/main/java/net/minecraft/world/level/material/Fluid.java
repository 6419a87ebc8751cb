/*
 * Stand-in for the game's Fluid: a kind of fluid, its source state and the block that holds it.
 */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;

public class Fluid {
    private final FluidState state = new FluidState(this);
    private final Supplier<Block> legacyBlock;
    private final int tickDelay;

    Fluid(Supplier<Block> legacyBlock, int tickDelay) {
        this.legacyBlock = legacyBlock;
        this.tickDelay = tickDelay;
    }

    public FluidState defaultFluidState() { return state; }

    /** Only still sources exist in the stand-in, falling or not. */
    public FluidState getSource(boolean falling) { return state; }

    public int getTickDelay(LevelReader level) { return tickDelay; }

    Block legacyBlock() { return legacyBlock.get(); }
}
