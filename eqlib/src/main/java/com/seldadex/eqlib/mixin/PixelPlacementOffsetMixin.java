/*
 * Gives supported blocks an offset made of the stored client offset plus the model offset. It also
 * reports an offset function for them, so vanilla applies getOffset.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class PixelPlacementOffsetMixin {
	@Shadow protected abstract BlockState asState();

	@Inject(method = "getOffset", at = @At("HEAD"), cancellable = true)
	private void mdm$offset(BlockPos pos, CallbackInfoReturnable<Vec3> callback) {
		BlockState state = asState();
		// Unsupported blocks keep vanilla offsets.
		if (!PrecisePlacement.supported(state.getBlock())) return;
		// While a placement is being planned, stored offsets are ignored and only
		// the model offset applies.
		Vec3 offset = PrecisePlacement.isPlanning() ? Vec3.ZERO : PrecisePlacement.clientOffset.apply(pos);
		// For example, a stored (0.25, 0, 0) plus a model (0, 0, 0.125) gives (0.25, 0, 0.125).
		offset = offset.add(FurnitureApi.modelOffset(state));

		callback.setReturnValue(offset);
	}

	@Inject(method = "hasOffsetFunction", at = @At("HEAD"), cancellable = true)
	private void mdm$hasOffset(CallbackInfoReturnable<Boolean> callback) {
		// Forced true so the offset above applies to supported blocks.
		if (PrecisePlacement.supported(asState().getBlock())) callback.setReturnValue(true);
	}
}
