/*
 * For block states whose block PrecisePlacement supports, replaces the normal offset lookup. The
 * returned offset is the precise offset stored for that position plus the model offset from
 * FurnitureApi. hasOffsetFunction is forced to true for the same blocks so that the offset lookup
 * is used for them.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4970.class_4971.class)
public abstract class PixelPlacementOffsetMixin {
    @Shadow
    protected abstract class_2680 method_26233();

    @Inject(method = "getOffset", at = @At("HEAD"), cancellable = true)
    private void mdm$offset(class_1922 level, class_2338 pos, CallbackInfoReturnable<class_243> callback) {
        class_2680 state = method_26233();
        // Unsupported blocks fall through to the normal offset lookup.
        if (!PrecisePlacement.supported(state.method_26204())) return;
        class_243 offset = PrecisePlacement.offset(level, pos);
        // The two offsets add component-wise. For example, (0.25, 0, 0) plus (0, 0.5, 0) gives
        // (0.25, 0.5, 0).
        offset = offset.method_1019(FurnitureApi.modelOffset(state));
        callback.setReturnValue(offset);
    }

    @Inject(method = "hasOffsetFunction", at = @At("HEAD"), cancellable = true)
    private void mdm$hasOffset(CallbackInfoReturnable<Boolean> callback) {
        // Only ever forces true, and other blocks keep their normal answer.
        if (PrecisePlacement.supported(method_26233().method_26204())) callback.setReturnValue(true);
    }
}
