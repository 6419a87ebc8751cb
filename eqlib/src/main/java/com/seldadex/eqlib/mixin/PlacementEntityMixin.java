/*
 * Adds a placement offset to every block entity and reports it to the client hooks. When a server
 * block entity with an offset is removed and its block is gone from the loaded chunk, the
 * furniture parts that point back to it are cleared.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.block.FurnitureFootprint;
import com.seldadex.eqlib.block.FurniturePartBlock;
import com.seldadex.eqlib.placement.PlacementOffsetAccess;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntity.class)
public abstract class PlacementEntityMixin implements PlacementOffsetAccess {
	/**
	 * Null means the block was placed without a precise offset.
	 */
	@Unique private Vec3 mdm$placementOffset;

	@Override public Vec3 mdm$getPlacementOffset() { return mdm$placementOffset; }
	@Override public void mdm$setPlacementOffset(Vec3 offset) {
		mdm$placementOffset = offset;
		// Notifies on every set, null included, so the client cache drops cleared offsets.
		PrecisePlacement.clientDataChanged.accept((BlockEntity) (Object) this, offset);
	}

	/**
	 * loadAdditional can set the offset before the level is known, and the client hook ignores
	 * entities without a level, so the offset is announced again here.
	 */
	@Inject(method = "setLevel", at = @At("RETURN"))
	private void mdm$clientDataReady(CallbackInfo callback) {
		PrecisePlacement.clientDataChanged.accept((BlockEntity) (Object) this, mdm$placementOffset);
	}

	/**
	 * Runs at HEAD, before removal; the client cleanup hook fires for every entity.
	 */
	@Inject(method = "setRemoved", at = @At("HEAD"))
	private void mdm$removeFootprint(CallbackInfo callback) {
		BlockEntity entity = (BlockEntity) (Object) this;
		PrecisePlacement.clientDataRemoved.accept(entity);
		Level level = entity.getLevel();
		BlockPos pos = entity.getBlockPos();
		if (mdm$placementOffset == null || !(level instanceof ServerLevel)) return;
		// getChunkNow never loads a chunk, and x >> 4 gives the chunk coordinate, so -17 gives -2.
		LevelChunk chunk = ((ServerLevel) level).getChunkSource()
				.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
		// Footprint parts are only cleared when the chunk is loaded and the block
		// itself is gone from it.
		if (chunk == null || chunk.getBlockState(pos).is(entity.getBlockState().getBlock())) return;
		Vec3 offset = mdm$placementOffset;
		// The full shape, moved by the stored offset, yields the cells the furniture covers.
		VoxelShape full = PrecisePlacement.rawShape(entity.getBlockState(), level, pos, false)
				.move(offset.x, offset.y, offset.z);
		for (BlockPos delta : FurnitureFootprint.offsets(full)) {
			BlockPos cell = pos.offset(delta);
			LevelChunk cellChunk = ((ServerLevel) level).getChunkSource()
					.getChunkNow(cell.getX() >> 4, cell.getZ() >> 4);
			if (cellChunk == null) continue;
			BlockState state = cellChunk.getBlockState(cell);
			// Only parts whose parent is this position are cleared, leaving neighbouring furniture
			// intact.
			if (state.getBlock() instanceof FurniturePartBlock
					&& FurniturePartBlock.parentPos(state, cell).equals(pos)) {
				// Replacing the part with its fluid's block leaves the water of a waterlogged
				// part; flag 3 updates neighbours and clients.
				level.setBlock(cell, state.getFluidState().createLegacyBlock(), 3);
			}
		}
	}
}
