/*
 * Saves the placement offset as a flag and three doubles, restores it on load, and makes block
 * entities that carry an offset send their saved data to clients. Loading goes through the setter,
 * so the client hooks see every restored value.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.placement.PlacementOffsetAccess;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stores the placement offset on the block entity that owns the anchored
 * block and syncs it through the block entity's update tag and packet.
 */ @Mixin(BlockEntity.class)
public abstract class PlacementPersistenceMixin {
	/**
	 * Runs after vanilla loading, so the offset is read from the same tag.
	 */
	@Inject(method = "loadAdditional", at = @At("RETURN"))
	private void mdm$read(ValueInput tag, CallbackInfo callback) {
		PlacementOffsetAccess data = (PlacementOffsetAccess) this;
		// A missing flag sets the offset to null, so a reload clears any earlier value; absent
		// coordinates read as 0.0.
		data.mdm$setPlacementOffset(tag.getBooleanOr("mdm_precise", false) ? new Vec3(
				tag.getDoubleOr("mdm_offset_x", 0.0),
				tag.getDoubleOr("mdm_offset_y", 0.0),
				tag.getDoubleOr("mdm_offset_z", 0.0)) : null);
		if (data.mdm$getPlacementOffset() != null) {
			PrecisePlacement.refresh((BlockEntity) (Object) this);
		}
	}

	@Inject(method = "saveAdditional", at = @At("RETURN"))
	private void mdm$write(ValueOutput tag, CallbackInfo callback) {
		Vec3 offset = ((PlacementOffsetAccess) this).mdm$getPlacementOffset();
		// Without an offset nothing is written, leaving vanilla data unchanged.
		if (offset == null) return;
		tag.putBoolean("mdm_precise", true);
		tag.putDouble("mdm_offset_x", offset.x);
		tag.putDouble("mdm_offset_y", offset.y);
		tag.putDouble("mdm_offset_z", offset.z);
	}

	/**
	 * Vanilla returns an empty update tag; with an offset, the full saved data, including the keys
	 * above, is sent instead.
	 */
	@Inject(method = "getUpdateTag", at = @At("HEAD"), cancellable = true)
	private void mdm$syncTag(HolderLookup.Provider lookup,
			CallbackInfoReturnable<CompoundTag> callback) {
		if (((PlacementOffsetAccess) this).mdm$getPlacementOffset() != null) {
			callback.setReturnValue(((BlockEntity) (Object) this).saveWithoutMetadata(lookup));
		}
	}

	@Inject(method = "getUpdatePacket", at = @At("HEAD"), cancellable = true)
	private void mdm$syncPacket(CallbackInfoReturnable<ClientboundBlockEntityDataPacket> callback) {
		if (((PlacementOffsetAccess) this).mdm$getPlacementOffset() != null) {
			// create builds the packet from getUpdateTag, so it carries the tag above; without an
			// offset, vanilla's result stays.
			callback.setReturnValue(ClientboundBlockEntityDataPacket.create((BlockEntity) (Object) this));
		}
	}
}
