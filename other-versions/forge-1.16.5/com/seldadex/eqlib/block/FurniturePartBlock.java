/*
 * Defines the invisible block that fills each extra cell of multicell furniture and forwards its
 * behaviour to its parent. The parent is found from offset properties in the state itself, so no
 * stored link is needed. Most hooks first check that the part is still valid, and otherwise act as
 * empty or remove it. Shapes, picking, use, breaking and replacement go to the parent or to
 * FurnitureFootprint, while rotation and mirroring rewrite the stored offset so it stays
 * consistent with the transformed parent.
 */
package com.seldadex.eqlib.block;

import com.seldadex.eqlib.api.FurnitureApi;

import java.util.Random;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockRenderType;
import net.minecraft.block.BlockState;
import net.minecraft.block.IWaterLoggable;
import net.minecraft.block.material.PushReaction;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.item.BlockItem;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.IntegerProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.BlockStateProperties;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class FurniturePartBlock extends Block implements IWaterLoggable {
    /**
     * Each axis stores offset plus a center, 4 when EXTENDED and 1 otherwise, so extended parts
     * hold offsets -4..4 and the others -1..7; offsets outside that range cannot be encoded.
     * Example: X=6 with EXTENDED means an offset of +2.
     */
    public static final IntegerProperty X = IntegerProperty.func_177719_a("offset_x", 0, 8);
    public static final IntegerProperty Y = IntegerProperty.func_177719_a("offset_y", 0, 8);
    public static final IntegerProperty Z = IntegerProperty.func_177719_a("offset_z", 0, 8);
    /**
     * Selects which center decodes X, Y and Z; forOffset always sets it.
     */
    public static final BooleanProperty EXTENDED = BooleanProperty.func_177716_a("extended");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.field_208198_y;

    public FurniturePartBlock(AbstractBlock.Properties properties) {
        // Parts have fixed strength, no occlusion and no drops of their own, because losing a part
        // breaks the parent through FurnitureFootprint instead.
        super(properties.func_200948_a(1.0F, 10.0F).func_226896_b_().func_208770_d()
                .func_235828_a_((state, world, pos) -> false));
        // In the non-extended scheme the default state decodes to offset zero (1-1 on each axis),
        // so it points at its own position.
        func_180632_j(field_176227_L.func_177621_b().func_206870_a(X, 1).func_206870_a(Y, 1)
                .func_206870_a(Z, 1).func_206870_a(WATERLOGGED, false)
                .func_206870_a(EXTENDED, false));
    }

    /**
     * Uses the helper block registered for the owner's package, so the part's own class decides
     * which adapter answers later calls. Example: offset (2,0,-1) gives X=6, Y=4, Z=3 with
     * EXTENDED set. The part is waterlogged only when the replaced cell held source water.
     */
    public static BlockState forOffset(BlockPos offset, BlockState replaced, Block owner) {
        return FurnitureApi.helper(owner).func_176223_P().func_206870_a(EXTENDED, true)
                .func_206870_a(X, offset.func_177958_n() + 4)
                .func_206870_a(Y, offset.func_177956_o() + 4)
                .func_206870_a(Z, offset.func_177952_p() + 4)
                .func_206870_a(WATERLOGGED, replaced.func_204520_s().func_206886_c()
                        == Fluids.field_204546_a);
    }

    /**
     * Inverts the encoding as parent = pos + (center - value). Continuing the example, (6,4,3)
     * with center 4 gives pos + (-2,0,1), which undoes the offset (2,0,-1).
     */
    public static BlockPos parentPos(BlockState state, BlockPos pos) {
        int center = (Boolean) state.func_177229_b(EXTENDED) ? 4 : 1;
        return pos.func_177982_a(
                center - (Integer) state.func_177229_b(X),
                center - (Integer) state.func_177229_b(Y),
                center - (Integer) state.func_177229_b(Z));
    }

    @Override
    public boolean func_200123_i(BlockState state, IBlockReader world, BlockPos pos) {
        // The invisible part lets skylight pass through.
        return true;
    }

    @Override
    public int func_200011_d(BlockState state, IBlockReader world, BlockPos pos) {
        return 0;
    }

    @Override
    public PushReaction func_149656_h(BlockState state) {
        // Pistons may not move a part, because the stored offset is relative and a moved part
        // would point at the wrong parent.
        return PushReaction.BLOCK;
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(X, Y, Z, WATERLOGGED, EXTENDED);
    }

    @Override
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos,
            ISelectionContext context) {
        return FurnitureFootprint.partShape(world, pos, state);
    }

    @Override
    public VoxelShape func_220071_b(BlockState state, IBlockReader world, BlockPos pos,
            ISelectionContext context) {
        return FurnitureFootprint.partCollisionShape(world, pos, state);
    }

    @Override
    public VoxelShape func_230322_a_(BlockState state, IBlockReader world, BlockPos pos,
            ISelectionContext context) {
        return VoxelShapes.func_197880_a();
    }

    @Override
    public BlockRenderType func_149645_b(BlockState state) {
        return BlockRenderType.INVISIBLE;
    }

    @Override
    public BlockState func_185499_a(BlockState state, Rotation rotation) {
        // Decodes the offset, turns it about the vertical axis and re-encodes it, leaving Y
        // untouched. Example: extended X=5, Z=4 is offset (1,0,0); turned clockwise it becomes
        // (0,0,1), stored as X=4, Z=5.
        int center = (Boolean) state.func_177229_b(EXTENDED) ? 4 : 1;
        BlockPos rotated = new BlockPos(
                (Integer) state.func_177229_b(X) - center,
                (Integer) state.func_177229_b(Y) - center,
                (Integer) state.func_177229_b(Z) - center).func_190942_a(rotation);
        return state.func_206870_a(X, rotated.func_177958_n() + center)
                .func_206870_a(Z, rotated.func_177952_p() + center);
    }

    @Override
    public BlockState func_185471_a(BlockState state, Mirror mirror) {
        int center = (Boolean) state.func_177229_b(EXTENDED) ? 4 : 1;
        // Reflects the offset about the center, so a value becomes 2*center - value; for example,
        // extended Z=6 (+2) becomes 2 (-2). LEFT_RIGHT flips Z, FRONT_BACK flips X, and any other
        // mirror keeps the state.
        switch(mirror) {
        case LEFT_RIGHT:
            return state.func_206870_a(Z, 2 * center - (Integer) state.func_177229_b(Z));
        case FRONT_BACK:
            return state.func_206870_a(X, 2 * center - (Integer) state.func_177229_b(X));
        default:
            return state;
        }
    }

    @Override
    public FluidState func_204507_t(BlockState state) {
        // Waterlogged parts report still source water.
        return (Boolean) state.func_177229_b(WATERLOGGED)
                ? Fluids.field_204546_a.func_207204_a(false) : super.func_204507_t(state);
    }

    @Override
    public boolean func_196253_a(BlockState state, BlockItemUseContext context) {
        // Only block items can replace a part, and only when the block they would place is
        // compatible with the part's parent; anything else leaves the part in place.
        Item item = context.func_195996_i().func_77973_b();
        if (item instanceof BlockItem) {
            BlockItem block = (BlockItem) item;
            BlockPos parent = parentPos(state, context.func_195995_a());
            BlockState parentState = block.func_179223_d().func_176223_P();
            // A candidate with a horizontal facing gets the facing opposite the player's before
            // the compatibility test, which also gives it the clicked position rather than the
            // parent's.
            if (parentState.func_235901_b_(BlockStateProperties.field_208157_J)) {
                parentState = parentState.func_206870_a(
                        BlockStateProperties.field_208157_J, context.func_195992_f().func_176734_d());
            }
            return FurnitureFootprint.compatible(parentState, context.func_195995_a(),
                    context.func_195991_k().func_180495_p(parent), parent);
        }
        return false;
    }

    @Override
    public void func_176208_a(World world, BlockPos pos, BlockState state, PlayerEntity player) {
        // Only on the server, for a creative player breaking a valid part, is the parent destroyed
        // here, with drops off.
        if (!world.field_72995_K && player.func_184812_l_()
                && FurnitureFootprint.validPart(world, pos, state)) {
            FurnitureFootprint.destroyParents(world, pos, state, false);
        }
        super.func_176208_a(world, pos, state, player);
    }

    @Override
    public void func_225534_a_(BlockState state, ServerWorld world, BlockPos pos, Random random) {
        BlockPos parent = parentPos(state, pos);
        // The part is cleared only when its parent's position is loaded, so an unloaded parent is
        // never taken for a missing one; removal leaves the part's fluid behind.
        if (world.func_175667_e(parent)
                && !FurnitureFootprint.validPart(world, pos, state)) {
            world.func_180501_a(pos, state.func_204520_s().func_206883_i(), 3);
        }
    }

    @Override
    public ItemStack func_185473_a(IBlockReader world, BlockPos pos, BlockState state) {
        // Orphans pick nothing; otherwise the parent's own pick result is used at the parent's
        // position.
        if (!FurnitureFootprint.validPart(world, pos, state)) {
            return ItemStack.field_190927_a;
        }
        BlockPos parent = parentPos(state, pos);
        BlockState parentState = world.func_180495_p(parent);
        return parentState.func_177230_c().func_185473_a(world, parent, parentState);
    }

    private static ActionResultType useParent(World world, BlockPos parentPos, PlayerEntity player,
            Hand hand, BlockRayTraceResult hit) {
        BlockState parent = world.func_180495_p(parentPos);
        // Handlers are tried in order (registered interaction, then seat, then the parent's own
        // use), and the first result that consumes the action ends the chain.
        ActionResultType registered = FurnitureApi.interact(parent, world, parentPos, player);
        if (registered.func_226246_a_()) {
            return registered;
        }
        ActionResultType result = SeatBlock.use(parent, world, parentPos, player);
        if (result.func_226246_a_()) {
            return result;
        }
        return parent.func_227031_a_(world, player, hand, parentHit(hit, parentPos));
    }

    private static BlockRayTraceResult parentHit(BlockRayTraceResult hit, BlockPos pos) {
        // Keeps the hit location, face and inside flag but retargets the block position to the
        // parent, so the parent's use sees its own coordinates.
        return new BlockRayTraceResult(hit.func_216347_e(), hit.func_216354_b(), pos,
                hit.func_216353_d());
    }

    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos,
            PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        BlockPos parent = parentPos(state, pos);
        // Orphaned parts return PASS so the click falls through.
        return FurnitureFootprint.validPart(world, pos, state)
                ? useParent(world, parent, player, hand, hit) : ActionResultType.PASS;
    }

    @Override
    public void func_196243_a(BlockState state, World world, BlockPos pos,
            BlockState newState, boolean isMoving) {
        // Only a change to a different block counts as removal; property changes such as
        // waterlogging keep the same block and skip it.
        if (!state.func_203425_a(newState.func_177230_c())) {
            FurnitureFootprint.partRemoved(world, pos, state, newState);
        }
        super.func_196243_a(state, world, pos, newState, isMoving);
    }

    @Override
    public BlockState func_196271_a(BlockState state, Direction side, BlockState other,
            IWorld world, BlockPos pos, BlockPos otherPos) {
        // Any neighbour change schedules a tick one game tick later, where the part re-checks its
        // validity and removes itself if orphaned; waterlogged parts also schedule the water's own
        // tick.
        world.func_205220_G_().func_205360_a(pos, this, 1);
        if (state.func_177229_b(WATERLOGGED)) {
            world.func_205219_F_().func_205360_a(pos, Fluids.field_204546_a,
                    Fluids.field_204546_a.func_205569_a(world));
        }
        return state;
    }
}
