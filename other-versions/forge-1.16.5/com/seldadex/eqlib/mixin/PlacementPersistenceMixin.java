/*
 * Stores a placement offset with every tile entity that has one. The offset is written into the
 * saved tag as a flag plus three coordinates and read back on load. Whenever an offset exists, the
 * client sync tag and packet are replaced by the full saved tag, so the offset reaches clients.
 * Reading and writing both go through the PlacementOffsetAccess view of the same object.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.placement.PlacementOffsetAccess;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.play.server.SUpdateTileEntityPacket;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.vector.Vector3d;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TileEntity.class)
public abstract class PlacementPersistenceMixin {
    @Inject(method = "load", at = @At("RETURN"))
    private void mdm$read(BlockState state, CompoundNBT tag, CallbackInfo callback) {
        PlacementOffsetAccess data = (PlacementOffsetAccess)this;
        // A missing flag sets the offset to null rather than keeping the old value, so a tag
        // without the keys clears any earlier offset.
        data.mdm$setPlacementOffset(tag.func_74767_n("mdm_precise") ? new Vector3d(
                tag.func_74769_h("mdm_offset_x"), tag.func_74769_h("mdm_offset_y"), tag.func_74769_h("mdm_offset_z")) : null);
        // Requests a block update so that a freshly loaded offset is rendered and synced again.
        if (data.mdm$getPlacementOffset() != null) PrecisePlacement.refresh((TileEntity)(Object)this);
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void mdm$write(CompoundNBT tag, CallbackInfoReturnable<CompoundNBT> callback) {
        Vector3d offset = ((PlacementOffsetAccess)this).mdm$getPlacementOffset();
        // Tile entities without an offset get no extra keys, so their saved tags stay as the base
        // save produced them.
        if (offset == null) return;
        tag.func_74757_a("mdm_precise", true);
        tag.func_74780_a("mdm_offset_x", offset.field_72450_a);
        tag.func_74780_a("mdm_offset_y", offset.field_72448_b);
        tag.func_74780_a("mdm_offset_z", offset.field_72449_c);
    }

    @Inject(method = "getUpdateTag", at = @At("HEAD"), cancellable = true)
    private void mdm$syncTag(CallbackInfoReturnable<CompoundNBT> callback) {
        if (((PlacementOffsetAccess)this).mdm$getPlacementOffset() != null) {
            // Returns the full save output, which includes the keys added by mdm$write.
            callback.setReturnValue(((TileEntity)(Object)this).func_189515_b(new CompoundNBT()));
        }
    }

    @Inject(method = "getUpdatePacket", at = @At("HEAD"), cancellable = true)
    private void mdm$syncPacket(CallbackInfoReturnable<SUpdateTileEntityPacket> callback) {
        if (((PlacementOffsetAccess)this).mdm$getPlacementOffset() != null) {
            // The packet carries the update tag above, so it holds the offset as well.
            callback.setReturnValue(new SUpdateTileEntityPacket(((TileEntity)(Object)this).func_174877_v(), 0,
                    ((TileEntity)(Object)this).func_189517_E_()));
        }
    }
}
