/*
 * Defines the invisible helper block that fills the extra cells of multi-block furniture, each
 * part storing in its state the offset from the owning block. forOffset encodes that offset and
 * parentPos decodes it; interaction, pick-block, rotation and mirroring all route through the
 * parent position. Shape, validity, removal and creative-break logic are delegated to
 * FurnitureFootprint. Any neighbour update schedules a tick, and a tick that finds the part
 * invalid turns the cell back into its fluid. The compact encoding covers offsets from -1 to 1,
 * and the extended encoding covers -4 to 4.
 */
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

public class FurniturePartBlock extends Block implements SimpleWaterloggedBlock {
    /**
     * Stored values run 0..8; the actual offset is the value minus a centre of 4 when EXTENDED, or
     * 1 otherwise.
     */
    public static final IntegerProperty X = IntegerProperty.create("offset_x", 0, 8);
    public static final IntegerProperty Y = IntegerProperty.create("offset_y", 0, 8);
    public static final IntegerProperty Z = IntegerProperty.create("offset_z", 0, 8);
    public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public FurniturePartBlock(BlockBehaviour.Properties properties) {
        super(properties.strength(1.0F, 10.0F).noOcclusion().dynamicShape().pushReaction(FurnitureFootprint.IMMOVABLE)
                .isRedstoneConductor((state, level, pos) -> false));
        // Default 1,1,1 without EXTENDED decodes to offset zero, i.e. the part's parent is itself.
        registerDefaultState(stateDefinition.any().setValue(X, 1).setValue(Y, 1).setValue(Z, 1)
                .setValue(WATERLOGGED, false).setValue(EXTENDED, false));
    }

    /**
     * Always uses the extended encoding, so each offset component must lie in -4..4 or setValue
     * rejects the value. Example: offset (1,0,-2) stores X=5, Y=4, Z=2. The part starts
     * waterlogged when it replaces a water cell.
     */
    public static BlockState forOffset(BlockPos offset, BlockState replaced, Block owner) {
        return FurnitureApi.helper(owner).defaultBlockState().setValue(EXTENDED, true)
                .setValue(X, offset.getX() + 4).setValue(Y, offset.getY() + 4)
                .setValue(Z, offset.getZ() + 4)
                .setValue(WATERLOGGED, replaced.getFluidState().getType() == Fluids.WATER);
    }

    /**
     * Inverse of forOffset: X=5 with EXTENDED gives 4-5 = -1, so the parent lies one block toward
     * negative X.
     */
    public static BlockPos parentPos(BlockState state, BlockPos pos) {
        int center = state.getValue(EXTENDED) ? 4 : 1;
        return pos.offset(center - state.getValue(X), center - state.getValue(Y), center - state.getValue(Z));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(X, Y, Z, WATERLOGGED, EXTENDED); }
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return FurnitureFootprint.partShape(level, pos, state); }
    @Override public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return FurnitureFootprint.partCollisionShape(level, pos, state); }
    /**
     * Empty visual shape and invisible rendering leave all drawing to the parent block.
     */
    @Override public VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.empty(); }
    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Rotates the decoded offset about the vertical axis and re-encodes it; Y is left alone.
        // Example with CLOCKWISE_180: offset (1,0,-2) becomes (-1,0,2), stored as X=3, Z=6.
        int center = state.getValue(EXTENDED) ? 4 : 1;
        BlockPos offset = new BlockPos(state.getValue(X) - center, state.getValue(Y) - center, state.getValue(Z) - center).rotate(rotation);
        return state.setValue(X, offset.getX() + center).setValue(Z, offset.getZ() + center);
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Twice the centre, so maximum minus a value negates the offset: extended Z=6 (offset 2)
        // becomes 2 (offset -2).
        int maximum = state.getValue(EXTENDED) ? 8 : 2;
        return switch (mirror) {
            case LEFT_RIGHT -> state.setValue(Z, maximum - state.getValue(Z));
            case FRONT_BACK -> state.setValue(X, maximum - state.getValue(X));
            case NONE -> state;
        };
    }

    /**
     * Waterlogged parts report a still water source; otherwise the block's default fluid state is
     * used.
     */
    @Override public FluidState getFluidState(BlockState state) { return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state); }
    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only block items can replace a part. The candidate is the item's default state, turned
        // to face the player when it has a horizontal facing, and it is tested for compatibility
        // against the parent's current state.
        if (!(context.getItemInHand().getItem() instanceof BlockItem item)) return false;
        BlockPos parent = parentPos(state, context.getClickedPos());
        BlockState candidate = item.getBlock().defaultBlockState();
        if (candidate.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) candidate = candidate.setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        return FurnitureFootprint.compatible(candidate, context.getClickedPos(), context.getLevel().getBlockState(parent), parent);
    }

    /**
     * Runs only server-side for creative players on a valid part, passing false to destroyParents,
     * before normal break handling.
     */
    @Override public void playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { if (!level.isClientSide && player.isCreative() && FurnitureFootprint.validPart(level, pos, state)) FurnitureFootprint.destroyParents(level, pos, state, false); super.playerWillDestroy(level, pos, state, player); }
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Skips the check while the parent's chunk is unloaded, so a part is not judged invalid
        // just because its parent cannot be read. An invalid part becomes its fluid's block: water
        // for waterlogged parts, otherwise air.
        BlockPos parent = parentPos(state, pos);
        if (level.hasChunkAt(parent) && !FurnitureFootprint.validPart(level, pos, state)) level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
    }

    @Override public ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block yields the parent's item, or nothing when the part is orphaned.
        if (!FurnitureFootprint.validPart(level, pos, state)) return ItemStack.EMPTY;
        BlockPos parent = parentPos(state, pos); BlockState owner = level.getBlockState(parent); return owner.getBlock().getCloneItemStack(level, parent, owner);
    }

    /**
     * Tries three handlers on the parent in order: registered interactions, then seating, then the
     * parent block's own use. Each later handler runs only if the earlier one did not consume the
     * action.
     */
    private static InteractionResult useParent(Level level, BlockPos parent, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockState owner = level.getBlockState(parent);
        InteractionResult lightResult = FurnitureApi.interact(owner, level, parent, player);
        if (lightResult.consumesAction()) return lightResult;
        InteractionResult result = SeatBlock.use(owner, level, parent, player);
        return result.consumesAction() ? result : owner.use(level, player, hand, parentHit(hit, parent));
    }

    /**
     * Keeps the hit point and face but retargets the hit to the parent, so the parent's use code
     * sees its own position.
     */
    private static BlockHitResult parentHit(BlockHitResult hit, BlockPos parent) { return new BlockHitResult(hit.getLocation(), hit.getDirection(), parent, hit.isInside()); }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos parent = parentPos(state, pos);
        // Invalid parts pass, letting the click fall through instead of reaching a missing parent.
        return FurnitureFootprint.validPart(level, pos, state) ? useParent(level, parent, player, hand, hit) : InteractionResult.PASS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Reports removal only when the block type changes; property-only changes such as
        // waterlogging skip it.
        if (!state.is(replacement.getBlock())) FurnitureFootprint.partRemoved(level, pos, state, replacement);
        super.onRemove(state, level, pos, replacement, moving);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Any neighbour change schedules a tick one game tick later, which re-runs the validity
        // check; the state itself is returned unchanged.
        level.scheduleTick(pos, this, 1);
        // Waterlogged parts also schedule a water tick so the contained water can flow.
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return state;
    }
}
