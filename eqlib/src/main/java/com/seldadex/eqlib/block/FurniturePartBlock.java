/*
 * Provides the invisible, immovable placeholder that fills each extra cell of a multicell
 * furniture block. Its state stores the offset back to the owning block. Shape, collision,
 * pick-block and interaction are all forwarded to that owner through FurnitureFootprint and the
 * owner's state. Any neighbour change schedules a tick, and the tick removes the part once its
 * owner no longer covers the cell. Breaking or replacing the part tears down the owner unless the
 * new block is compatible with it.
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
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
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
   public static final IntegerProperty X = IntegerProperty.create("offset_x", 0, 8);
   public static final IntegerProperty Y = IntegerProperty.create("offset_y", 0, 8);
   public static final IntegerProperty Z = IntegerProperty.create("offset_z", 0, 8);
   public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");
   public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

   public FurniturePartBlock(BlockBehaviour.Properties properties) {
      // The shape depends on the owner and its neighbours, so it is dynamic. The part cannot be
      // pushed by pistons, so it never separates from its owner, and it never conducts redstone.
      super(properties.strength(1.0F, 10.0F).noOcclusion().dynamicShape()
         .pushReaction(FurnitureFootprint.IMMOVABLE)
         .isRedstoneConductor((state, level, pos) -> false)
      );
      // With EXTENDED false the centre is 1. The defaults X=Y=Z=1 therefore decode to a zero
      // offset, meaning the part is its own parent.
      this.registerDefaultState(
         this.stateDefinition.any()
            .setValue(X, 1)
            .setValue(Y, 1)
            .setValue(Z, 1)
            .setValue(WATERLOGGED, false)
            .setValue(EXTENDED, false)
      );
   }

   /**
    * Gets the part block from the owner's registered adapter. Each component is stored plus 4, so
    * each must lie in -4..4 to fit the 0..8 property range. The part is waterlogged only if the
    * replaced state held water source fluid.
    */
   public static BlockState forOffset(BlockPos offset, BlockState replaced, Block owner) {
      return FurnitureApi.helper(owner)
         .defaultBlockState()
         .setValue(EXTENDED, true)
         .setValue(X, offset.getX() + 4)
         .setValue(Y, offset.getY() + 4)
         .setValue(Z, offset.getZ() + 4)
         .setValue(WATERLOGGED, replaced.getFluidState().getType() == Fluids.WATER);
   }

   public static BlockPos parentPos(BlockState state, BlockPos pos) {
      // Offsets are stored shifted by the center value (4 when extended, 1 otherwise)
      int center = state.getValue(EXTENDED) ? 4 : 1;
      // Example: a cell at parent+(2,0,-1) stores X=6, Y=4, Z=3. Decoding adds (4-6, 4-4, 4-3) =
      // (-2,0,1) to the cell position, which gives back the parent.
      return pos.offset(center - state.getValue(X), center - state.getValue(Y), center - state.getValue(Z));
   }

   protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
      builder.add(X, Y, Z, WATERLOGGED, EXTENDED);
   }

   public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return FurnitureFootprint.partShape(level, pos, state);
   }

   public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return FurnitureFootprint.partCollisionShape(level, pos, state);
   }

   public VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return Shapes.empty();
   }

   public RenderShape getRenderShape(BlockState state) {
      return RenderShape.INVISIBLE;
   }

   public BlockState rotate(BlockState state, Rotation rotation) {
      // Only X and Z are rotated about the centre. Y is unchanged because a horizontal rotation
      // keeps heights.
      int center = state.getValue(EXTENDED) ? 4 : 1;
      BlockPos offset = new BlockPos(
            state.getValue(X) - center,
            state.getValue(Y) - center,
            state.getValue(Z) - center
         )
         .rotate(rotation);
      return state.setValue(X, offset.getX() + center).setValue(Z, offset.getZ() + center);
   }

   public BlockState mirror(BlockState state, Mirror mirror) {
      int center = state.getValue(EXTENDED) ? 4 : 1;
      return switch (mirror) {
         // Reflects the stored value about the centre. Example: extended with Z=6 (offset +2)
         // becomes 8-6=2 (offset -2).
         case LEFT_RIGHT -> state.setValue(Z, 2 * center - state.getValue(Z));
         case FRONT_BACK -> state.setValue(X, 2 * center - state.getValue(X));
         default -> state;
      };
   }

   public FluidState getFluidState(BlockState state) {
      return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
   }

   public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
      // Only block items can replace a part. The candidate takes the facing a typical block would
      // get from the player's direction, and replacement is allowed only if that candidate is
      // compatible with the part's owner.
      if (context.getItemInHand().getItem() instanceof BlockItem item) {
         BlockPos parent = parentPos(state, context.getClickedPos());
         BlockState candidate = item.getBlock().defaultBlockState();
         if (candidate.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            candidate = candidate.setValue(
               BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite()
            );
         }

         return FurnitureFootprint.compatible(
            candidate,
            context.getClickedPos(),
            context.getLevel().getBlockState(parent),
            parent
         );
      } else {
         return false;
      }
   }

   public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
      // In creative mode no drop happens, so the owner is destroyed without drops, on the server
      // only.
      if (!level.isClientSide() && player.isCreative() && FurnitureFootprint.validPart(level, pos, state)) {
         FurnitureFootprint.destroyParents(level, pos, state, false);
      }

      return super.playerWillDestroy(level, pos, state, player);
   }

   public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
      BlockPos parent = parentPos(state, pos);
      // Waits until the owner's chunk is loaded, so the part is not removed because of an unloaded
      // owner. Removal leaves water behind when the part was waterlogged.
      if (level.hasChunkAt(parent) && !FurnitureFootprint.validPart(level, pos, state)) {
         level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
      }
   }

   public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
      if (!FurnitureFootprint.validPart(level, pos, state)) {
         return ItemStack.EMPTY;
      } else {
         BlockPos parent = parentPos(state, pos);
         BlockState owner = level.getBlockState(parent);
         return owner.getCloneItemStack(level, parent, includeData);
      }
   }

   private static InteractionResult useParent(Level level, BlockPos parent, Player player, BlockHitResult hit) {
      BlockState owner = level.getBlockState(parent);
      // The interaction registered for the owner's package gets the first chance, then seating.
      // If neither consumes the action, the owner's own empty-hand use runs, with the hit moved
      // onto the owner.
      InteractionResult registered = FurnitureApi.interact(owner, level, parent, player);
      if (registered.consumesAction()) return registered;
      InteractionResult result = SeatBlock.use(owner, level, parent, player);
      return result.consumesAction() ? result : owner.useWithoutItem(level, player, parentHit(hit, parent));
   }

   private static BlockHitResult parentHit(BlockHitResult hit, BlockPos parent) {
      // Keeps the hit point, face and inside flag, but targets the owner's position so the owner's
      // handlers see their own block.
      return new BlockHitResult(hit.getLocation(), hit.getDirection(), parent, hit.isInside());
   }

   public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
      BlockPos parent = parentPos(state, pos);
      return FurnitureFootprint.validPart(level, pos, state)
         ? useParent(level, parent, player, hit)
         : InteractionResult.PASS;
   }

   public InteractionResult useItemOn(
      ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit
   ) {
      BlockPos parent = parentPos(state, pos);
      // For an invalid part, TRY_WITH_EMPTY_HAND lets the game fall through to useWithoutItem,
      // which then passes.
      return FurnitureFootprint.validPart(level, pos, state)
         ? level.getBlockState(parent).useItemOn(stack, level, player, hand, parentHit(hit, parent))
         : InteractionResult.TRY_WITH_EMPTY_HAND;
   }

   protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
      // The state read here is the one that replaced this part. It decides whether the owner
      // survives.
      FurnitureFootprint.partRemoved(level, pos, state, level.getBlockState(pos));
      super.affectNeighborsAfterRemoval(state, level, pos, moving);
   }

   protected BlockState updateShape(
      BlockState state,
      LevelReader level,
      ScheduledTickAccess ticks,
      BlockPos pos,
      Direction direction,
      BlockPos neighborPos,
      BlockState neighborState,
      RandomSource random
   ) {
      // Every neighbour change re-checks validity on the next tick through tick(). Waterlogged
      // parts also schedule water flow.
      ticks.scheduleTick(pos, this, 1);
      if (state.getValue(WATERLOGGED)) {
         ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
      }

      return state;
   }
}
