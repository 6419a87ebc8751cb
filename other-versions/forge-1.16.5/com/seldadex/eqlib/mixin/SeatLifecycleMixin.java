/*
 * Runs SeatBlock.tickSeat at the end of every living entity's tick, but only for armor stands.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.block.SeatBlock;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ArmorStandEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class SeatLifecycleMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void eqlib$cleanupSeat(CallbackInfo callback) {
        // Every other living entity returns here before any seat logic runs.
        if (!((Object)this instanceof ArmorStandEntity)) return;
        ArmorStandEntity seat = (ArmorStandEntity)(Object)this;
        SeatBlock.tickSeat(seat.field_70170_p, seat);
    }
}
