/*
 * Computes and applies sub-block offsets for furniture that is placed precisely. plan builds a
 * Plan from a use context by aligning the block's shape against the clicked face. begin stores
 * that plan for the current thread, so offset and active can answer for the position before its
 * tile entity holds the offset. commit then copies the offset into the tile entity, and end clears
 * the plan. Shape queries made through raw always see a zero offset.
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

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.item.BlockItem;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.state.properties.BlockStateProperties;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public final class PrecisePlacement {
    // Nesting depth of raw queries; while above zero, placement offsets are ignored.
    private static final ThreadLocal<Integer> RAW = ThreadLocal.withInitial(() -> 0);
    /**
     * The plan for the placement in progress on this thread, set by begin and cleared by end.
     * active and offset check it before they look at the tile entity.
     */
    private static final ThreadLocal<Plan> PENDING = new ThreadLocal<>();
    public static Function<BlockPos, Vector3d> clientOffset = pos -> Vector3d.field_186680_a;
    public static BiConsumer<TileEntity, Vector3d> clientDataChanged = (entity, offset) -> {};
    public static Consumer<TileEntity> clientDataRemoved = entity -> {};

    private PrecisePlacement() {}

    /**
     * Immutable result of plan. It holds the chosen state, the clicked position, the offset from
     * that position, the shape already shifted by that offset in block-local coordinates, and
     * whether placement may go ahead.
     */
    public static final class Plan {
        private final BlockState state;
        private final BlockPos pos;
        private final Vector3d offset;
        private final VoxelShape shape;
        private final boolean valid;

        public Plan(BlockState state, BlockPos pos, Vector3d offset, VoxelShape shape, boolean valid) {
            this.state = state;
            this.pos = pos;
            this.offset = offset;
            this.shape = shape;
            this.valid = valid;
        }

        public BlockState state() { return state; }
        public BlockPos pos() { return pos; }
        public Vector3d offset() { return offset; }
        public VoxelShape shape() { return shape; }
        public boolean valid() { return valid; }
    }

    public static boolean supported(Block block) {
        return FurnitureApi.supports(block) && !(block instanceof FurniturePartBlock);
    }

    public static boolean isPlanning() { return RAW.get() > 0; }

    public static <T> T raw(Supplier<T> action) {
        RAW.set(RAW.get() + 1);
        // The finally block restores the count even when action throws, so a failed query cannot
        // leave offsets switched off for the thread.
        try { return action.get(); }
        finally { RAW.set(RAW.get() - 1); }
    }

    public static boolean active(IBlockReader level, BlockPos pos) {
        if (level == null || isPlanning()) return false;
        Plan plan = PENDING.get();
        if (plan != null && plan.pos.equals(pos)) return true;
        TileEntity entity = level.func_175625_s(pos);
        if (entity instanceof PlacementOffsetAccess) {
            PlacementOffsetAccess data = (PlacementOffsetAccess)entity;
            if (data.mdm$getPlacementOffset() != null) return true;
        }
        return false;
    }

    public static Vector3d offset(IBlockReader level, BlockPos pos) {
        // Lookup order: zero while planning or when there is no level, then the pending plan for
        // this exact position, then the tile entity's stored offset, and otherwise zero.
        if (level == null || isPlanning()) return Vector3d.field_186680_a;
        Plan plan = PENDING.get();
        if (plan != null && plan.pos.equals(pos)) return plan.offset;
        TileEntity entity = level.func_175625_s(pos);
        if (entity instanceof PlacementOffsetAccess) {
            PlacementOffsetAccess data = (PlacementOffsetAccess)entity;
            if (data.mdm$getPlacementOffset() != null) return data.mdm$getPlacementOffset();
        }
        return Vector3d.field_186680_a;
    }

    public static VoxelShape rawShape(BlockState state, IBlockReader level, BlockPos pos, boolean collision) {
        // Runs inside raw, so any offset lookups made while the shape is computed return zero.
        return raw(() -> {
            Block block = state.func_177230_c();
            if (block instanceof MulticellFurniture) {
                MulticellFurniture furniture = (MulticellFurniture)block;
                return collision ? furniture.getFurnitureCollisionShape(state, level, pos, ISelectionContext.func_216377_a())
                        : furniture.getFurnitureShape(state, level, pos, ISelectionContext.func_216377_a());
            }
            return collision ? state.func_196952_d(level, pos) : state.func_196954_c(level, pos);
        });
    }

    public static VoxelShape fullShape(BlockState state, IBlockReader level, BlockPos pos, boolean collision) {
        Vector3d offset = offset(level, pos);
        // The raw shape moved by the position's current offset; for example, an offset of (0, 0.5,
        // 0) lifts it half a block.
        return rawShape(state, level, pos, collision).func_197751_a(offset.field_72450_a, offset.field_72448_b, offset.field_72449_c);
    }

    public static boolean requested(BlockItemUseContext context) {
        // Applies only when there is a player whose func_225608_bj_ is true and the held item is a
        // supported block item; never while planning.
        if (isPlanning() || context.func_195999_j() == null || !context.func_195999_j().func_225608_bj_()) return false;
        Item item = context.func_195996_i().func_77973_b();
        return item instanceof BlockItem && supported(((BlockItem)item).func_179223_d());
    }

    public static Plan plan(BlockItemUseContext context) {
        Block block = ((BlockItem)context.func_195996_i().func_77973_b()).func_179223_d();
        BlockPos pos = context.func_195995_a().func_185334_h();
        // The placement state is computed raw, so the block sees no offset; a null result falls
        // back to the default state.
        BlockState candidate = raw(() -> block.func_196258_a(context));
        if (candidate == null) candidate = block.func_176223_P();
        Direction face = context.func_196000_l();
        // A horizontal facing is turned to match the clicked face when that face is horizontal;
        // clicks on the top or bottom keep the block's own choice.
        if (candidate.func_235901_b_(BlockStateProperties.field_208157_J) && face.func_176740_k() != Direction.Axis.Y) {
            candidate = candidate.func_206870_a(BlockStateProperties.field_208157_J, face);
        }
        VoxelShape shape = rawShape(candidate, context.func_195991_k(), pos, false);
        // An empty shape cannot be aligned, so the plan comes back invalid with a zero offset.
        if (shape.func_197766_b()) return new Plan(candidate, pos, Vector3d.field_186680_a, shape, false);
        Vector3d offset = align(shape.func_197752_a(), face,
                context.func_221532_j().func_178786_a(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()));
        VoxelShape shifted = shape.func_197751_a(offset.field_72450_a, offset.field_72448_b, offset.field_72449_c);
        // The collision shape is moved into world coordinates, while shifted stays block-local for
        // fits and the preview.
        VoxelShape collision = rawShape(candidate, context.func_195991_k(), pos, true)
                .func_197751_a(pos.func_177958_n() + offset.field_72450_a,
                        pos.func_177956_o() + offset.field_72448_b,
                        pos.func_177952_p() + offset.field_72449_c);
        // The plan is valid only if every covered cell is free, the state's own check at pos
        // passes, and the world's check against the world-space collision shape passes.
        boolean valid = fits(context.func_195991_k(), pos, shifted) && candidate.func_196955_c(context.func_195991_k(), pos)
                && context.func_195991_k().func_195585_a(null, collision);
        return new Plan(candidate, pos, offset, shifted, valid);
    }

    /**
     * On the axis of the clicked face, the shape's near side is placed exactly on the hit point.
     * On the other axes the hit is snapped to the nearest sixteenth and the shape's centre is put
     * there. For example, take face UP, a hit at (0.53, 1.0, 0.27), and bounds of 0.25 to 0.75 in
     * x and z and 0 to 0.5 in y. Then x = 8/16 - 0.5 = 0, z = 4/16 - 0.5 = -0.25, and y = 1.0 - 0
     * = 1.0.
     */
    public static Vector3d align(AxisAlignedBB bounds, Direction face, Vector3d hit) {
        double x = Math.rint(hit.field_72450_a * 16) / 16 - (bounds.field_72340_a + bounds.field_72336_d) / 2;
        double y = Math.rint(hit.field_72448_b * 16) / 16 - (bounds.field_72338_b + bounds.field_72337_e) / 2;
        double z = Math.rint(hit.field_72449_c * 16) / 16 - (bounds.field_72339_c + bounds.field_72334_f) / 2;
        switch (face) {
            case EAST: return new Vector3d(hit.field_72450_a - bounds.field_72340_a, y, z);
            case WEST: return new Vector3d(hit.field_72450_a - bounds.field_72336_d, y, z);
            case UP: return new Vector3d(x, hit.field_72448_b - bounds.field_72338_b, z);
            case DOWN: return new Vector3d(x, hit.field_72448_b - bounds.field_72337_e, z);
            case SOUTH: return new Vector3d(x, y, hit.field_72449_c - bounds.field_72339_c);
            case NORTH: return new Vector3d(x, y, hit.field_72449_c - bounds.field_72334_f);
            default: throw new IncompatibleClassChangeError();
        }
    }

    public static boolean fits(World level, BlockPos pos, VoxelShape shape) {
        if (shape.func_197766_b()) return false;
        for (BlockPos offset : FurnitureFootprint.offsets(shape)) {
            // Each cell offset plus 4 must be an allowed value of the matching FurniturePartBlock
            // property, which limits how far a footprint may reach from pos.
            if (!FurniturePartBlock.X.func_177700_c().contains(offset.func_177958_n() + 4)
                    || !FurniturePartBlock.Y.func_177700_c().contains(offset.func_177956_o() + 4)
                    || !FurniturePartBlock.Z.func_177700_c().contains(offset.func_177952_p() + 4)) {
                return false;
            }
            BlockPos cell = pos.func_177971_a(offset);
            // Every covered cell must be inside build height and the world border and must hold a
            // replaceable material.
            if (World.func_189509_E(cell) || !level.func_175723_af().func_177746_a(cell)
                    || !level.func_180495_p(cell).func_185904_a().func_76222_j()) {
                return false;
            }
        }
        return !World.func_189509_E(pos) && level.func_175723_af().func_177746_a(pos)
                && level.func_180495_p(pos).func_185904_a().func_76222_j();
    }

    /**
     * begin and end must bracket the placement; end removes the plan so it cannot affect later
     * queries on this thread.
     */
    public static void begin(Plan plan) { PENDING.set(plan); }
    public static void end() { PENDING.remove(); }

    public static void commit(World level, BlockPos pos) {
        Plan plan = PENDING.get();
        // Does nothing unless a plan is pending for exactly this position.
        if (plan == null || !plan.pos.equals(pos)) return;
        TileEntity entity = level.func_175625_s(pos);
        // A block whose tile entity cannot store the offset is treated as an error rather than
        // being placed without its offset.
        if (!(entity instanceof PlacementOffsetAccess)) throw new IllegalStateException("Decoration is missing placement storage: " + plan.state);
        PlacementOffsetAccess data = (PlacementOffsetAccess)entity;
        data.mdm$setPlacementOffset(plan.offset);
        // Marking the entity changed lets the offset be saved. The parts are placed and a block
        // update is sent afterwards, so clients receive the synced tag.
        entity.func_70296_d();
        FurnitureFootprint.placeParts(level, pos, plan.state);
        level.func_184138_a(pos, plan.state, plan.state, 3);
    }

    public static void refresh(TileEntity entity) {
        World level = entity.func_145831_w();
        // A tile entity that is not yet attached to a world is skipped.
        if (level == null) return;
        BlockState state = entity.func_195044_w();
        // The old and new states are the same, so this only sends an update notification and
        // leaves the block unchanged.
        level.func_184138_a(entity.func_174877_v(), state, state, 3);
    }
}
