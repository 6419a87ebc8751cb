/*
 * Computes and tracks offsets within a block for furniture placed while sneaking. requested checks
 * that a placement qualifies, then plan picks a state, aligns its shape to the click point and
 * validates it. begin stores the plan per thread, so active and offset report it before the block
 * entity exists. commit then copies the offset into the block entity and places the extra parts,
 * and end clears the plan. raw suspends all offset lookups, so shape queries inside it see
 * unshifted geometry.
 */
package com.seldadex.eqlib.placement;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.block.FurnitureFootprint;
import com.seldadex.eqlib.block.FurniturePartBlock;
import com.seldadex.eqlib.block.MulticellFurniture;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PrecisePlacement {
    private PrecisePlacement() {}

    // Nesting depth of raw(); while above zero, placement offsets are ignored.
    private static final ThreadLocal<Integer> RAW = ThreadLocal.withInitial(() -> 0);
    /**
     * Holds the plan between begin and end on this thread; offset queries for its position are
     * answered from it.
     */
    private static final ThreadLocal<Plan> PENDING = new ThreadLocal<>();
    /**
     * Replaceable hooks; by default they return a zero offset and do nothing.
     */
    public static Function<BlockPos,Vec3> clientOffset = p -> Vec3.ZERO;
    public static BiConsumer<BlockEntity,Vec3> clientDataChanged = (be,o) -> {};
    public static Consumer<BlockEntity> clientDataRemoved = be -> {};

    /**
     * valid is false for an empty shape, or when fits, canSurvive or the collision check fails.
     */
    public record Plan(BlockState state, BlockPos pos, Vec3 offset, VoxelShape shape, boolean valid) {}
    public static boolean supported(Block block) { return FurnitureApi.supports(block) && !(block instanceof FurniturePartBlock); }
    public static boolean isPlanning() { return RAW.get() > 0; }
    /**
     * A counter rather than a flag, so nested raw calls leave planning on until the outermost call
     * returns. The finally block undoes the increment even when the action throws.
     */
    public static <T> T raw(Supplier<T> action) { RAW.set(RAW.get()+1); try { return action.get(); } finally { RAW.set(RAW.get()-1); } }

    /**
     * Order matters: planning always reports false, and a pending plan for this position wins over
     * block-entity data.
     */
    public static boolean active(BlockGetter level, BlockPos pos) {
        if (level == null || isPlanning()) return false;
        Plan p = PENDING.get();
        if (p != null && p.pos.equals(pos)) return true;
        return level.getBlockEntity(pos) instanceof PlacementOffsetAccess data && data.mdm$getPlacementOffset() != null;
    }

    public static Vec3 offset(BlockGetter level, BlockPos pos) {
        if (level == null || isPlanning()) return Vec3.ZERO;
        Plan p = PENDING.get();
        if (p != null && p.pos.equals(pos)) return p.offset;
        if (level.getBlockEntity(pos) instanceof PlacementOffsetAccess data && data.mdm$getPlacementOffset() != null) return data.mdm$getPlacementOffset();
        return Vec3.ZERO;
    }

    /**
     * Runs inside raw so that any offset-aware shape code reached from here sees a zero offset and
     * does not shift the shape twice.
     */
    public static VoxelShape rawShape(BlockState state, BlockGetter level, BlockPos pos, boolean coll) {
        return raw(() -> { Block block = state.getBlock(); if (block instanceof MulticellFurniture f) return coll ? f.getFurnitureCollisionShape(state, level, pos, CollisionContext.empty()) : f.getFurnitureShape(state, level, pos, CollisionContext.empty()); return coll ? state.getCollisionShape(level, pos) : state.getShape(level, pos); });
    }

    /**
     * With an offset of (0.25, 0, -0.125), the raw shape is moved a quarter block along X and an
     * eighth of a block toward negative Z.
     */
    public static VoxelShape fullShape(BlockState state, BlockGetter level, BlockPos pos, boolean coll) {
        Vec3 offset = offset(level, pos);
        return rawShape(state, level, pos, coll).move(offset.x, offset.y, offset.z);
    }

    /**
     * Returns false while planning, so placement attempts made during a raw section are not
     * intercepted again.
     */
    public static boolean requested(BlockPlaceContext context) {
        return !isPlanning() && context.getPlayer() != null && context.getPlayer().isShiftKeyDown()
            && context.getItemInHand().getItem() instanceof BlockItem item && supported(item.getBlock());
    }

    /**
     * The cast to BlockItem assumes requested has already returned true.
     */
    public static Plan plan(BlockPlaceContext context) {
        Block block = ((BlockItem)context.getItemInHand().getItem()).getBlock();
        BlockPos pos = context.getClickedPos().immutable();
        BlockState state = raw(() -> block.getStateForPlacement(context));
        if (state == null) state = block.defaultBlockState();
        Direction face = context.getClickedFace();
        // A horizontal clicked face overrides the facing; clicking a north face sets
        // HORIZONTAL_FACING to north.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && face.getAxis() != Direction.Axis.Y) state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, face);
        VoxelShape raw = rawShape(state, context.getLevel(), pos, false);
        if (raw.isEmpty()) return new Plan(state, pos, Vec3.ZERO, raw, false);
        // The click point is made relative to pos, so it is in the same local coordinates as the
        // shape bounds.
        Vec3 offset = align(raw.bounds(), face, context.getClickLocation().subtract(pos.getX(), pos.getY(), pos.getZ()));
        VoxelShape shape = raw.move(offset.x, offset.y, offset.z);
        // The collision shape is moved into world coordinates for isUnobstructed, while shape
        // stays local for fits and for the plan.
        VoxelShape collision = rawShape(state, context.getLevel(), pos, true).move(pos.getX()+offset.x, pos.getY()+offset.y, pos.getZ()+offset.z);
        boolean valid = fits(context.getLevel(), pos, shape) && state.canSurvive(context.getLevel(), pos) && context.getLevel().isUnobstructed(null, collision);
        return new Plan(state, pos, offset, shape, valid);
    }

    /**
     * Example for UP with box x 0.25 to 0.75: contact.x 0.3 rounds to 5/16 = 0.3125, giving adjX
     * -0.1875. For a box minY of 0.125 and contact.y 0, the Y offset is -0.125, so the shape's
     * bottom sits on the clicked plane.
     */
    public static Vec3 align(AABB box, Direction face, Vec3 contact) {
        double adjX = Math.rint(contact.x*16)/16 - (box.minX+box.maxX)/2;
        double adjY = Math.rint(contact.y*16)/16 - (box.minY+box.maxY)/2;
        double adjZ = Math.rint(contact.z*16)/16 - (box.minZ+box.maxZ)/2;
        // Along the face's axis, the shape's near side is placed flush on the contact plane. The
        // other two axes centre the box on the contact point snapped to the nearest sixteenth.
        return switch (face) {
            case UP -> new Vec3(adjX, contact.y-box.minY, adjZ);
            case DOWN -> new Vec3(adjX, contact.y-box.maxY, adjZ);
            case SOUTH -> new Vec3(adjX, adjY, contact.z-box.minZ);
            case NORTH -> new Vec3(adjX, adjY, contact.z-box.maxZ);
            case EAST -> new Vec3(contact.x-box.minX, adjY, adjZ);
            case WEST -> new Vec3(contact.x-box.maxX, adjY, adjZ);
        };
    }

    public static boolean fits(Level level, BlockPos pos, VoxelShape shape) {
        if (shape.isEmpty()) return false;
        for (BlockPos cell : FurnitureFootprint.offsets(shape)) {
            // Every occupied cell, shifted by 4, must be one of the values of FurniturePartBlock's
            // X, Y and Z properties; a cell at x -1 needs 3 among X's values.
            if (!FurniturePartBlock.X.getPossibleValues().contains(cell.getX()+4) || !FurniturePartBlock.Y.getPossibleValues().contains(cell.getY()+4) || !FurniturePartBlock.Z.getPossibleValues().contains(cell.getZ()+4)) return false;
            BlockPos target = pos.offset(cell);
            if (level.isOutsideBuildHeight(target) || !level.getWorldBorder().isWithinBounds(target) || !level.getBlockState(target).canBeReplaced()) return false;
        }
        // The origin cell is checked last under the same build-height, border and replaceability
        // rules.
        return !level.isOutsideBuildHeight(pos) && level.getWorldBorder().isWithinBounds(pos) && level.getBlockState(pos).canBeReplaced();
    }

    public static void begin(Plan plan) { PENDING.set(plan); }
    public static void end() { PENDING.remove(); }
    /**
     * Acts only for the pending plan at this exact position, and throws if the block entity cannot
     * store an offset. The offset is set before placeParts and sendBlockUpdated, so the update
     * carries it.
     */
    public static void commit(Level level, BlockPos pos) {
        Plan plan = PENDING.get();
        if (plan == null || !plan.pos.equals(pos)) return;
        BlockEntity entity = level.getBlockEntity(pos);
        if (!(entity instanceof PlacementOffsetAccess data)) throw new IllegalStateException("Decoration is missing placement storage: " + plan.state);
        data.mdm$setPlacementOffset(plan.offset);
        entity.setChanged();
        FurnitureFootprint.placeParts(level, pos, plan.state);
        level.sendBlockUpdated(pos, plan.state, plan.state, 3);
    }

    /**
     * Sends an update with the same old and new state only to resync data; does nothing when the
     * entity has no level.
     */
    public static void refresh(BlockEntity entity) { Level level = entity.getLevel(); if (level != null) { BlockState state = entity.getBlockState(); level.sendBlockUpdated(entity.getBlockPos(), state, state, 3); } }
}
