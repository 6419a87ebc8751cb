/*
 * Works out which neighbouring cells a furniture block's full shape reaches into, and keeps
 * invisible part blocks in those cells in step with the owning block. The cells come from
 * offsets(), which slices the owner's full shape into unit cells with localShape(). placement()
 * vetoes a placement whose cells are blocked. placeParts() and removeParts() fill and clear the
 * cells once the owner is placed or removed. Part blocks call validPart(), partShape(),
 * partRemoved() and destroyParents() to check their owner and to bring it down. A cell may be
 * shared with compatible furniture directly above or below the owner, so shapes and destruction
 * also take in those two neighbours.
 */
package com.seldadex.eqlib.block;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.placement.PrecisePlacement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FurnitureFootprint {
   /**
    * Uses whichever of the two constant names the PushReaction enum defines. valueOf throws
    * IllegalArgumentException for a missing name, and that triggers the second lookup.
    */
   public static final PushReaction IMMOVABLE = immovableReaction();

   private FurnitureFootprint() {
   }

   private static PushReaction immovableReaction() {
      try {
         return PushReaction.valueOf("BLOCK");
      } catch (IllegalArgumentException renamed) {
         return PushReaction.valueOf("IMMOVEABLE");
      }
   }

   public static VoxelShape fullShape(BlockState state, BlockGetter level, BlockPos pos) {
      return PrecisePlacement.fullShape(state, level, pos, false);
   }

   /**
    * Shifts the full shape so that the cell at the given offset lands on the unit cube, then clips
    * it to that cube. The result is the slice inside that cell, in the cell's own coordinates.
    * Example: a shape spanning x 0..2 at offset (1,0,0) moves to x -1..1 and clips to x 0..1.
    */
   public static VoxelShape localShape(VoxelShape full, BlockPos offset) {
      return Shapes.join(
         full.move(-offset.getX(), -offset.getY(), -offset.getZ()),
         Shapes.block(),
         BooleanOp.AND
      );
   }

   public static List<BlockPos> offsets(VoxelShape full) {
      List<BlockPos> result = new ArrayList<>();
      // The early return is needed because bounds() is not defined for an empty shape.
      if (full.isEmpty()) {
         return result;
      } else {
         AABB bounds = full.bounds();

         // Floor and ceil cover every cell the bounds touch. Example: minX -0.5 and maxX 1.5 give
         // x = -1, 0, 1.
         for (int x = (int)Math.floor(bounds.minX); x < Math.ceil(bounds.maxX); x++) {
            for (int y = (int)Math.floor(bounds.minY); y < Math.ceil(bounds.maxY); y++) {
               for (int z = (int)Math.floor(bounds.minZ); z < Math.ceil(bounds.maxZ); z++) {
                  BlockPos offset = new BlockPos(x, y, z);
                  // The origin is the owner's own cell. Cells inside the bounding box that the
                  // shape does not enter, such as the hollow corner of an L shape, are skipped.
                  if (!offset.equals(BlockPos.ZERO) && !localShape(full, offset).isEmpty()) {
                     result.add(offset);
                  }
               }
            }
         }

         return result;
      }
   }

   /**
    * A null return refuses the placement. The check is skipped while precise placement is
    * planning, and for blocks that are not multicell furniture.
    */
   public static BlockState placement(BlockState state, BlockPlaceContext context) {
      if (!PrecisePlacement.isPlanning() && state.getBlock() instanceof MulticellFurniture) {
         Level level = context.getLevel();
         BlockPos parent = context.getClickedPos();

         for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos cell = parent.offset(offset);
            if (!level.isOutsideBuildHeight(cell) && level.getWorldBorder().isWithinBounds(cell)) {
               BlockState existing = level.getBlockState(cell);
               // For an existing part, compatibility is tested against the part's owner rather
               // than the part itself. A compatible cell is treated as shared and left as it is.
               if (existing.getBlock() instanceof FurniturePartBlock) {
                  BlockPos owner = FurniturePartBlock.parentPos(existing, cell);
                  if (compatible(state, parent, level.getBlockState(owner), owner)) {
                     continue;
                  }
               } else if (compatible(state, parent, existing, cell)) {
                  continue;
               }

               // Any other cell must be replaceable. A cell outside the build height or the world
               // border always blocks placement.
               if (!existing.canBeReplaced()) {
                  return null;
               }
            } else {
               return null;
            }
         }

         return state;
      } else {
         return state;
      }
   }

   public static boolean compatible(BlockState a, BlockPos aPos, BlockState b, BlockPos bPos) {
      return FurnitureApi.compatible(a, aPos, b, bPos);
   }

   public static void placeParts(Level level, BlockPos parent, BlockState state) {
      if (state.getBlock() instanceof MulticellFurniture || PrecisePlacement.active(level, parent)) {
         for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos cell = parent.offset(offset);
            BlockState existing = level.getBlockState(cell);
            // Cells that are not replaceable are left alone. These are the shared cells that
            // placement() accepted through compatibility. Flag 3 notifies neighbours and sends the
            // change to clients.
            if (existing.canBeReplaced()) {
               level.setBlock(
                  cell,
                  FurniturePartBlock.forOffset(offset, existing, state.getBlock()),
                  3
               );
            }
         }
      }
   }

   public static void removeParts(Level level, BlockPos parent, BlockState state) {
      if (state.getBlock() instanceof MulticellFurniture || PrecisePlacement.active(level, parent)) {
         SeatBlock.removeSeats(level, parent);

         for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos cell = parent.offset(offset);
            BlockState existing = level.getBlockState(cell);
            // Only clears parts that point back to this parent, so a shared cell owned by other
            // furniture survives. A waterlogged part turns back into water rather than air.
            if (existing.getBlock() instanceof FurniturePartBlock && FurniturePartBlock.parentPos(existing, cell).equals(parent)) {
               level.setBlock(
                  cell,
                  existing.getFluidState().createLegacyBlock(),
                  3
               );
            }
         }

         for (BlockPos other : new BlockPos[]{parent.above(), parent.below()}) {
            BlockState neighbor = level.getBlockState(other);
            // Compatible furniture directly above or below gets a tick next game tick so it can
            // react to this removal.
            if (compatible(state, parent, neighbor, other)) {
               level.scheduleTick(other, neighbor.getBlock(), 1);
            }
         }
      }
   }

   public static boolean validPart(BlockGetter level, BlockPos cell, BlockState part) {
      BlockPos parent = FurniturePartBlock.parentPos(part, cell);
      // A part is valid only while its owner cell still holds furniture (or precise placement is
      // active there) and the owner's full shape still reaches this cell.
      BlockState state = level.getBlockState(parent);
      return (state.getBlock() instanceof MulticellFurniture || PrecisePlacement.active(level, parent))
         && !localShape(fullShape(state, level, parent), cell.subtract(parent)).isEmpty();
   }

   public static VoxelShape partShape(BlockGetter level, BlockPos cell, BlockState part) {
      return partShape(level, cell, part, false);
   }

   public static VoxelShape partCollisionShape(BlockGetter level, BlockPos cell, BlockState part) {
      return partShape(level, cell, part, true);
   }

   private static VoxelShape partShape(BlockGetter level, BlockPos cell, BlockState part, boolean collision) {
      if (!validPart(level, cell, part)) {
         return Shapes.empty();
      } else {
         BlockPos parent = FurniturePartBlock.parentPos(part, cell);
         BlockState owner = level.getBlockState(parent);
         // Starts with the owner's slice of this cell. The collision flag chooses between the
         // collision shape and the outline shape.
         VoxelShape shape = localShape(partSourceShape(owner, level, parent, collision), cell.subtract(parent));

         for (BlockPos other : new BlockPos[]{parent.above(), parent.below()}) {
            BlockState neighbor = level.getBlockState(other);
            // Compatible furniture stacked directly above or below may also reach into this cell,
            // so its slice is added to the union.
            if (compatible(owner, parent, neighbor, other)) {
               shape = Shapes.or(
                  shape,
                  localShape(partSourceShape(neighbor, level, other, collision), cell.subtract(other))
               );
            }
         }

         return shape;
      }
   }

   private static VoxelShape partSourceShape(BlockState state, BlockGetter level, BlockPos pos, boolean collision) {
      return PrecisePlacement.fullShape(state, level, pos, collision);
   }

   public static void partRemoved(Level level, BlockPos cell, BlockState part, BlockState replacement) {
      BlockPos parent = FurniturePartBlock.parentPos(part, cell);
      BlockState owner = level.getBlockState(parent);
      // If the block now in the cell is compatible with the owner, the owner stays. Otherwise the
      // owner is broken with drops.
      if (validPart(level, cell, part) && !compatible(owner, parent, replacement, cell)) {
         destroyParents(level, cell, part, true);
      }
   }

   public static void destroyParents(Level level, BlockPos cell, BlockState part, boolean drops) {
      BlockPos parent = FurniturePartBlock.parentPos(part, cell);
      BlockState owner = level.getBlockState(parent);
      if (validPart(level, cell, part)) {
         List<BlockPos> shared = new ArrayList<>();

         // Shared neighbours are collected before the parent is destroyed. The compatibility test
         // reads the owner's state, which is gone once the parent is broken.
         for (BlockPos other : new BlockPos[]{parent.above(), parent.below()}) {
            BlockState neighbor = level.getBlockState(other);
            // A neighbour is destroyed along with the owner only if its own shape also reaches
            // this cell.
            if (compatible(owner, parent, neighbor, other) && !localShape(fullShape(neighbor, level, other), cell.subtract(other)).isEmpty()) {
               shared.add(other);
            }
         }

         level.destroyBlock(parent, drops);

         for (BlockPos other : shared) {
            level.destroyBlock(other, drops);
         }
      }
   }
}
