/*
 * A two-cell sofa of the tests' furniture mod: it reaches one cell to the right of its facing,
 * seats players, and keeps its parts in step where a furniture mod would.
 */
package com.seldadex.testfurniture;

import com.seldadex.eqlib.block.FurnitureFootprint;
import com.seldadex.eqlib.block.MulticellFurniture;
import com.seldadex.eqlib.block.SeatBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * TestFurnitureMod registers every SofaBlock as sittable, and its pairing rule accepts only
 * another state of the same block.
 */
public class SofaBlock extends HorizontalDirectionalBlock implements MulticellFurniture, EntityBlock {
    /** Uses of the sofa itself that reached its own handler. */
    public int ownUses;

    public SofaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement always sets the facing from the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    /**
     * The footprint reaches one cell toward the clockwise side of the facing. For example, facing
     * NORTH gives right EAST (stepX 1, stepZ 0), so the box runs from (0,0,0) to (2,0.5,1) and
     * covers x+1. Facing SOUTH gives WEST (stepX -1), so the box runs from (-1,0,0) to (1,0.5,1).
     */
    @Override public VoxelShape getFurnitureShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction right = state.getValue(FACING).getClockWise();
        return Shapes.box(Math.min(0, right.getStepX()), 0, Math.min(0, right.getStepZ()),
                Math.max(1, 1 + right.getStepX()), 0.5, Math.max(1, 1 + right.getStepZ()));
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each cell gets only its own slice of the two-cell footprint, so the box at one position
        // never spills into the neighbouring cell.
        return FurnitureFootprint.localShape(FurnitureFootprint.fullShape(state, level, pos), BlockPos.ZERO);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The sofa faces back toward the player. Whatever FurnitureFootprint.placement returns,
        // including for a footprint it refuses, is handed to the game unchanged.
        return FurnitureFootprint.placement(defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite()), context);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Parts are built from the placed state, so its facing decides which neighbouring cell
        // gets the part.
        FurnitureFootprint.placeParts(level, pos, state);
    }

    @Override protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        // Removing the main block clears its parts, which are located from the old state's facing.
        FurnitureFootprint.removeParts(level, pos, state);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The count goes up before seating is attempted, so it also counts uses that SeatBlock.use
        // turns down.
        ownUses++;
        return SeatBlock.use(state, level, pos, player);
    }

    /**
     * A plain BlockEntity with no data of its own.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state); }
}
