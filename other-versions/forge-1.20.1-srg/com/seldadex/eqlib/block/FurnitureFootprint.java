/*
 * Keeps a piece of furniture that spans several blocks in step with the invisible part blocks that
 * fill its extra cells. Every step starts from the owner's full shape from PrecisePlacement:
 * offsets splits it into the non-origin cells it touches, and localShape gives the slice that lies
 * in one cell. placement checks those cells before the owner is set, placeParts fills them
 * afterwards, and removeParts clears them again. validPart, partShape, partRemoved and
 * destroyParents answer for a single part by finding its owner through
 * FurniturePartBlock.parentPos. Owners that FurnitureApi calls compatible, at parent.m_7494_() and
 * parent.m_7495_(), may share cells, so shapes are merged and destruction cascades across them.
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
    public static final PushReaction IMMOVABLE = immovableReaction();

    private FurnitureFootprint() {
    }

    /**
     * Looks up the enum constant by name: "BLOCK" is tried first, and "IMMOVEABLE" is used only
     * when valueOf throws because that name does not exist.
     */
    private static PushReaction immovableReaction() {
        try {
            return PushReaction.valueOf("BLOCK");
        } catch (IllegalArgumentException ignored) {
            return PushReaction.valueOf("IMMOVEABLE");
        }
    }

    public static VoxelShape fullShape(BlockState state, BlockGetter level, BlockPos pos) {
        return PrecisePlacement.fullShape(state, level, pos, false);
    }

    /**
     * Moves the full shape by the negated offset, so that the cell at that offset sits at the
     * origin, then joins it with Shapes.m_83144_() using BooleanOp.f_82689_.
     */
    public static VoxelShape localShape(VoxelShape full, BlockPos offset) {
        return Shapes.m_83113_(full.m_83216_(-offset.m_123341_(), -offset.m_123342_(), -offset.m_123343_()), Shapes.m_83144_(), BooleanOp.f_82689_);
    }

    /**
     * The loop bounds are floored and ceiled so that every cell the bounds touch is visited. For
     * example, x bounds of -0.5 to 1.5 give x = -1, 0 and 1. The origin is skipped because the
     * owner block sits there, and cells whose slice tests true with m_83281_ are left out.
     */
    public static List<BlockPos> offsets(VoxelShape full) {
        List<BlockPos> result = new ArrayList<>();
        if (full.m_83281_()) return result;
        AABB bounds = full.m_83215_();
        for (int x = (int) Math.floor(bounds.f_82288_); x < Math.ceil(bounds.f_82291_); x++) {
            for (int y = (int) Math.floor(bounds.f_82289_); y < Math.ceil(bounds.f_82292_); y++) {
                for (int z = (int) Math.floor(bounds.f_82290_); z < Math.ceil(bounds.f_82293_); z++) {
                    BlockPos offset = new BlockPos(x, y, z);
                    if (!offset.equals(BlockPos.f_121853_) && !localShape(full, offset).m_83281_()) result.add(offset);
                }
            }
        }
        return result;
    }

    /**
     * A null result means the footprint is refused. States whose block is not MulticellFurniture,
     * and calls made while PrecisePlacement is planning, pass through unchanged.
     */
    public static BlockState placement(BlockState state, BlockPlaceContext context) {
        if (PrecisePlacement.isPlanning() || !(state.m_60734_() instanceof MulticellFurniture)) return state;
        Level level = context.m_43725_();
        BlockPos parent = context.m_8083_();
        for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos cell = parent.m_121955_(offset);
            if (level.m_151570_(cell) || !level.m_6857_().m_61937_(cell)) return null;
            BlockState existing = level.m_8055_(cell);
            // A part that is already there is judged by its own owner, so furniture that is
            // compatible can overlap it.
            if (existing.m_60734_() instanceof FurniturePartBlock) {
                BlockPos owner = FurniturePartBlock.parentPos(existing, cell);
                if (compatible(state, parent, level.m_8055_(owner), owner)) continue;
            } else if (compatible(state, parent, existing, cell)) {
                continue;
            }
            // A cell that is neither compatible nor passes m_247087_ stops the whole placement,
            // even if other cells are free.
            if (!existing.m_247087_()) return null;
        }
        return state;
    }

    public static boolean compatible(BlockState a, BlockPos aPos, BlockState b, BlockPos bPos) {
        return FurnitureApi.compatible(a, aPos, b, bPos);
    }

    public static void placeParts(Level level, BlockPos parent, BlockState state) {
        if (!(state.m_60734_() instanceof MulticellFurniture) && !PrecisePlacement.active(level, parent)) return;
        for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos cell = parent.m_121955_(offset);
            BlockState existing = level.m_8055_(cell);
            // Cells that fail m_247087_ are left as they are. Placement only let these through
            // because they are compatible, so the other furniture keeps them.
            if (existing.m_247087_()) {
                level.m_7731_(cell, FurniturePartBlock.forOffset(offset, existing, state.m_60734_()), 3);
            }
        }
    }

    public static void removeParts(Level level, BlockPos parent, BlockState state) {
        if (!(state.m_60734_() instanceof MulticellFurniture) && !PrecisePlacement.active(level, parent)) return;
        SeatBlock.removeSeats(level, parent);
        for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos cell = parent.m_121955_(offset);
            BlockState existing = level.m_8055_(cell);
            // Only parts that point back to this parent are cleared, so overlapping parts that
            // belong to compatible neighbours survive. Each cleared cell takes the block state of
            // the part's fluid state.
            if (existing.m_60734_() instanceof FurniturePartBlock && FurniturePartBlock.parentPos(existing, cell).equals(parent)) {
                level.m_7731_(cell, existing.m_60819_().m_76188_(), 3);
            }
        }
        for (BlockPos other : new BlockPos[]{parent.m_7494_(), parent.m_7495_()}) {
            BlockState neighbor = level.m_8055_(other);
            // Compatible neighbours get a tick through m_186460_ so they can recheck themselves
            // once this owner is gone.
            if (compatible(state, parent, neighbor, other)) level.m_186460_(other, neighbor.m_60734_(), 1);
        }
    }

    /**
     * A part is valid only while the block at its parent position is still furniture (or
     * PrecisePlacement is active there) and that owner's full shape still reaches into this cell.
     * If the owner was replaced, or the shape shrank, the result is false.
     */
    public static boolean validPart(BlockGetter level, BlockPos cell, BlockState part) {
        BlockPos parent = FurniturePartBlock.parentPos(part, cell);
        BlockState state = level.m_8055_(parent);
        return (state.m_60734_() instanceof MulticellFurniture || PrecisePlacement.active(level, parent))
                && !localShape(fullShape(state, level, parent), cell.m_121996_(parent)).m_83281_();
    }

    public static VoxelShape partShape(BlockGetter level, BlockPos cell, BlockState part) {
        return partShape(level, cell, part, false);
    }

    public static VoxelShape partCollisionShape(BlockGetter level, BlockPos cell, BlockState part) {
        return partShape(level, cell, part, true);
    }

    /**
     * An invalid part gets the shape Shapes.m_83040_(). Otherwise its shape is the owner's slice
     * for this cell, merged with the slices of compatible neighbours. Each neighbour's slice is
     * taken relative to that neighbour's own position, so stacked furniture shows one combined
     * outline. The collision flag decides which kind of shape PrecisePlacement supplies.
     */
    private static VoxelShape partShape(BlockGetter level, BlockPos cell, BlockState part, boolean collision) {
        if (!validPart(level, cell, part)) return Shapes.m_83040_();
        BlockPos parent = FurniturePartBlock.parentPos(part, cell);
        BlockState owner = level.m_8055_(parent);
        VoxelShape shape = localShape(partSourceShape(owner, level, parent, collision), cell.m_121996_(parent));
        for (BlockPos other : new BlockPos[]{parent.m_7494_(), parent.m_7495_()}) {
            BlockState neighbor = level.m_8055_(other);
            if (compatible(owner, parent, neighbor, other)) {
                shape = Shapes.m_83110_(shape, localShape(partSourceShape(neighbor, level, other, collision), cell.m_121996_(other)));
            }
        }
        return shape;
    }

    private static VoxelShape partSourceShape(BlockState state, BlockGetter level, BlockPos pos, boolean collision) {
        return PrecisePlacement.fullShape(state, level, pos, collision);
    }

    /**
     * The owner is destroyed only when this part was valid and the block taking its place is not
     * compatible with the owner.
     */
    public static void partRemoved(Level level, BlockPos cell, BlockState part, BlockState replacement) {
        BlockPos parent = FurniturePartBlock.parentPos(part, cell);
        BlockState owner = level.m_8055_(parent);
        if (validPart(level, cell, part) && !compatible(owner, parent, replacement, cell)) {
            destroyParents(level, cell, part, true);
        }
    }

    public static void destroyParents(Level level, BlockPos cell, BlockState part, boolean drops) {
        BlockPos parent = FurniturePartBlock.parentPos(part, cell);
        BlockState owner = level.m_8055_(parent);
        if (!validPart(level, cell, part)) return;
        // Neighbours that reach into this cell are gathered before the parent is destroyed,
        // because the compatibility check needs the owner's state as it was. Each of them is then
        // destroyed with the same drops flag.
        List<BlockPos> shared = new ArrayList<>();
        for (BlockPos other : new BlockPos[]{parent.m_7494_(), parent.m_7495_()}) {
            BlockState neighbor = level.m_8055_(other);
            if (compatible(owner, parent, neighbor, other) && !localShape(fullShape(neighbor, level, other), cell.m_121996_(other)).m_83281_()) {
                shared.add(other);
            }
        }
        level.m_46961_(parent, drops);
        for (BlockPos other : shared) level.m_46961_(other, drops);
    }
}
