/*
 * Draws the pending precise-placement preview after the normal hit outline. The plan's shape is
 * drawn as a line box tinted by validity, and then the planned block state itself is rendered,
 * shifted by the plan's offset.
 */
package com.seldadex.eqlib.mixin;

import com.seldadex.eqlib.client.placement.PlacementPreview;
import com.seldadex.eqlib.placement.PrecisePlacement;
import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.block.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldRenderer.class)
public abstract class PlacementPreviewMixin {
    @Inject(method = "renderHitOutline", at = @At("RETURN"))
    private void mdm$preview(MatrixStack pose, IVertexBuilder lines, Entity entity, double cameraX, double cameraY, double cameraZ, BlockPos target, BlockState targetState, CallbackInfo callback) {
        PrecisePlacement.Plan plan = PlacementPreview.current();
        // Nothing is drawn when no placement is being previewed.
        if (plan == null) return;
        Minecraft mc = Minecraft.func_71410_x();
        IRenderTypeBuffer.Impl buffers = mc.func_228019_au_().func_228487_b_();
        pose.func_227860_a_();
        // Moves the origin to the plan's block corner relative to the camera; the plan shape is
        // block-local and already includes the offset.
        pose.func_227861_a_(plan.pos().func_177958_n() - cameraX, plan.pos().func_177956_o() - cameraY,
                plan.pos().func_177952_p() - cameraZ);
        IVertexBuilder vertices = buffers.getBuffer(RenderType.func_228659_m_());
        // Each box of the shape is outlined with an alpha of 0.8. It is green-tinted (0.2, 1.0,
        // 0.2) when the plan is valid and red-tinted (1.0, 0.2, 0.2) when it is not.
        plan.shape().func_197755_b((minX, minY, minZ, maxX, maxY, maxZ) ->
                WorldRenderer.func_228427_a_(pose, vertices, minX, minY, minZ, maxX, maxY, maxZ,
                        plan.valid() ? 0.2F : 1.0F, plan.valid() ? 1.0F : 0.2F, 0.2F, 0.8F));
        // The block model is drawn relative to its own origin, so the offset is added to the pose
        // here, after the outline has been drawn.
        pose.func_227861_a_(plan.offset().field_72450_a, plan.offset().field_72448_b, plan.offset().field_72449_c);
        mc.func_175602_ab().func_228791_a_(plan.state(), pose, buffers, 0xF000F0, OverlayTexture.field_229196_a_);
        pose.func_227865_b_();
    }
}
