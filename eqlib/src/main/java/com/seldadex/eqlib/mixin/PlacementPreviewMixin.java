/*
 * Draws the pending precise-placement preview after the normal hit outline. The plan's shape is
 * drawn as a line box tinted by validity, and then the planned block state itself is rendered,
 * shifted by the plan's offset.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.client.placement.PlacementPreview;
import com.seldadex.eqlib.placement.PrecisePlacement;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class PlacementPreviewMixin {
    @Inject(method = "renderHitOutline", at = @At("RETURN"))
    private void mdm$preview(PoseStack pose, VertexConsumer lines, Entity entity, double cameraX, double cameraY, double cameraZ, BlockPos target, BlockState targetState, CallbackInfo callback) {
        PrecisePlacement.Plan plan = PlacementPreview.current();
        // Nothing is drawn when no placement is being previewed.
        if (plan == null) return;
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        pose.pushPose();
        // Moves the origin to the plan's block corner relative to the camera; the plan shape is
        // block-local and already includes the offset.
        pose.translate(plan.pos().getX() - cameraX, plan.pos().getY() - cameraY,
                plan.pos().getZ() - cameraZ);
        VertexConsumer vertices = buffers.getBuffer(RenderType.lines());
        // Each box of the shape is outlined with an alpha of 0.8. It is green-tinted (0.2, 1.0,
        // 0.2) when the plan is valid and red-tinted (1.0, 0.2, 0.2) when it is not.
        plan.shape().forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) ->
                LevelRenderer.renderLineBox(pose, vertices, minX, minY, minZ, maxX, maxY, maxZ,
                        plan.valid() ? 0.2F : 1.0F, plan.valid() ? 1.0F : 0.2F, 0.2F, 0.8F));
        // The block model is drawn relative to its own origin, so the offset is added to the pose
        // here, after the outline has been drawn.
        pose.translate(plan.offset().x, plan.offset().y, plan.offset().z);
        mc.getBlockRenderer().renderSingleBlock(plan.state(), pose, buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
