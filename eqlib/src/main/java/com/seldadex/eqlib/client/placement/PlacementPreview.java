/*
 * Computes the placement plan to preview while the player sneaks and looks at a block, or returns
 * null when the player is not sneaking, is spectating or is aiming elsewhere.
 */
package com.seldadex.eqlib.client.placement;

import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Builds the placement plan for a held supported block item in the current look
 * direction while the player is sneaking.
 */ public final class PlacementPreview {
	private PlacementPreview() {
	}

	public static PrecisePlacement.Plan current() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || mc.player.isSpectator()
				|| !mc.player.isShiftKeyDown() || !(mc.hitResult instanceof BlockHitResult hit)
				|| hit.getType() != HitResult.Type.BLOCK) {
			return null;
		}
		// The main hand is checked before the off hand, and the first held block item whose block
		// supports precise placement decides the plan.
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = mc.player.getItemInHand(hand);
			if (stack.getItem() instanceof BlockItem item
					&& PrecisePlacement.supported(item.getBlock())) {
				BlockPlaceContext context = new BlockPlaceContext(mc.player, hand, stack, hit);
				return PrecisePlacement.plan(context);
			}
		}
		// Neither hand holds a supported block item.
		return null;
	}
}
