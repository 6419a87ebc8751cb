/*
 * Stand-in for the game's Rotation: quarter turns about the vertical axis, clockwise seen from above.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        // The constants are in clockwise order, so the ordinal counts the quarter turns.
        for (int turn = 0; turn < ordinal(); turn++) direction = direction.getClockWise();
        return direction;
    }
}
