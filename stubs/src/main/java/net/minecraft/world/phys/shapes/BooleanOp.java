/*
 * Stand-in for the game's BooleanOp: how Shapes.join combines two shapes.
 */
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    /** Keeps only the space that both shapes fill. */
    AND
}
