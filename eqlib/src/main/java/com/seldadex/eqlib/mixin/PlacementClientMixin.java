/*
 * Hooks the client so that PlacementClientData is installed once after construction and ticked at
 * the start of every client tick.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.client.placement.PlacementClientData;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class PlacementClientMixin {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void mdm$installClientData(CallbackInfo callback) {
        PlacementClientData.install();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void mdm$worldChanged(CallbackInfo callback) {
        // Runs before the rest of the client tick's work.
        PlacementClientData.tick();
    }
}
