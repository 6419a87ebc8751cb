/*
 * Stand-in for the game's BlockRenderDispatcher: draws a block's model at the pose's origin.
 */
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /**
     * Light and overlay are ignored here, unlike the game's dispatcher.
     */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (state.getRenderShape() == RenderShape.MODEL)
            buffers.getBuffer(RenderType.solid()).draw(new MultiBufferSource.BufferSource.Model(state, pose.origin()));
    }
}
