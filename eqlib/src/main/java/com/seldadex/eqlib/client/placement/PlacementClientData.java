/*
 * Holds the client's placement offsets by block position and, in install, wires PrecisePlacement's
 * client hooks to them. The offsets belong to the level stored in world, and tick clears them when
 * the client level changes.
 */
package com.seldadex.eqlib.client.placement;

import com.seldadex.eqlib.placement.PrecisePlacement;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side cache of placement offsets consumed by BlockState.getOffset(),
 * cleared whenever the client level changes.
 */ public final class PlacementClientData {
	private static final ConcurrentHashMap<BlockPos, Vec3> OFFSETS = new ConcurrentHashMap<>();
	private static volatile BlockGetter world;

	private PlacementClientData() {
	}

	public static void tick() {
		if (world != Minecraft.getInstance().level) {
			OFFSETS.clear();
			world = Minecraft.getInstance().level;
		}
	}

	public static void install() {
		// Returns zero while the cached level is stale, before tick has cleared it.
		PrecisePlacement.clientOffset = pos -> world == Minecraft.getInstance().level
				? OFFSETS.getOrDefault(pos, Vec3.ZERO)
				: Vec3.ZERO;
		PrecisePlacement.clientDataChanged = (entity, offset) -> {
			if (entity.getLevel() == null || entity.getLevel() != Minecraft.getInstance().level) {
				return;
			}
			// tick runs first, so a pending clear can't drop this entry.
			tick();
			// A null offset removes the entry.
			if (offset == null) {
				OFFSETS.remove(entity.getBlockPos());
			} else {
				OFFSETS.put(entity.getBlockPos(), offset);
			}
		};
		PrecisePlacement.clientDataRemoved = entity -> {
			if (entity.getLevel() == world) {
				OFFSETS.remove(entity.getBlockPos());
			}
		};
	}
}
