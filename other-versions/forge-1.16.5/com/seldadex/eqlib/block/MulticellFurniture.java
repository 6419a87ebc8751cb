/*
 * Declares the shape hooks that a multicell furniture block supplies, with the collision shape
 * defaulting to the general one.
 */
package com.seldadex.eqlib.block;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.world.IBlockReader;

/** Marker and shape contract for furniture that occupies more than one block cell. */
public interface MulticellFurniture {
    VoxelShape getFurnitureShape(BlockState state, IBlockReader level, BlockPos pos, ISelectionContext context);

    /**
     * Implementers only need to override this when the solid footprint differs from the general
     * shape.
     */
    default VoxelShape getFurnitureCollisionShape(BlockState state, IBlockReader level, BlockPos pos, ISelectionContext context) {
        return getFurnitureShape(state, level, pos, context);
    }
}
