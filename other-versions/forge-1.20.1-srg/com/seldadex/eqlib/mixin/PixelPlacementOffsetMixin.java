/*
 * Makes block states whose block passes PrecisePlacement.supported report a position-dependent
 * offset. Both injections run at the head of BlockStateBase methods. getOffset returns the
 * PrecisePlacement.offset value for the position combined through m_82549_ with
 * FurnitureApi.modelOffset, and hasOffsetFunction reports true.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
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
    @Shadow protected abstract BlockState m_7160_();

    @Inject(method = "getOffset", at = @At("HEAD"), cancellable = true)
    private void mdm$offset(BlockGetter level, BlockPos position, CallbackInfoReturnable<Vec3> callback) {
        var state = m_7160_();
        // Returning without setReturnValue leaves the call uncancelled, so the original offset
        // logic runs for unsupported blocks.
        if (!PrecisePlacement.supported(state.m_60734_())) return;
        var offset = PrecisePlacement.offset(level, position);
        callback.setReturnValue(offset.m_82549_(FurnitureApi.modelOffset(state)));
    }

    @Inject(method = "hasOffsetFunction", at = @At("HEAD"), cancellable = true)
    private void mdm$hasOffset(CallbackInfoReturnable<Boolean> callback) {
        // Only ever forces true; unsupported states keep the original method's answer.
        if (PrecisePlacement.supported(m_7160_().m_60734_())) callback.setReturnValue(true);
    }
}
