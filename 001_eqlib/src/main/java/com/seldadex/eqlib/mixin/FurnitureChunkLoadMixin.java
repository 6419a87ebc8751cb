/*
 * Queues repair ticks for furniture after a chunk registers its tick containers. This happens only
 * when the chunk belongs to a server level. Each section whose palette has a furniture or part
 * block is scanned cell by cell. Each matching cell gets a block tick one tick later, at its world
 * position, for its own block.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.block.FurniturePartBlock;
import com.seldadex.eqlib.block.MulticellFurniture;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2818.class)
public abstract class FurnitureChunkLoadMixin {
    @Inject(method = "registerTickContainerInLevel", at = @At("RETURN"))
    private void mdm$repairFurniture(CallbackInfo callback) {
        class_2818 chunk = (class_2818) (Object) this;
        // Chunks in client levels are ignored, so ticks are only scheduled on the server.
        if (!(chunk.method_12200() instanceof class_3218 level)) return;
        class_2826[] sections = chunk.method_12006();
        for (int index = 0; index < sections.length; index++) {
            class_2826 section = sections[index];
            // Skip sections whose palette holds no furniture blocks.
            if (!section.method_12265().method_19526(state ->
                    state.method_26204() instanceof MulticellFurniture || state.method_26204() instanceof FurniturePartBlock)) continue;
            // The value for this array index is shifted left by 4 (multiplied by 16) to get the
            // section's lowest block Y. For example, 3 gives 48 and -4 gives -64.
            int baseY = chunk.method_31604(index) << 4;
            // Visits all 16×16×16 = 4096 cells of the section, in local coordinates 0 to 15.
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                class_2680 state = section.method_12254(x, y, z);
                if (state.method_26204() instanceof MulticellFurniture || state.method_26204() instanceof FurniturePartBlock) {
                    // The world X and Z come from the chunk origin plus the local offset. For
                    // example, an origin X of 32 and x = 5 give 37.
                    class_2338 pos = new class_2338(
                            chunk.method_12004().method_8326() + x, baseY + y, chunk.method_12004().method_8328() + z);
                    // Schedule a block tick so the furniture can repair itself after loading.
                    level.method_39279(pos, state.method_26204(), 1);
                }
            }
        }
    }
}
