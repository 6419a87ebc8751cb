/*
 * After every LivingEntity tick finishes, and only for armor stands, this passes the stand and the
 * result of level() to SeatBlock.tickSeat, so seat handling runs once per tick after the entity's
 * own update.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.block.SeatBlock;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class SeatLifecycleMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void eqlib$cleanupSeat(CallbackInfo callback) {
        if (!((Object) this instanceof ArmorStand seat)) return;
        SeatBlock.tickSeat(seat.level(), seat);
    }
}
