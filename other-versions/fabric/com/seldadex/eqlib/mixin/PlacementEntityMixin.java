/*
 * Gives every block entity an optional placement offset and keeps listeners informed of it.
 * Setting the offset or attaching the entity to a level sends the current value to
 * clientDataChanged. Removal always notifies clientDataRemoved. On a server, when the owning block
 * is really gone, removal also clears the part blocks that belonged to this furniture.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.block.FurnitureFootprint;
import com.seldadex.eqlib.block.FurniturePartBlock;
import com.seldadex.eqlib.placement.PlacementOffsetAccess;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2586.class)
public abstract class PlacementEntityMixin implements PlacementOffsetAccess {
    @Unique
    private class_243 mdm$placementOffset;

    @Override
    public class_243 mdm$getPlacementOffset() {
        return mdm$placementOffset;
    }

    @Override
    public void mdm$setPlacementOffset(class_243 offset) {
        mdm$placementOffset = offset;
        // Publishes on every set, including a set to null.
        PrecisePlacement.clientDataChanged.accept((class_2586) (Object) this, offset);
    }

    @Inject(method = "setLevel", at = @At("RETURN"))
    private void mdm$clientDataReady(CallbackInfo callback) {
        // Publishes again once the level is set, with whatever offset is stored, which may be
        // null.
        PrecisePlacement.clientDataChanged.accept((class_2586) (Object) this, mdm$placementOffset);
    }

    @Inject(method = "setRemoved", at = @At("HEAD"))
    private void mdm$removeFootprint(CallbackInfo callback) {
        class_2586 entity = (class_2586) (Object) this;
        // Sent before any early return, so listeners hear about every removal.
        PrecisePlacement.clientDataRemoved.accept(entity);
        class_1937 level = entity.method_10997();
        class_2338 pos = entity.method_11016();
        if (mdm$placementOffset == null || !(level instanceof class_3218 serverLevel)) return;
        // Block to chunk coordinates use an arithmetic shift by 4. For example, x = -17 gives
        // chunk -2, not -1.
        class_2818 chunk = serverLevel.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
        // Only clean up when the owning block is actually gone, not on chunk unload.
        if (chunk == null || chunk.method_8320(pos).method_27852(entity.method_11010().method_26204())) return;

        class_243 offset = mdm$placementOffset;
        // The raw shape moved by the stored offset gives the volume the furniture really covers.
        // FurnitureFootprint turns that volume into cell deltas from pos.
        class_265 full = PrecisePlacement.rawShape(entity.method_11010(), level, pos, false)
                .method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
        // Replace the part blocks that belonged to this furniture with their fluid state.
        for (class_2338 delta : FurnitureFootprint.offsets(full)) {
            class_2338 cell = pos.method_10081(delta);
            class_2818 cellChunk = serverLevel.method_14178().method_21730(cell.method_10263() >> 4, cell.method_10260() >> 4);
            // Cells in chunks that are not loaded are skipped.
            if (cellChunk == null) continue;
            class_2680 state = cellChunk.method_8320(cell);
            // A part is only replaced when its parent is this position, so parts of neighbouring
            // furniture are kept. Flag 3 updates neighbours and sends the change to clients.
            if (state.method_26204() instanceof FurniturePartBlock && FurniturePartBlock.parentPos(state, cell).equals(pos))
                level.method_8652(cell, state.method_26227().method_15759(), 3);
        }
    }
}
