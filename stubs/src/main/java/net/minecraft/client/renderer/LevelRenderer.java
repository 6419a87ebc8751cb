/*
 * Stand-in for the game's LevelRenderer. A frame draws every block model of the client level at
 * its position, plus its offset when it has an offset function, and then, when the player aims
 * at a block, that block's outline.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Draws one frame seen from the camera position into the recording buffers, cleared first. */
    public void renderLevel(Vec3 camera) {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        buffers.drawn.clear();
        PoseStack pose = new PoseStack();
        for (LevelChunk chunk : minecraft.level.loadedChunks()) chunk.forEachBlock((pos, state) -> {
            pose.pushPose();
            pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            if (state.hasOffsetFunction()) {
                Vec3 offset = state.getOffset(pos);
                pose.translate(offset.x, offset.y, offset.z);
            }
            minecraft.getBlockRenderer().renderSingleBlock(state, pose, buffers, 0xF000F0, 0);
            pose.popPose();
        });
        if (minecraft.hitResult instanceof BlockHitResult hit) {
            renderHitOutline(pose, buffers.getBuffer(RenderType.lines()), minecraft.player, camera.x, camera.y, camera.z,
                    hit.getBlockPos(), minecraft.level.getBlockState(hit.getBlockPos()));
        }
    }

    /** Outlines the aimed block's shape in translucent black. */
    private void renderHitOutline(PoseStack pose, VertexConsumer lines, Entity entity, double cameraX, double cameraY,
            double cameraZ, BlockPos pos, BlockState state) {
        state.getShape(minecraft.level, pos).forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> renderLineBox(pose, lines,
                pos.getX() - cameraX + minX, pos.getY() - cameraY + minY, pos.getZ() - cameraZ + minZ,
                pos.getX() - cameraX + maxX, pos.getY() - cameraY + maxY, pos.getZ() - cameraZ + maxZ, 0F, 0F, 0F, 0.4F));
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer lines, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        Vec3 origin = pose.origin();
        lines.draw(new MultiBufferSource.BufferSource.LineBox(new Vec3(origin.x + minX, origin.y + minY, origin.z + minZ),
                new Vec3(origin.x + maxX, origin.y + maxY, origin.z + maxZ), red, green, blue, alpha));
    }
}
