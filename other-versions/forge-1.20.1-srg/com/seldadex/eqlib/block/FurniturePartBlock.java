package com.seldadex.eqlib.block;

import com.seldadex.eqlib.api.FurnitureApi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible filler block for one cell of a multi-cell piece of furniture. Its state records where
 * its owner is, as offsets X, Y and Z stored relative to a centre value: 4 when EXTENDED is true,
 * 1 otherwise. Shape, picking, use and removal are all passed through FurnitureFootprint to that
 * owner. The part checks its own validity again on a scheduled tick, which m_7417_ asks for after
 * any neighbour changes.
 */
public class FurniturePartBlock extends Block implements SimpleWaterloggedBlock {
    public static final IntegerProperty X = IntegerProperty.m_61631_("offset_x", 0, 8);
    public static final IntegerProperty Y = IntegerProperty.m_61631_("offset_y", 0, 8);
    public static final IntegerProperty Z = IntegerProperty.m_61631_("offset_z", 0, 8);
    public static final BooleanProperty EXTENDED = BooleanProperty.m_61465_("extended");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public FurniturePartBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60913_(1f, 10f).m_60955_().m_60988_()
                .m_278166_(FurnitureFootprint.IMMOVABLE).m_60924_((state, level, pos) -> false));
        // The default of 1,1,1 with EXTENDED false decodes, with centre 1, to an offset of zero.
        // parentPos therefore points at the part's own position.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(X, 1).m_61124_(Y, 1).m_61124_(Z, 1)
                .m_61124_(WATERLOGGED, false).m_61124_(EXTENDED, false));
    }

    /**
     * Stores the offset plus 4, which fits the 0..8 range for offsets from -4 to 4. For example,
     * offset (-1,0,2) becomes X=3, Y=4, Z=6. The part is waterlogged when the block it replaces
     * has the fluid Fluids.f_76193_.
     */
    public static BlockState forOffset(BlockPos offset, BlockState replaced, Block owner) {
        return FurnitureApi.helper(owner).m_49966_()
                .m_61124_(EXTENDED, true)
                .m_61124_(X, offset.m_123341_() + 4)
                .m_61124_(Y, offset.m_123342_() + 4)
                .m_61124_(Z, offset.m_123343_() + 4)
                .m_61124_(WATERLOGGED, replaced.m_60819_().m_76152_() == Fluids.f_76193_);
    }

    /**
     * Subtracts the stored value from the centre. A part at (10,64,10) with X=3, Y=4, Z=6 and
     * EXTENDED true gives a parent at (11,64,8).
     */
    public static BlockPos parentPos(BlockState state, BlockPos pos) {
        int center = state.m_61143_(EXTENDED) ? 4 : 1;
        return pos.m_7918_(center - state.m_61143_(X), center - state.m_61143_(Y), center - state.m_61143_(Z));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(X, Y, Z, WATERLOGGED, EXTENDED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FurnitureFootprint.partShape(level, pos, state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FurnitureFootprint.partCollisionShape(level, pos, state);
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Decodes the offset, applies m_7954_ with the rotation, and encodes it again. Only X and
        // Z are written back, so Y is never changed by rotation.
        int center = state.m_61143_(EXTENDED) ? 4 : 1;
        BlockPos offset = new BlockPos(state.m_61143_(X) - center, state.m_61143_(Y) - center, state.m_61143_(Z) - center)
                .m_7954_(rotation);
        return state.m_61124_(X, offset.m_123341_() + center).m_61124_(Z, offset.m_123343_() + center);
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring reflects one axis around the centre. With EXTENDED true, Z=6 (offset +2)
        // becomes 2*4-6=2 (offset -2).
        int center = state.m_61143_(EXTENDED) ? 4 : 1;
        return switch (mirror) {
            case LEFT_RIGHT -> state.m_61124_(Z, 2 * center - state.m_61143_(Z));
            case FRONT_BACK -> state.m_61124_(X, 2 * center - state.m_61143_(X));
            default -> state;
        };
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        // Only block items can replace a part, and only when the block they would place is
        // compatible with this part's owner. If the candidate has property f_61374_, it is given
        // the direction from m_8125_() after m_122424_, before the check runs.
        if (context.m_43722_().m_41720_() instanceof BlockItem item) {
            BlockPos parent = parentPos(state, context.m_8083_());
            BlockState candidate = item.m_40614_().m_49966_();
            if (candidate.m_61138_(BlockStateProperties.f_61374_)) {
                candidate = candidate.m_61124_(BlockStateProperties.f_61374_, context.m_8125_().m_122424_());
            }
            return FurnitureFootprint.compatible(candidate, context.m_8083_(), context.m_43725_().m_8055_(parent), parent);
        }
        return false;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs only when level.f_46443_ is false, player.m_7500_() holds and the part is valid. It
        // then destroys the owner and any shared neighbours with drops disabled, before the normal
        // handling in super.
        if (!level.f_46443_ && player.m_7500_() && FurnitureFootprint.validPart(level, pos, state)) {
            FurnitureFootprint.destroyParents(level, pos, state, false);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos parent = parentPos(state, pos);
        // The part checks its own validity only when m_46805_ holds for the parent position. It is
        // never removed while its owner's position fails that check. An invalid part is replaced
        // by the block state of its fluid state.
        if (level.m_46805_(parent) && !FurnitureFootprint.validPart(level, pos, state)) {
            level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        }
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // An invalid part yields ItemStack.f_41583_. Otherwise the owner supplies the item.
        if (!FurnitureFootprint.validPart(level, pos, state)) return ItemStack.f_41583_;
        BlockPos parent = parentPos(state, pos);
        BlockState owner = level.m_8055_(parent);
        return owner.m_60734_().m_7397_(level, parent, owner);
    }

    /**
     * Tries FurnitureApi.interact first, then SeatBlock.use, then the owner's own handler. The
     * first result that passes m_19077_ is returned, so later steps never see that interaction.
     */
    private static InteractionResult useParent(Level level, BlockPos parent, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockState owner = level.m_8055_(parent);
        InteractionResult lightResult = FurnitureApi.interact(owner, level, parent, player);
        if (lightResult.m_19077_()) return lightResult;
        InteractionResult result = SeatBlock.use(owner, level, parent, player);
        return result.m_19077_() ? result : owner.m_60664_(level, player, hand, parentHit(hit, parent));
    }

    /**
     * Keeps the hit location, face and last flag of the original hit, and points it at the parent,
     * so the owner's handler sees a hit on itself.
     */
    private static BlockHitResult parentHit(BlockHitResult hit, BlockPos parent) {
        return new BlockHitResult(hit.m_82450_(), hit.m_82434_(), parent, hit.m_82436_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        BlockPos parent = parentPos(state, pos);
        return FurnitureFootprint.validPart(level, pos, state)
                ? useParent(level, parent, player, hand, hit)
                : InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Only runs when the block itself changes. A new state of this same block, such as a
        // waterlogging change, does not count as removing the part.
        if (!state.m_60713_(replacement.m_60734_())) FurnitureFootprint.partRemoved(level, pos, state, replacement);
        super.m_6810_(state, level, pos, replacement, moving);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Validity is not checked right away. A tick scheduled through m_186460_ runs m_213897_,
        // and the state is returned unchanged. A waterlogged part also schedules a fluid tick.
        level.m_186460_(pos, this, 1);
        if (state.m_61143_(WATERLOGGED)) level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        return state;
    }
}
