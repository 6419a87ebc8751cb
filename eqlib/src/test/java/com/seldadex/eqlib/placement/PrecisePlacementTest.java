/*
 * Exercises sneak placement of the test lamp. The aligned offset is stored on the block entity and
 * read back through PlacementOffsetAccess, and an offset that crosses into the next cell adds a
 * part there. Blocked cells or entities refuse the plan. The tests also follow the offset to the
 * client, across a chunk unload and load, and through a parent broken while its part's chunk is
 * unloaded.
 */
package com.seldadex.eqlib.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldadex.eqlib.block.FurniturePartBlock;
import com.seldadex.testfurniture.Game;
import com.seldadex.testfurniture.LampBlock;
import com.seldadex.testfurniture.TestFurnitureMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Precise placement, saving and sync, removal cleanup and chunk-load repair. */
class PrecisePlacementTest {
    private static final BlockPos LAMP = new BlockPos(0, 64, 0), NEXT = new BlockPos(1, 64, 0);
    private final Game game = new Game();
    private final ServerPlayer sneaking = game.player(true);

    /**
     * Reads the offset stored on the block entity. Null means no offset was stored.
     */
    private static Vec3 offset(Level level, BlockPos pos) {
        return ((PlacementOffsetAccess) level.getBlockEntity(pos)).mdm$getPlacementOffset();
    }

    private void placeLamp(BlockPos pos, double x, double z) { game.place(sneaking, TestFurnitureMod.LAMP_ITEM, pos, x, z); }

    @Test
    void sneakPlacingStoresTheAlignedOffset() {
        placeLamp(LAMP, 0.53, 0.27);
        assertTrue(game.server.getBlockState(LAMP).is(TestFurnitureMod.LAMP));
        // Clicking at (0.53, 0.27) yields (0, 0, -0.25), exactly what align computes from the lamp
        // shape's bounds for an up face. The shifted shape stays inside its cell, so no part is
        // placed.
        assertEquals(new Vec3(0, 0, -0.25), offset(game.server, LAMP));
        assertEquals(PrecisePlacement.align(LampBlock.SHAPE.bounds(), Direction.UP, new Vec3(0.53, 0, 0.27)), offset(game.server, LAMP));
        assertTrue(game.server.getBlockState(NEXT).is(Blocks.AIR));
    }

    @Test
    void anOffsetIntoTheNextCellPlacesAPartThere() {
        // At x 0.95 the offset is 0.4375, which pushes the shape's edge to 1.0625, past x 1. A
        // part pointing back at the lamp is therefore placed in the next cell.
        placeLamp(LAMP, 0.95, 0.5);
        assertEquals(new Vec3(0.4375, 0, 0), offset(game.server, LAMP));
        assertSame(TestFurnitureMod.PART, game.server.getBlockState(NEXT).getBlock());
        assertEquals(LAMP, FurniturePartBlock.parentPos(game.server.getBlockState(NEXT), NEXT));
    }

    @Test
    void invalidPlansPlaceNothing() {
        // Stone in the next cell makes the same plan invalid, so nothing is placed.
        game.server.setBlock(NEXT, Blocks.STONE.defaultBlockState(), 3);
        placeLamp(LAMP, 0.95, 0.5);
        assertTrue(game.server.getBlockState(LAMP).is(Blocks.AIR));

        // The stand is clear of the lamp's own cell centre but inside its shifted shape.
        game.server.addFreshEntity(new ArmorStand(game.server, 0.5, 64, 0));
        // The stand's box, half a block wide around z 0, overlaps the shifted z range of 0.125 to
        // 0.375, so the plan is refused.
        placeLamp(LAMP, 0.53, 0.27);
        assertTrue(game.server.getBlockState(LAMP).is(Blocks.AIR));
    }

    @Test
    void placingWithoutSneakingStoresNoOffsetAndSavesNoOffsetKeys() {
        // A normal placement at x 0.95 leaves no offset and no part, and the saved tag holds only
        // the lamp's own "lit" key.
        game.place(game.player(false), TestFurnitureMod.LAMP_ITEM, LAMP, 0.95, 0.5);
        assertNull(offset(game.server, LAMP));
        assertTrue(game.server.getBlockState(NEXT).is(Blocks.AIR));
        assertEquals(java.util.Set.of("lit"), game.server.getBlockEntity(LAMP).saveWithoutMetadata(game.server.registryAccess()).keySet());
    }

    @Test
    void theOffsetReachesTheClientAndSurvivesAChunkReload() {
        // The client sees the same offset, and after chunk 0 is unloaded and loaded again the
        // server still has it.
        placeLamp(LAMP, 0.53, 0.27);
        assertEquals(new Vec3(0, 0, -0.25), offset(game.client, LAMP));
        game.server.getChunkSource().unload(0, 0);
        assertNull(game.server.getChunkSource().getChunkNow(0, 0));
        game.server.getChunkSource().load(0, 0);
        assertEquals(new Vec3(0, 0, -0.25), offset(game.server, LAMP));
    }

    @Test
    void breakingAPreciselyPlacedBlockClearsItsPartsButUnloadingDoesNot() {
        // Unloading and loading the chunk keep the part, but breaking the lamp removes it.
        placeLamp(LAMP, 0.95, 0.5);
        game.server.getChunkSource().unload(0, 0);
        game.server.getChunkSource().load(0, 0);
        assertSame(TestFurnitureMod.PART, game.server.getBlockState(NEXT).getBlock());

        sneaking.gameMode.destroyBlock(LAMP);
        assertTrue(game.server.getBlockState(NEXT).is(Blocks.AIR));
    }

    @Test
    void loadingAChunkRepairsPartsWhoseParentIsGone() {
        // The lamp at x 15 lies in chunk 0 and its part at x 16 in chunk 1. Chunk 1 is unloaded
        // while the lamp breaks, so the part comes back as an orphan and is removed on the next
        // tick.
        BlockPos lamp = new BlockPos(15, 64, 0), part = new BlockPos(16, 64, 0);
        placeLamp(lamp, 0.95, 0.5);
        game.server.getChunkSource().unload(1, 0);
        sneaking.gameMode.destroyBlock(lamp);
        game.server.getChunkSource().load(1, 0);
        assertSame(TestFurnitureMod.PART, game.server.getBlockState(part).getBlock());
        game.tick();
        assertTrue(game.server.getBlockState(part).is(Blocks.AIR));
        assertFalse(game.server.getBlockState(lamp).is(TestFurnitureMod.LAMP));
    }
}
