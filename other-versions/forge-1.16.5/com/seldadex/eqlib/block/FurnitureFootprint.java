/*
 * Splits a piece of furniture's full shape into block cells and manages the invisible part blocks
 * that fill every cell except the parent's own. placement first checks each covered cell,
 * placeParts then fills them, and removeParts clears them again. The part block calls back here to
 * test whether it still belongs to a parent, to get its slice of the parent's shape, and to tear
 * the parent down when a part is lost. Furniture that the API reports as compatible may overlap
 * and stack, so several routines also fold in the neighbours directly above and below the parent.
 */
package com.seldadex.eqlib.block;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.placement.PrecisePlacement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.BlockState;
import net.minecraft.block.material.PushReaction;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.IBooleanFunction;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public final class FurnitureFootprint {
    /**
     * Resolved once at class load by constant name, falling back to the alternate spelling; if
     * neither exists, valueOf throws during class initialisation.
     */
    public static final PushReaction IMMOVABLE = immovableReaction();

    private FurnitureFootprint() {
    }

    private static PushReaction immovableReaction() {
        try {
            return PushReaction.valueOf("BLOCK");
        } catch (IllegalArgumentException older) {
            return PushReaction.valueOf("IMMOVEABLE");
        }
    }

    public static VoxelShape fullShape(BlockState state, IBlockReader level, BlockPos pos) {
        return PrecisePlacement.fullShape(state, level, pos, false);
    }

    /**
     * Returns the part of the shape that lies in the cell at offset, in that cell's own 0..1
     * coordinates: the shape is shifted by the negated offset, then intersected with the unit
     * block. Example: a shape spanning x 0..2 with offset (1,0,0) shifts to x -1..1 and is clipped
     * to the 0..1 slab that was its second block.
     */
    public static VoxelShape localShape(VoxelShape shape, BlockPos offset) {
        return VoxelShapes.func_197878_a(shape.func_197751_a(-offset.func_177958_n(),
                -offset.func_177956_o(), -offset.func_177952_p()),
                VoxelShapes.func_197868_b(), IBooleanFunction.field_223238_i_);
    }

    /**
     * Lists every cell, relative to the parent, that the shape really reaches, skipping the parent
     * cell; an empty shape gives an empty list. Example: bounds x 0..2.5 run from floor 0 to ceil
     * 3, so x = 0, 1, 2 are tried. Each cell is kept only if its clipped slice is non-empty, which
     * drops cells inside the bounding box that the shape does not touch.
     */
    public static List<BlockPos> offsets(VoxelShape shape) {
        List<BlockPos> out = new ArrayList<>();
        if (shape.func_197766_b()) {
            return out;
        }
        AxisAlignedBB bounds = shape.func_197752_a();
        for (int x = (int) Math.floor(bounds.field_72340_a); x < Math.ceil(bounds.field_72336_d); x++) {
            for (int y = (int) Math.floor(bounds.field_72338_b); y < Math.ceil(bounds.field_72337_e); y++) {
                for (int z = (int) Math.floor(bounds.field_72339_c); z < Math.ceil(bounds.field_72334_f); z++) {
                    BlockPos offset = new BlockPos(x, y, z);
                    if (!offset.equals(BlockPos.field_177992_a) && !localShape(shape, offset).func_197766_b()) {
                        out.add(offset);
                    }
                }
            }
        }
        return out;
    }

    public static BlockState placement(BlockState state, BlockItemUseContext context) {
        // While planning, or for blocks that are not multicell, the state passes through
        // unchecked.
        if (PrecisePlacement.isPlanning()
                || !(state.func_177230_c() instanceof MulticellFurniture)) {
            return state;
        }
        World level = context.func_195991_k();
        BlockPos parent = context.func_195995_a();
        // Every covered cell must pass; the first cell that fails returns null and so refuses the
        // whole placement.
        for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos pos = parent.func_177971_a(offset);
            if (World.func_189509_E(pos) || !level.func_175723_af().func_177746_a(pos)) {
                return null;
            }
            BlockState existing = level.func_180495_p(pos);
            // An existing part is judged by the furniture that owns it, so new furniture may
            // overlap a compatible piece's extra cells as well as its parent cell.
            if (existing.func_177230_c() instanceof FurniturePartBlock) {
                BlockPos owner = FurniturePartBlock.parentPos(existing, pos);
                if (compatible(state, parent, level.func_180495_p(owner), owner)) {
                    continue;
                }
            } else if (compatible(state, parent, existing, pos)) {
                continue;
            }
            // A cell that is neither compatible nor holding replaceable material blocks the
            // placement.
            if (!existing.func_185904_a().func_76222_j()) {
                return null;
            }
        }
        return state;
    }

    public static boolean compatible(BlockState first, BlockPos firstPos, BlockState second, BlockPos secondPos) {
        return FurnitureApi.compatible(first, firstPos, second, secondPos);
    }

    public static void placeParts(World level, BlockPos parent, BlockState state) {
        // Continues when the block is multicell or precise placement is active at the parent; only
        // when neither holds are no parts made.
        if (!(state.func_177230_c() instanceof MulticellFurniture)
                && !PrecisePlacement.active(level, parent)) {
            return;
        }
        for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos pos = parent.func_177971_a(offset);
            BlockState existing = level.func_180495_p(pos);
            // Only replaceable cells get a part, so compatible furniture already in a cell keeps
            // it. The replaced state's water becomes the part's waterlogged flag, and flag 3 both
            // notifies neighbours and sends the change to clients.
            if (existing.func_185904_a().func_76222_j()) {
                level.func_180501_a(pos, FurniturePartBlock.forOffset(offset, existing,
                        state.func_177230_c()), 3);
            }
        }
    }

    public static void removeParts(World level, BlockPos parent, BlockState state) {
        if (!(state.func_177230_c() instanceof MulticellFurniture)
                && !PrecisePlacement.active(level, parent)) {
            return;
        }
        SeatBlock.removeSeats(level, parent);
        for (BlockPos offset : offsets(fullShape(state, level, parent))) {
            BlockPos pos = parent.func_177971_a(offset);
            BlockState existing = level.func_180495_p(pos);
            // Only parts whose encoded parent is this position are cleared, which leaves the parts
            // of overlapping furniture intact. Each becomes the block form of its own fluid, so a
            // waterlogged part leaves water behind.
            if (existing.func_177230_c() instanceof FurniturePartBlock
                    && FurniturePartBlock.parentPos(existing, pos).equals(parent)) {
                level.func_180501_a(pos, existing.func_204520_s().func_206883_i(), 3);
            }
        }
        // Compatible furniture directly above or below gets a tick scheduled one game tick later,
        // after this piece's parts are gone.
        for (BlockPos endPos : new BlockPos[]{parent.func_177984_a(), parent.func_177977_b()}) {
            BlockState end = level.func_180495_p(endPos);
            if (compatible(state, parent, end, endPos)) {
                level.func_205220_G_().func_205360_a(endPos, end.func_177230_c(), 1);
            }
        }
    }

    /**
     * A part is valid while its encoded parent holds multicell furniture, or precise placement is
     * active there, and that parent's full shape still reaches into the part's cell; pos minus
     * parent is the cell's offset. A parent position that now holds some other kind of block fails
     * unless precise placement is active there.
     */
    public static boolean validPart(IBlockReader level, BlockPos pos, BlockState part) {
        BlockPos parent = FurniturePartBlock.parentPos(part, pos);
        BlockState parentState = level.func_180495_p(parent);
        return (parentState.func_177230_c() instanceof MulticellFurniture
                || PrecisePlacement.active(level, parent))
                && !localShape(fullShape(parentState, level, parent),
                        pos.func_177973_b(parent)).func_197766_b();
    }

    public static VoxelShape partShape(IBlockReader level, BlockPos pos, BlockState part) {
        return partShape(level, pos, part, false);
    }

    public static VoxelShape partCollisionShape(IBlockReader level, BlockPos pos, BlockState part) {
        return partShape(level, pos, part, true);
    }

    /**
     * Orphans get an empty shape, so they neither select nor collide. Otherwise the result is the
     * parent's slice of this cell, unioned with the slices of compatible furniture directly above
     * and below the parent that reach the same cell.
     */
    private static VoxelShape partShape(IBlockReader level, BlockPos pos, BlockState part, boolean collision) {
        if (!validPart(level, pos, part)) {
            return VoxelShapes.func_197880_a();
        }
        BlockPos parent = FurniturePartBlock.parentPos(part, pos);
        BlockState parentState = level.func_180495_p(parent);
        VoxelShape parentShape = localShape(partSourceShape(parentState, level, parent, collision),
                pos.func_177973_b(parent));
        for (BlockPos endPos : new BlockPos[]{parent.func_177984_a(), parent.func_177977_b()}) {
            BlockState end = level.func_180495_p(endPos);
            if (compatible(parentState, parent, end, endPos)) {
                // Each neighbour's offset is measured from that neighbour's own position, not from
                // the parent.
                parentShape = VoxelShapes.func_197872_a(parentShape,
                        localShape(partSourceShape(end, level, endPos, collision),
                                pos.func_177973_b(endPos)));
            }
        }
        return parentShape;
    }

    private static VoxelShape partSourceShape(BlockState state, IBlockReader level, BlockPos pos,
            boolean collision) {
        return PrecisePlacement.fullShape(state, level, pos, collision);
    }

    /**
     * Called when a part's block changes; the parent is destroyed with drops unless the
     * replacement is compatible with the parent.
     */
    public static void partRemoved(World level, BlockPos pos, BlockState part, BlockState replacement) {
        BlockPos parent = FurniturePartBlock.parentPos(part, pos);
        BlockState parentState = level.func_180495_p(parent);
        if (validPart(level, pos, part) && !compatible(parentState, parent, replacement, pos)) {
            destroyParents(level, pos, part, true);
        }
    }

    public static void destroyParents(World level, BlockPos pos, BlockState part, boolean drop) {
        BlockPos parent = FurniturePartBlock.parentPos(part, pos);
        BlockState parentState = level.func_180495_p(parent);
        if (!validPart(level, pos, part)) {
            return;
        }
        // Neighbours are collected before anything is broken, while the world still holds the
        // original arrangement. Only compatible pieces above or below the parent whose own shape
        // covers this part's cell are included.
        List<BlockPos> ends = new ArrayList<>();
        for (BlockPos endPos : new BlockPos[]{parent.func_177984_a(), parent.func_177977_b()}) {
            BlockState end = level.func_180495_p(endPos);
            if (compatible(parentState, parent, end, endPos)
                    && !localShape(fullShape(end, level, endPos), pos.func_177973_b(endPos))
                            .func_197766_b()) {
                ends.add(endPos);
            }
        }
        // The parent breaks first, then the collected neighbours, all with the same drop flag.
        level.func_175655_b(parent, drop);
        for (BlockPos endPos : ends) {
            level.func_175655_b(endPos, drop);
        }
    }
}
