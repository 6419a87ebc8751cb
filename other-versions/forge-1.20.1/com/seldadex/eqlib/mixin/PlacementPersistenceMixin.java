/*
 * Keeps a block entity's placement offset across saves and client sync. Loading reads the offset
 * from NBT, and saving writes it only when one is set. While an offset is set, the update tag and
 * update packet are forced, so clients receive the offset with every block update.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.placement.PlacementOffsetAccess;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockEntity.class)
public abstract class PlacementPersistenceMixin {
    /**
     * Runs after the normal load has finished. A tag without a true "mdm_precise" flag sets the
     * offset to null, so reloading such data clears any earlier offset. Only when an offset was
     * restored is a block update sent to resync clients.
     */
    @Inject(method = "load", at = @At("RETURN"))
    private void mdm$read(CompoundTag tag, CallbackInfo callback) {
        PlacementOffsetAccess data = (PlacementOffsetAccess) this;
        data.mdm$setPlacementOffset(tag.getBoolean("mdm_precise") ? new Vec3(
                tag.getDouble("mdm_offset_x"), tag.getDouble("mdm_offset_y"), tag.getDouble("mdm_offset_z")) : null);
        if (data.mdm$getPlacementOffset() != null) {
            PrecisePlacement.refresh((BlockEntity) (Object) this);
        }
    }

    /**
     * Nothing is written when the offset is null, so a missing "mdm_precise" flag on load means no
     * offset. These keys must match the ones read in mdm$read.
     */
    @Inject(method = "saveAdditional", at = @At("RETURN"))
    private void mdm$write(CompoundTag tag, CallbackInfo callback) {
        Vec3 offset = ((PlacementOffsetAccess) this).mdm$getPlacementOffset();
        if (offset == null) {
            return;
        }
        tag.putBoolean("mdm_precise", true);
        tag.putDouble("mdm_offset_x", offset.x);
        tag.putDouble("mdm_offset_y", offset.y);
        tag.putDouble("mdm_offset_z", offset.z);
    }

    /**
     * Only entities with an offset are affected: they send their full saved data without metadata,
     * which includes the offset keys written by mdm$write. Other entities keep their own
     * behaviour.
     */
    @Inject(method = "getUpdateTag", at = @At("HEAD"), cancellable = true)
    private void mdm$syncTag(CallbackInfoReturnable<CompoundTag> callback) {
        if (((PlacementOffsetAccess) this).mdm$getPlacementOffset() != null) {
            callback.setReturnValue(((BlockEntity) (Object) this).saveWithoutMetadata());
        }
    }

    /**
     * Forces a data packet for offset entities. ClientboundBlockEntityDataPacket.create builds it
     * from getUpdateTag, which mdm$syncTag has already filled with the offset.
     */
    @Inject(method = "getUpdatePacket", at = @At("HEAD"), cancellable = true)
    private void mdm$syncPacket(CallbackInfoReturnable<ClientboundBlockEntityDataPacket> callback) {
        if (((PlacementOffsetAccess) this).mdm$getPlacementOffset() != null) {
            callback.setReturnValue(ClientboundBlockEntityDataPacket.create((BlockEntity) (Object) this));
        }
    }
}
