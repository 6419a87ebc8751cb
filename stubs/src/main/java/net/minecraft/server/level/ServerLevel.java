/*
 * Stand-in for the game's ServerLevel: runs scheduled block ticks and entity ticks, keeps chunks
 * that can be unloaded and loaded again, and sends block changes to a connected client level.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;

public class ServerLevel extends Level {
    private record ScheduledTick(BlockPos pos, Object type, long due, long order) {}

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ScheduledTick> ticks = new ArrayList<>();
    private long gameTime, tickOrder;
    private ClientLevel client;

    @Override public boolean isClientSide() { return false; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override public boolean hasChunkAt(BlockPos pos) { return !chunkSource.isUnloaded(new ChunkPos(pos)); }

    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        ticks.add(new ScheduledTick(pos, block, gameTime + delay, tickOrder++));
    }

    @Override public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        ticks.add(new ScheduledTick(pos, fluid, gameTime + delay, tickOrder++));
    }

    /**
     * One game tick: time advances, due block ticks run for blocks still in place (fluids do not
     * flow here), then every entity ticks and removed ones are dropped.
     */
    public void tick() {
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick tick : ticks) if (tick.due() <= gameTime) due.add(tick);
        ticks.removeAll(due);
        due.sort(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
        for (ScheduledTick tick : due) {
            if (!(tick.type() instanceof Block block) || !hasChunkAt(tick.pos())) continue;
            BlockState state = getBlockState(tick.pos());
            if (state.is(block)) state.tick(this, tick.pos(), random);
        }
        for (Entity entity : new ArrayList<>(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }

    /** The client gets the new state and, if the block entity sends one, its data packet. */
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (client == null) return;
        client.setBlock(pos, newState, 0);
        BlockEntity entity = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = entity == null ? null : entity.getUpdatePacket();
        BlockEntity mirrored = client.getBlockEntity(pos);
        if (packet != null && mirrored != null) mirrored.loadWithComponents(packet.getTag(), client.registryAccess());
    }

    /** A client joining gets every block and every block entity's update tag once. */
    public void connect(ClientLevel client) {
        this.client = client;
        for (LevelChunk chunk : loadedChunks()) {
            chunk.forEachBlock((pos, state) -> client.setBlock(pos, state, 0));
            for (BlockEntity entity : chunk.blockEntities.values()) {
                BlockEntity mirrored = client.getBlockEntity(entity.getBlockPos());
                if (mirrored != null) mirrored.loadWithComponents(entity.getUpdateTag(registryAccess()), client.registryAccess());
            }
        }
    }
}
