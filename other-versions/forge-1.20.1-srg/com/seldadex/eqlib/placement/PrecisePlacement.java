/*
 * Computes, holds and stores sub-block offsets for supported furniture. When requested accepts a
 * context, plan builds the state, aligns its raw shape to the hit point and checks space, survival
 * and entity collision. The caller then uses begin so that offset and active answer from the plan
 * for its position, calls commit to write the offset into the block entity and place footprint
 * parts, and finally calls end. The RAW depth makes offset report zero while raw shapes are
 * computed, so stored offsets never feed back into the shapes used for planning.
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

    // Nesting depth of raw() calls; while above zero, stored offsets are ignored.
    private static final ThreadLocal<Integer> RAW = ThreadLocal.withInitial(() -> 0);
    /**
     * Plan being placed on this thread; lets lookups for its position see the offset before the
     * block entity stores it.
     */
    private static final ThreadLocal<Plan> PENDING = new ThreadLocal<>();

    public static Function<BlockPos, Vec3> clientOffset = position -> Vec3.f_82478_;
    public static BiConsumer<BlockEntity, Vec3> clientDataChanged = (entity, offset) -> {};
    public static Consumer<BlockEntity> clientDataRemoved = entity -> {};

    public static boolean supported(Block block) {
        // Part blocks are excluded even when FurnitureApi.supports accepts them.
        return FurnitureApi.supports(block) && !(block instanceof FurniturePartBlock);
    }

    public static boolean isPlanning() {
        // True during any raw() call on this thread, not just during plan().
        return RAW.get() > 0;
    }

    public static <T> T raw(Supplier<T> action) {
        // A counter rather than a flag, so a nested raw call ending does not clear the outer one;
        // finally restores the depth even if action throws.
        RAW.set(RAW.get() + 1);
        try {
            return action.get();
        } finally {
            RAW.set(RAW.get() - 1);
        }
    }

    public static boolean active(BlockGetter level, BlockPos position) {
        if (level == null || isPlanning()) return false;
        var plan = PENDING.get();
        // A pending plan for this exact position takes precedence over block entity data, which
        // commit writes only later.
        if (plan != null && plan.pos().equals(position)) return true;
        return level.m_7702_(position) instanceof PlacementOffsetAccess data && data.mdm$getPlacementOffset() != null;
    }

    public static Vec3 offset(BlockGetter level, BlockPos position) {
        if (level == null || isPlanning()) return Vec3.f_82478_;
        var plan = PENDING.get();
        if (plan != null && plan.pos().equals(position)) return plan.offset();
        // Falls back to zero when the entity lacks PlacementOffsetAccess or has no stored offset.
        if (level.m_7702_(position) instanceof PlacementOffsetAccess data && data.mdm$getPlacementOffset() != null) return data.mdm$getPlacementOffset();
        return Vec3.f_82478_;
    }

    public static VoxelShape rawShape(BlockState state, BlockGetter level, BlockPos position, boolean collision) {
        // Evaluated under raw so offset lookups made while computing the shape return zero, giving
        // the shape at the block's own origin.
        return raw(() -> {
            var block = state.m_60734_();
            if (block instanceof MulticellFurniture furniture) {
                return collision
                        ? furniture.getFurnitureCollisionShape(state, level, position, CollisionContext.m_82749_())
                        : furniture.getFurnitureShape(state, level, position, CollisionContext.m_82749_());
            }
            return collision ? state.m_60812_(level, position) : state.m_60808_(level, position);
        });
    }

    public static VoxelShape fullShape(BlockState state, BlockGetter level, BlockPos position, boolean collision) {
        var offset = offset(level, position);
        // The raw shape is moved by the offset's components, so with an offset of (0.25, 0, 0) a
        // 0..1 box spans 0.25..1.25 on x.
        return rawShape(state, level, position, collision).m_83216_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }

    public static boolean requested(BlockPlaceContext context) {
        return !isPlanning()
                && context.m_43723_() != null
                && context.m_43723_().m_6144_()
                && context.m_43722_().m_41720_() instanceof BlockItem item
                && supported(item.m_40614_());
    }

    /**
     * Assumes requested() accepted the context: the held item is cast to BlockItem without a
     * check.
     */
    public static Plan plan(BlockPlaceContext context) {
        var block = ((BlockItem) context.m_43722_().m_41720_()).m_40614_();
        var position = context.m_8083_().m_7949_();
        // Placement state is built under raw; if it is null, m_49966_ of the block is used
        // instead.
        var state = raw(() -> block.m_5573_(context));
        if (state == null) state = block.m_49966_();
        var face = context.m_43719_();
        // For states that have f_61374_, a horizontal hit face overrides it so the shape is built
        // facing that side.
        if (state.m_61138_(BlockStateProperties.f_61374_) && face.m_122434_() != Direction.Axis.Y) {
            state = state.m_61124_(BlockStateProperties.f_61374_, face);
        }

        var shape = rawShape(state, context.m_43725_(), position, false);
        // An empty shape yields an invalid plan with a zero offset.
        if (shape.m_83281_()) return new Plan(state, position, Vec3.f_82478_, shape, false);
        // The hit location is made relative to the block position, so align works in block-local
        // units.
        var offset = align(shape.m_83215_(), face, context.m_43720_().m_82492_(position.m_123341_(), position.m_123342_(), position.m_123343_()));
        var shifted = shape.m_83216_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        // The collision shape is moved to world coordinates (position plus offset) for the entity
        // check, while shifted stays block-relative for fits.
        var collision = rawShape(state, context.m_43725_(), position, true)
                .m_83216_(position.m_123341_() + offset.f_82479_, position.m_123342_() + offset.f_82480_, position.m_123343_() + offset.f_82481_);
        var valid = fits(context.m_43725_(), position, shifted)
                && state.m_60710_(context.m_43725_(), position)
                && context.m_43725_().m_5450_(null, collision);
        return new Plan(state, position, offset, shifted, valid);
    }

    // Snaps the hit point to a 1/16 grid and places the shape's hit-facing side flush against it.
    public static Vec3 align(AABB bounds, Direction face, Vec3 hit) {
        // Off-axis coordinates snap to sixteenths and centre the bounds: a hit x of 0.53 gives
        // rint(8.48)=8, so 0.5; with bounds 0.25..0.75 the centre is 0.5, so centerX is 0.
        var centerX = Math.rint(hit.f_82479_ * 16.0) / 16.0 - (bounds.f_82288_ + bounds.f_82291_) / 2.0;
        var centerY = Math.rint(hit.f_82480_ * 16.0) / 16.0 - (bounds.f_82289_ + bounds.f_82292_) / 2.0;
        var centerZ = Math.rint(hit.f_82481_ * 16.0) / 16.0 - (bounds.f_82290_ + bounds.f_82293_) / 2.0;
        // On the hit face's axis the unsnapped hit is used: for EAST with hit x 1.0 and minX 0.25
        // the offset is 0.75, putting the shape's min face exactly on the hit.
        return switch (face) {
            case EAST -> new Vec3(hit.f_82479_ - bounds.f_82288_, centerY, centerZ);
            case WEST -> new Vec3(hit.f_82479_ - bounds.f_82291_, centerY, centerZ);
            case UP -> new Vec3(centerX, hit.f_82480_ - bounds.f_82289_, centerZ);
            case DOWN -> new Vec3(centerX, hit.f_82480_ - bounds.f_82292_, centerZ);
            case SOUTH -> new Vec3(centerX, centerY, hit.f_82481_ - bounds.f_82290_);
            case NORTH -> new Vec3(centerX, centerY, hit.f_82481_ - bounds.f_82293_);
        };
    }

    public static boolean fits(Level level, BlockPos origin, VoxelShape shape) {
        // An empty shape never fits.
        if (shape.m_83281_()) return false;
        // Each footprint cell must fall inside the value range the part block accepts once shifted
        // by 4. Its world position must also have m_151570_ false, lie inside the m_61937_ world
        // border and have a state for which m_247087_ holds.
        for (var offset : FurnitureFootprint.offsets(shape)) {
            // Part block properties store offsets shifted by 4.
            if (!FurniturePartBlock.X.m_6908_().contains(offset.m_123341_() + 4)
                    || !FurniturePartBlock.Y.m_6908_().contains(offset.m_123342_() + 4)
                    || !FurniturePartBlock.Z.m_6908_().contains(offset.m_123343_() + 4)) {
                return false;
            }
            var position = origin.m_121955_(offset);
            if (level.m_151570_(position)
                    || !level.m_6857_().m_61937_(position)
                    || !level.m_8055_(position).m_247087_()) {
                return false;
            }
        }
        // The origin gets the same level checks after every footprint cell passes.
        return !level.m_151570_(origin)
                && level.m_6857_().m_61937_(origin)
                && level.m_8055_(origin).m_247087_();
    }

    public static void begin(Plan plan) { PENDING.set(plan); }

    /**
     * Removing the thread-local keeps a finished plan from answering later offset or active
     * lookups on this thread.
     */
    public static void end() { PENDING.remove(); }

    public static void commit(Level level, BlockPos position) {
        var plan = PENDING.get();
        // Does nothing unless the pending plan targets exactly this position.
        if (plan == null || !plan.pos().equals(position)) return;
        var entity = level.m_7702_(position);
        // The block entity must already exist and carry PlacementOffsetAccess; otherwise the
        // placement fails with an exception.
        if (entity instanceof PlacementOffsetAccess data) {
            // The offset is stored and marked changed before parts are placed, and m_7260_ with
            // flag 3 follows so the stored offset goes out with the unchanged state.
            data.mdm$setPlacementOffset(plan.offset());
            entity.m_6596_();
            FurnitureFootprint.placeParts(level, position, plan.state());
            level.m_7260_(position, plan.state(), plan.state(), 3);
        } else {
            throw new IllegalStateException("Decoration is missing placement storage: " + plan.state());
        }
    }

    public static void refresh(BlockEntity entity) {
        var level = entity.m_58904_();
        // An entity with no level is skipped.
        if (level == null) return;
        var state = entity.m_58900_();
        level.m_7260_(entity.m_58899_(), state, state, 3);
    }

    /**
     * valid is false for empty shapes and for any failed fits, survival or collision check; offset
     * and shape are block-relative.
     */
    public record Plan(BlockState state, BlockPos pos, Vec3 offset, VoxelShape shape, boolean valid) {}
}
