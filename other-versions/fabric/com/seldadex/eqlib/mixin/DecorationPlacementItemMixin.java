/*
 * Routes block-item placement through a precise-placement plan whenever PrecisePlacement reports
 * one is requested. At the head of getPlacementState a plan is built and, if valid and accepted by
 * the shadowed method_7709 check, its state is returned and a session is opened with begin. When
 * placeBlock returns true, the result is committed, and the return of place always calls end. The
 * required order is therefore begin, then commit, then end.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1747.class)
public abstract class DecorationPlacementItemMixin {
    @Shadow
    protected abstract boolean method_7709(class_1750 context, class_2680 state);

    @Inject(method = "getPlacementState", at = @At("HEAD"), cancellable = true)
    private void mdm$preciseState(class_1750 context, CallbackInfoReturnable<class_2680> callback) {
        // Without a request the callback is left untouched, so the normal placement-state logic
        // runs.
        if (!PrecisePlacement.requested(context)) return;
        PrecisePlacement.Plan plan = PrecisePlacement.plan(context);
        if (plan.valid()) {
            // The session is opened before the check and stays open for the commit in placeBlock
            // and the end in place.
            PrecisePlacement.begin(plan);
            if (method_7709(context, plan.state())) {
                callback.setReturnValue(plan.state());
                return;
            }
        }
        // An invalid or unplaceable plan cancels the placement entirely.
        PrecisePlacement.end();
        callback.setReturnValue(null);
    }

    @Inject(method = "placeBlock", at = @At("RETURN"))
    private void mdm$storeOffset(class_1750 context, class_2680 state, CallbackInfoReturnable<Boolean> callback) {
        // Commits only when placeBlock reports success, passing the two values read from the
        // context.
        if (callback.getReturnValue()) PrecisePlacement.commit(context.method_8045(), context.method_8037());
    }

    @Inject(method = "place", at = @At("RETURN"))
    private void mdm$finish(CallbackInfoReturnable<class_1269> callback) {
        // Runs on every return of place, including failed ones, so no session carries over into
        // the next placement.
        PrecisePlacement.end();
    }
}
