/*
 * Drives seating through players' uses and game ticks. A use on either sofa cell puts the player
 * on an armor stand tagged with the parent's packed position and placed by the configured seat
 * height. The tests then check a taken seat, reuse of a free seat, sneaking, removal of empty
 * stands on their tick, and removal when the sofa breaks.
 */
package com.seldadex.eqlib.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldadex.testfurniture.Game;
import com.seldadex.testfurniture.TestFurnitureMod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Seats, played through players' uses and the game's ticks. */
class SeatBlockTest {
    private static final BlockPos SOFA = new BlockPos(0, 64, 0), PART = new BlockPos(1, 64, 0);
    private final Game game = new Game();
    private final ServerPlayer player = game.player(false);

    private List<ArmorStand> stands() {
        return game.server.getEntitiesOfClass(ArmorStand.class, new AABB(-8, 0, -8, 24, 128, 8), stand -> true);
    }

    /**
     * Heights set through SeatBlock's static setters outlive a test's Game, so every test restores
     * the sofa's 10 pixels for the next one.
     */
    @AfterEach
    void defaultHeight() { SeatBlock.setSeatHeightPixels(TestFurnitureMod.SOFA, 10); }

    @Test
    void usingTheSofaSeatsThePlayerOnAnInvisibleOwnedStand() {
        game.place(player, TestFurnitureMod.SOFA_ITEM, SOFA, 0.5, 0.5);
        assertEquals(InteractionResult.SUCCESS, game.use(player, SOFA));
        ArmorStand seat = assertInstanceOf(ArmorStand.class, player.getVehicle());
        assertTrue(seat.isInvisible() && seat.isNoGravity() && seat.isInvulnerable());
        // The second tag links the stand to its sofa through BlockPos.asLong of the parent
        // position.
        assertEquals(List.of("eqlib:seat", "eqlib:seat_owner:" + SOFA.asLong()), List.copyOf(seat.entityTags()));
        // At 10 pixels the seat sits 10/16 = 0.625 above the block's base and the stand is lowered
        // a further 2.3125. It stands at the cell centre and faces 180 degrees.
        assertEquals(new Vec3(0.5, 64 + 0.625 - 2.3125, 0.5), seat.position());
        assertEquals(180F, seat.getYRot());
    }

    @Test
    void seatHeightsFollowTheBlockAndThePreciseOffset() {
        // NaN is rejected. At 8 pixels the seat height is 0.5, and the sneaking click at x 0.25
        // shifts the sofa by -0.75, which moves the seat from x 0.5 to -0.25.
        assertThrows(IllegalArgumentException.class, () -> SeatBlock.setSeatHeight(TestFurnitureMod.SOFA, Double.NaN));
        SeatBlock.setSeatHeightPixels(TestFurnitureMod.SOFA, 8);
        game.place(game.player(true), TestFurnitureMod.SOFA_ITEM, SOFA, 0.25, 0.5);
        game.use(player, SOFA);
        // The two-cell shape is centred on the click: x 0.25 less its centre at 1.
        assertEquals(new Vec3(0.5 - 0.75, 64 + 0.5 - 2.3125, 0.5), player.getVehicle().position());

        // setSeatHeight takes blocks, so 0.75 equals twelve pixels. A use on the part reaches the
        // same parent and seats the other player at that height.
        SeatBlock.setSeatHeight(TestFurnitureMod.SOFA, 0.75);
        ServerPlayer other = game.player(false);
        player.stopRiding();
        game.use(other, PART);
        assertEquals(64 + 0.75 - 2.3125, other.getVehicle().getY(), 1e-9);
    }

    @Test
    void aTakenSeatSeatsNobodyAndAnEmptyOneVanishesOnItsTick() {
        game.place(player, TestFurnitureMod.SOFA_ITEM, SOFA, 0.5, 0.5);
        game.use(player, SOFA);
        ServerPlayer other = game.player(false);
        // A use on an occupied seat still reports SUCCESS but leaves the second player standing.
        assertEquals(InteractionResult.SUCCESS, game.use(other, PART));
        assertFalse(other.isPassenger());

        // Once the seat is free, the other player rides the very same stand and no second stand
        // appears.
        ArmorStand seat = (ArmorStand) player.getVehicle();
        player.stopRiding();
        game.use(other, SOFA);
        assertSame(seat, other.getVehicle());
        assertEquals(1, stands().size());

        // With no rider, the stand is removed on the next tick. A later use then creates exactly
        // one fresh stand.
        other.stopRiding();
        game.tick();
        assertTrue(seat.isRemoved());
        game.use(player, PART);
        assertEquals(1, stands().size());
    }

    @Test
    void sneakingPlayersDoNotSit() {
        game.place(player, TestFurnitureMod.SOFA_ITEM, SOFA, 0.5, 0.5);
        ServerPlayer sneaking = game.player(true);
        // A sneaking use passes without seating the player or spawning a stand.
        assertEquals(InteractionResult.PASS, game.use(sneaking, SOFA));
        assertFalse(sneaking.isPassenger());
        assertTrue(stands().isEmpty());
    }

    @Test
    void breakingTheSofaRemovesItsSeatsAndEjectsTheRider() {
        game.place(player, TestFurnitureMod.SOFA_ITEM, SOFA, 0.5, 0.5);
        game.use(player, SOFA);
        ArmorStand seat = (ArmorStand) player.getVehicle();
        // Breaking the part removes the parent, and with it the stand, which unmounts the rider.
        game.player(false).gameMode.destroyBlock(PART);
        assertFalse(player.isPassenger());
        assertTrue(seat.isRemoved());
    }
}
