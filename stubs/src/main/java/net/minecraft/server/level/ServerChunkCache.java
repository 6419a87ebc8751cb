/*
 * Stand-in for the game's ServerChunkCache: finds loaded chunks, and unloads and reloads them. An
 * unloaded chunk keeps its blocks and holds its block entities as saved tags.
 */
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private record Saved(LevelChunk chunk, Map<BlockPos, CompoundTag> blockEntities) {}

    private final ServerLevel level;
    private final Map<ChunkPos, Saved> unloaded = new HashMap<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    boolean isUnloaded(ChunkPos pos) { return unloaded.containsKey(pos); }

    /** The loaded chunk at these chunk coordinates, or null; never loads one. */
    public LevelChunk getChunkNow(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        return isUnloaded(pos) ? null : level.getChunkAt(new BlockPos(pos.getMinBlockX(), 0, pos.getMinBlockZ()));
    }

    /** Saves each block entity to a tag and removes it; the blocks stay in the chunk. */
    public void unload(int x, int z) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk == null) return;
        Map<BlockPos, CompoundTag> saved = new LinkedHashMap<>();
        for (BlockEntity entity : chunk.blockEntities.values()) {
            saved.put(entity.getBlockPos(), entity.saveWithoutMetadata(level.registryAccess()));
            entity.setRemoved();
        }
        chunk.blockEntities.clear();
        unloaded.put(chunk.getPos(), new Saved(chunk, saved));
    }

    /** Rebuilds the block entities from their tags, then registers the chunk's ticks. */
    public void load(int x, int z) {
        Saved saved = unloaded.remove(new ChunkPos(x, z));
        if (saved == null) return;
        saved.blockEntities().forEach((pos, tag) -> {
            BlockState state = saved.chunk().getBlockState(pos);
            BlockEntity entity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            entity.loadWithComponents(tag, level.registryAccess());
            entity.setLevel(level);
            saved.chunk().blockEntities.put(pos, entity);
        });
        saved.chunk().registerTickContainerInLevel(level);
    }
}
