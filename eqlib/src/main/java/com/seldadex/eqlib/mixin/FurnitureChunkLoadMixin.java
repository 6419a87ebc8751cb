/*
 * Queues repair ticks for furniture after a chunk registers its tick containers. This happens only
 * when the chunk belongs to a server level. Each section whose palette has a furniture or part
 * block is scanned cell by cell. Each matching cell gets a block tick one tick later, at its world
 * position, for its own block.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.block.FurniturePartBlock;
import com.seldadex.eqlib.block.MulticellFurniture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelChunk.class)
public abstract class FurnitureChunkLoadMixin {
    @Inject(method = "registerTickContainerInLevel", at = @At("RETURN"))
    private void mdm$repairFurniture(CallbackInfo callback) {
        LevelChunk chunk = (LevelChunk) (Object) this;
        // Chunks in client levels are ignored, so ticks are only scheduled on the server.
        if (!(chunk.getLevel() instanceof ServerLevel level)) return;
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            // Skip sections whose palette holds no furniture blocks.
            if (!section.getStates().maybeHas(state ->
                    state.getBlock() instanceof MulticellFurniture || state.getBlock() instanceof FurniturePartBlock)) continue;
            // The value for this array index is shifted left by 4 (multiplied by 16) to get the
            // section's lowest block Y. For example, 3 gives 48 and -4 gives -64.
            int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
            // Visits all 16×16×16 = 4096 cells of the section, in local coordinates 0 to 15.
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                BlockState state = section.getBlockState(x, y, z);
                if (state.getBlock() instanceof MulticellFurniture || state.getBlock() instanceof FurniturePartBlock) {
                    // The world X and Z come from the chunk origin plus the local offset. For
                    // example, an origin X of 32 and x = 5 give 37.
                    BlockPos pos = new BlockPos(
                            chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z);
                    // Schedule a block tick so the furniture can repair itself after loading.
                    level.scheduleTick(pos, state.getBlock(), 1);
                }
            }
        }
    }
}
