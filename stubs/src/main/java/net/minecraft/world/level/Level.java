/*
 * Stand-in for the game's Level: blocks in chunks, block entities, entities and the world border.
 * setBlock stores a state, replaces the block entity when the block changes, lets the old block
 * react to its removal on the server, updates the neighbours' shapes (flag 1) and sends the change
 * to clients (flag 2).
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final int MIN_Y = -64, MAX_Y = 320;
    protected final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    protected final RandomSource random = RandomSource.create();

    public abstract boolean isClientSide();

    public HolderLookup.Provider registryAccess() { return registries; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() >= MAX_Y; }

    /** The chunk holding a position, made empty on first use; null while it is unloaded. */
    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return hasChunkAt(pos) ? chunks.computeIfAbsent(chunk, at -> new LevelChunk(this, at)) : null;
    }

    /** The chunk of a position within the build height, or null. */
    private LevelChunk chunkWithin(BlockPos pos) { return isOutsideBuildHeight(pos) ? null : getChunkAt(pos); }

    @Override public boolean hasChunkAt(BlockPos pos) { return true; }

    public List<LevelChunk> loadedChunks() {
        List<LevelChunk> loaded = new ArrayList<>();
        for (LevelChunk chunk : chunks.values())
            if (hasChunkAt(new BlockPos(chunk.getPos().getMinBlockX(), 0, chunk.getPos().getMinBlockZ()))) loaded.add(chunk);
        return loaded;
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkWithin(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkWithin(pos);
        return chunk == null ? null : chunk.blockEntities.get(pos);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkWithin(pos);
        if (chunk == null) return false;
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) return false;
        BlockEntity entity = chunk.blockEntities.get(pos);
        if (!old.is(state.getBlock())) {
            if (entity != null) {
                chunk.blockEntities.remove(pos);
                entity.setRemoved();
            }
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntity created = block.newBlockEntity(pos, state);
                if (created != null) {
                    chunk.blockEntities.put(pos, created);
                    created.setLevel(this);
                }
            }
            if (this instanceof ServerLevel server) old.affectNeighborsAfterRemoval(server, pos, false);
        } else if (entity != null) {
            entity.setBlockState(state);
        }
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 1) != 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                BlockState current = getBlockState(neighbor);
                BlockState updated = current.updateShape(this, this, neighbor, direction.getOpposite(), pos, state, random);
                if (updated != current) setBlock(neighbor, updated, flags & ~1);
            }
        }
        return true;
    }

    /** Leaves the cell's fluid behind. */
    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    /** Leaves the cell's fluid behind, and drops the block's item when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.is(Blocks.AIR)) return false;
        if (drop) Block.dropResources(state, this, pos);
        return removeBlock(pos, false);
    }

    /** Clients mirror what the server sends; only the server sends. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Only the server keeps scheduled ticks. */
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {}
    @Override public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)
                    && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    /** True when no entity that blocks building, other than the one given, is inside the shape. */
    public boolean isUnobstructed(Entity except, VoxelShape shape) {
        for (Entity entity : entities) {
            if (entity.isRemoved() || entity == except || !entity.blocksBuilding()) continue;
            for (AABB box : shape.toAabbs()) if (box.intersects(entity.getBoundingBox())) return false;
        }
        return true;
    }
}
