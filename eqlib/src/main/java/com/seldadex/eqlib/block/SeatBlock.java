/*
 * Seats players on furniture by mounting them on an invisible, gravity-free armor stand placed at
 * the block's seat height plus its placement offset. use finds or spawns the stand and registers
 * it under the block's owner tag. tickSeat and removeEmptySeats discard stands left without a
 * rider, and removeSeats clears the stands of a broken block. The per-level map holds stands only
 * weakly, so the entity tags decide what counts as a seat.
 */
package com.seldadex.eqlib.block;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.placement.PrecisePlacement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Temporary armor-stand seat. Entities tagged {@code eqlib:seat} are seats;
 * {@link #tickSeat} discards abandoned seats.
 *
 * <p>Each seat is tagged as an owner of exactly one furniture block. Seats
 * without an owner tag are matched by their exact seat position and removed
 * when the block at that position is broken.
 */
public final class SeatBlock {
	private static final String SEAT_TAG = "eqlib:seat";
	private static final String OWNER_TAG = "eqlib:seat_owner:";
	/**
	 * Maps each level's owner tags to stands; references may clear and are pruned in tickSeat and
	 * removeEmptySeats.
	 */
	private static final Map<Level, Map<String, WeakReference<ArmorStand>>> SEATS = new WeakHashMap<>();

	/**
	 * The packed long gives each block position a distinct tag.
	 */
	private static String ownerTag(BlockPos pos) { return OWNER_TAG + pos.asLong(); }

	/**
	 * True when an unowned stand is within 0.01 on each axis of where use would seat a rider for
	 * this block's current state and offset.
	 */
	private static boolean legacyPositionMatches(ArmorStand seat, Level level, BlockPos pos) {
		Vec3 offset = PrecisePlacement.offset(level, pos);
		return Math.abs(seat.getX() - (pos.getX() + 0.5 + offset.x)) < 0.01
				&& Math.abs(seat.getY() - (getSeatY(level.getBlockState(pos), pos) + offset.y)) < 0.01
				&& Math.abs(seat.getZ() - (pos.getZ() + 0.5 + offset.z)) < 0.01;
	}

	/**
	 * Registers the stand under its first owner tag only; stands without one stay untracked, and a
	 * newer stand with the same tag replaces the entry.
	 */
	private static void track(Level level, ArmorStand seat) {
		for (String tag : seat.entityTags()) if (tag.startsWith(OWNER_TAG)) {
			SEATS.computeIfAbsent(level, ignored -> new HashMap<>()).put(tag, new WeakReference<>(seat));
			return;
		}
	}

	/**
	 * Runs on the server only: a riderless seat is discarded and unregistered, while a ridden one
	 * is registered again, so seats missing from the map get tracked.
	 */
	public static void tickSeat(Level level, ArmorStand seat) {
		if (level.isClientSide() || !isSeat(seat)) return;
		if (!seat.isVehicle()) {
			seat.discard();
			Map<String, WeakReference<ArmorStand>> seats = SEATS.get(level);
			if (seats != null) seats.values().removeIf(ref -> ref.get() == null || ref.get() == seat);
		} else track(level, seat);
	}

	/**
	 * Maps a registry id to a height in blocks; blocks without an entry use 0.625.
	 */
	private static final Map<Identifier, Double> SEAT_HEIGHTS = new HashMap<>();

	private SeatBlock() {
	}

	public static void setSeatHeight(Block block, double seatHeight) {
		if (!Double.isFinite(seatHeight)) throw new IllegalArgumentException("Seat height must be finite");
		SEAT_HEIGHTS.put(BuiltInRegistries.BLOCK.getKey(block), seatHeight);
	}

	public static void setSeatHeightPixels(Block block, double seatHeightPixels) {
		// For example, 10 pixels becomes 0.625 blocks.
		setSeatHeight(block, seatHeightPixels / 16.0);
	}

	public static InteractionResult use(
			BlockState state,
			Level level,
			BlockPos pos,
			Player player) {

		// Falls through with PASS; every other case returns SUCCESS on both sides, even when no
		// seat is free.
		if (!FurnitureApi.sittable(state) || player.isShiftKeyDown() || player.isPassenger()) {
			return InteractionResult.PASS;
		}

		if (!level.isClientSide()) {
			Vec3 offset = PrecisePlacement.offset(level, pos);
			// The block cube, moved by the offset and stretched 3.3125 each way, spans 60.6875 to
			// 68.3125 for y 64, covering the default seat Y of 62.3125; unowned stands match only
			// at the exact seat position.
			List<ArmorStand> seats = level.getEntitiesOfClass(
					ArmorStand.class,
					new AABB(pos).move(offset).inflate(0.0, 3.3125, 0.0),
					candidate -> isSeat(candidate)
							&& (candidate.entityTags().contains(ownerTag(pos))
							|| candidate.entityTags().stream().noneMatch(tag -> tag.startsWith(OWNER_TAG))
							&& legacyPositionMatches(candidate, level, pos)));
			// Adds the tracked stand when the search missed it.
			Map<String, WeakReference<ArmorStand>> tracked = SEATS.get(level);
			WeakReference<ArmorStand> reference = tracked == null ? null : tracked.get(ownerTag(pos));
			ArmorStand existing = reference == null ? null : reference.get();
			if (existing != null && !existing.isRemoved() && !seats.contains(existing)) {
				seats.add(existing);
			}
			ArmorStand seat = seats.stream()
					.filter(candidate -> candidate.getPassengers().isEmpty())
					.findFirst()
					.orElse(null);

			// Spawns a stand only when none exists; if every found stand is ridden, nobody mounts.
			if (seat == null && seats.isEmpty()) {
				seat = new ArmorStand(
						level,
						pos.getX() + 0.5 + offset.x,
						getSeatY(state, pos) + offset.y,
						pos.getZ() + 0.5 + offset.z);
				seat.setNoGravity(true);
				seat.setInvulnerable(true);
				seat.setInvisible(true);
				seat.addTag(SEAT_TAG);
				seat.addTag(ownerTag(pos));
				// track needs the owner tag added above.
				track(level, seat);
				level.addFreshEntity(seat);
			}
			if (seat != null) {
				// Re-tagging adopts an unowned stand, and moving it applies changed heights or
				// offsets before mounting.
				seat.addTag(ownerTag(pos));
				track(level, seat);
				seat.setPos(pos.getX() + 0.5 + offset.x, getSeatY(state, pos) + offset.y, pos.getZ() + 0.5 + offset.z);
				if (state.hasProperty(HorizontalDirectionalBlock.FACING)) {
					seat.setYRot(state.getValue(HorizontalDirectionalBlock.FACING).toYRot());
				}
				player.startRiding(seat);
			}
		}

		return InteractionResult.SUCCESS;
	}

	/**
	 * For y 64 the default gives 64 + 0.625 - 2.3125 = 62.3125.
	 */
	private static double getSeatY(BlockState state, BlockPos pos) {
		// Keep the rider anchored at the furniture origin; vanilla's passenger
		// offset is applied on top of this entity Y.
		return pos.getY()
				+ SEAT_HEIGHTS.getOrDefault(BuiltInRegistries.BLOCK.getKey(state.getBlock()), 0.625)
				- 2.3125;
	}

	private static boolean isSeat(ArmorStand entity) {
		return entity.entityTags().contains(SEAT_TAG);
	}

	public static void removeEmptySeats(ServerLevel level) {
		Map<String, WeakReference<ArmorStand>> seats = SEATS.get(level);
		if (seats == null) return;
		// Iterates a copy because tickSeat removes entries from this same map.
		for (WeakReference<ArmorStand> ref : new ArrayList<>(seats.values())) {
			ArmorStand seat = ref.get();
			if (seat != null) tickSeat(level, seat);
		}
		seats.values().removeIf(seatRef -> seatRef.get() == null);
	}

	public static void removeSeats(Level level, BlockPos pos) {
		if (level.isClientSide()) return;
		Map<String, WeakReference<ArmorStand>> seats = SEATS.get(level);
		// Removing the entry first means the tracked stand is handled even outside the search box.
		WeakReference<ArmorStand> ref = seats == null ? null : seats.remove(ownerTag(pos));
		ArmorStand owned = ref == null ? null : ref.get();
		if (owned != null) { owned.ejectPassengers(); owned.discard(); }
		Vec3 offset = PrecisePlacement.offset(level, pos);
		for (ArmorStand seat : level.getEntitiesOfClass(ArmorStand.class,
				new AABB(pos).move(offset).inflate(0.0, 3.3125, 0.0),
				candidate -> isSeat(candidate)
						&& (candidate.entityTags().contains(ownerTag(pos))
						|| candidate.entityTags().stream().noneMatch(tag -> tag.startsWith(OWNER_TAG))
						&& legacyPositionMatches(candidate, level, pos)))) {
			seat.ejectPassengers();
			seat.discard();
		}
	}
}
