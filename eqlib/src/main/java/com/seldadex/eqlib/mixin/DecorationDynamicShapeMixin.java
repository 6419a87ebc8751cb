/*
 * Marks blocks of classes supported by the furniture API as having a dynamic shape, so their shape
 * is worked out per position rather than cached.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.api.FurnitureApi;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockBehaviour.class)
public abstract class DecorationDynamicShapeMixin {
	@Shadow @Final @Mutable protected boolean dynamicShape;

	/**
	 * Runs when the constructor returns, after the field is set, and getClass sees the concrete
	 * subclass.
	 */
	@Inject(method = "<init>", at = @At("RETURN"))
	private void mdm$dynamicPlacement(CallbackInfo callback) {
		// Only block classes supported by the furniture API get a dynamic shape.
		if (FurnitureApi.supportsClass(getClass())) {
			dynamicShape = true;
		}
	}
}
