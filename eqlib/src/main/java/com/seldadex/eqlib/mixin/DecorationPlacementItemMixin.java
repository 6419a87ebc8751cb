/*
 * Routes BlockItem placement through PrecisePlacement: getPlacementState plans and begins a
 * placement, placeBlock commits the offset after success, and place ends it on return.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockItem.class)
public abstract class DecorationPlacementItemMixin {
	@Shadow protected abstract boolean canPlace(BlockPlaceContext context, BlockState state);

	@Inject(method = "getPlacementState", at = @At("HEAD"), cancellable = true)
	private void mdm$preciseState(BlockPlaceContext context,
			CallbackInfoReturnable<BlockState> callback) {
		// Placements that don't request precise placement keep vanilla behaviour.
		if (!PrecisePlacement.requested(context)) return;
		PrecisePlacement.Plan plan = PrecisePlacement.plan(context);
		// A null state makes vanilla placement fail, and end runs on every null return so no plan
		// is left open.
		if (!plan.valid()) {
			PrecisePlacement.end();
			callback.setReturnValue(null);
		} else {
			PrecisePlacement.begin(plan);
			// canPlace runs after begin, so its checks see the active plan.
			if (canPlace(context, plan.state())) callback.setReturnValue(plan.state());
			else {
				PrecisePlacement.end();
				callback.setReturnValue(null);
			}
		}
	}

	@Inject(method = "placeBlock", at = @At("RETURN"))
	private void mdm$storeOffset(BlockPlaceContext context, BlockState state,
			CallbackInfoReturnable<Boolean> callback) {
		// Stores the offset only when the block was actually placed.
		if (callback.getReturnValue()) {
			PrecisePlacement.commit(context.getLevel(), context.getClickedPos());
		}
	}

	@Inject(method = "place", at = @At("RETURN"))
	private void mdm$finish(CallbackInfoReturnable<InteractionResult> callback) {
		// Ends unconditionally, also when getPlacementState never began a plan.
		PrecisePlacement.end();
	}
}
