/*
 * Stand-in for the game's MultiBufferSource. BufferSource records what a frame draws, in order:
 * block models at their translated position, and line boxes with their translated corners and
 * colour, so that the screen can be read back.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public record Model(BlockState state, Vec3 at) {}

        public record LineBox(Vec3 min, Vec3 max, float red, float green, float blue, float alpha) {}

        public final List<Record> drawn = new ArrayList<>();

        @Override public VertexConsumer getBuffer(RenderType type) { return drawn::add; }
    }
}
