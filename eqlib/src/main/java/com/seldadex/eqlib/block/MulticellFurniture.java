/*
 * Marks a block as spanning several cells, and gives its whole outline shape measured from its own
 * position. Collision reuses that outline unless overridden.
 */
package com.seldadex.eqlib.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface MulticellFurniture {
   VoxelShape getFurnitureShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context);

   /**
    * Override this when collision must differ from the outline, for example a seat you can walk
    * through.
    */
   default VoxelShape getFurnitureCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return this.getFurnitureShape(state, level, pos, context);
   }
}
