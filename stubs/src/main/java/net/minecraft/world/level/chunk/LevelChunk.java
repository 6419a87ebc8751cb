/*
 * Stand-in for the game's LevelChunk: a 16x16 column from y -64 to 319 in 24 sections, with the
 * block entities of its cells.
 */
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    public static final int MIN_SECTION = -4;
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[24];
    public final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        for (int index = 0; index < sections.length; index++) sections[index] = new LevelChunkSection();
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getSectionYFromSectionIndex(int index) { return index + MIN_SECTION; }

    public BlockState getBlockState(BlockPos pos) {
        return sections[(pos.getY() >> 4) - MIN_SECTION].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    public BlockState setBlockState(BlockPos pos, BlockState state) {
        return sections[(pos.getY() >> 4) - MIN_SECTION].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }

    /** Hands every block of the chunk but air to the action, with its world position. */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        for (int y = Level.MIN_Y; y < Level.MAX_Y; y++) for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            BlockPos at = new BlockPos(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z);
            BlockState state = getBlockState(at);
            if (!state.is(Blocks.AIR)) action.accept(at, state);
        }
    }

    /** Scheduled ticks are kept by the level itself, so a loaded chunk has nothing to hand over. */
    public void registerTickContainerInLevel(ServerLevel level) {}
}
