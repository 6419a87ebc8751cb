/*
 * Plays a two-cell sofa and a lamp on the Game harness's server level. Placing the sofa fills the
 * cell one step east with a part block that points back at the parent. The tests then check
 * blocked cells, waterlogging, breaking from either cell, orphan cleanup, rotation and mirroring
 * of the stored offset, how a use on a part is routed, and which blocks get position-dependent
 * collision shapes.
 */
package com.seldadex.eqlib.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldadex.testfurniture.Game;
import com.seldadex.testfurniture.LampBlock;
import com.seldadex.testfurniture.TestFurnitureMod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

/** Multi-cell furniture, interactions on parts and dynamic shapes, played in the game. */
class MulticellFurnitureTest {
    /**
     * The parent sits at x 0 and its second cell at x 1, one step east on the same row.
     */
    private static final BlockPos SOFA = new BlockPos(0, 64, 0), PART = new BlockPos(1, 64, 0);
    /**
     * JUnit creates a new instance for each test method by default, so every test starts with its
     * own Game and its own non-sneaking player.
     */
    private final Game game = new Game();
    private final ServerPlayer player = game.player(false);

    private BlockState at(BlockPos pos) { return game.server.getBlockState(pos); }

    /**
     * Clicks the cell centre (0.5, 0.5) without sneaking, so the sofa is placed normally and must
     * report SUCCESS.
     */
    private void placeSofa() { assertEquals(InteractionResult.SUCCESS, game.place(player, TestFurnitureMod.SOFA_ITEM, SOFA, 0.5, 0.5)); }

    /**
     * The box spans x -8 to 24, y 0 to 128 and z -8 to 8, which covers both sofa cells and where
     * their drops land.
     */
    private List<ItemEntity> drops() {
        return game.server.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 0, -8, 24, 128, 8), item -> true);
    }

    @Test
    void placingFillsTheSecondCellWithAPartShapedAsTheParentsSlice() {
        placeSofa();
        BlockState part = at(PART);
        assertSame(TestFurnitureMod.PART, part.getBlock());
        assertEquals(SOFA, FurniturePartBlock.parentPos(part, PART));
        VoxelShape shape = part.getShape(game.server, PART);
        // The part's outline is a half-height slab, y 0 to 0.5 across the full cell, and it
        // matches the parent's bounds.
        assertEquals(List.of(0.0, 0.0, 0.0, 1.0, 0.5, 1.0), bounds(shape));
        assertEquals(bounds(shape), bounds(at(SOFA).getShape(game.server, SOFA)));
        // Pushing a part is blocked, and picking it yields the sofa item rather than the part
        // block.
        assertEquals(PushReaction.BLOCK, part.getPushReaction());
        assertSame(TestFurnitureMod.SOFA_ITEM, part.getCloneItemStack(game.server, PART, false).getItem());
    }

    @Test
    void blockedCellsRefuseButCompatibleFurnitureShares() {
        // With stone in the second cell the sofa cannot fit, so placement fails and the parent
        // cell stays air.
        game.server.setBlock(PART, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, game.place(player, TestFurnitureMod.SOFA_ITEM, SOFA, 0.5, 0.5));
        assertTrue(at(SOFA).is(Blocks.AIR));

        game.server.setBlock(PART, Blocks.AIR.defaultBlockState(), 3);
        // A sofa placed at PART fills PART and the cell one further east. The next sofa at SOFA
        // may then share PART, because that cell holds compatible furniture.
        game.place(player, TestFurnitureMod.SOFA_ITEM, PART, 0.5, 0.5);
        placeSofa();
        assertTrue(at(SOFA).is(TestFurnitureMod.SOFA));
        assertTrue(at(PART).is(TestFurnitureMod.SOFA));
        assertSame(TestFurnitureMod.PART, at(PART.relative(net.minecraft.core.Direction.EAST)).getBlock());
    }

    @Test
    void partOverWaterIsWaterloggedAndLeavesWaterWhenTheParentBreaks() {
        // Water already in the second cell makes the part waterlogged, and breaking the parent
        // leaves that water instead of air.
        game.server.setBlock(PART, Blocks.WATER.defaultBlockState(), 3);
        placeSofa();
        assertTrue(at(PART).getValue(FurniturePartBlock.WATERLOGGED));
        player.gameMode.destroyBlock(SOFA);
        assertTrue(at(PART).is(Blocks.WATER));
    }

    @Test
    void breakingTheParentClearsItsParts() {
        placeSofa();
        player.gameMode.destroyBlock(SOFA);
        assertTrue(at(PART).is(Blocks.AIR));
        // Exactly one item entity drops, so clearing the part adds no drop of its own.
        assertEquals(1, drops().size());
    }

    @Test
    void breakingAPartBreaksTheParentWithDropsOnlyInSurvival() {
        placeSofa();
        // Breaking the part also removes the parent. In survival, the one drop is the sofa item.
        player.gameMode.destroyBlock(PART);
        assertTrue(at(SOFA).is(Blocks.AIR));
        assertSame(TestFurnitureMod.SOFA_ITEM, drops().get(0).getItem().getItem());

        // Clears the first round's drops so the creative round can check that there are none.
        drops().forEach(ItemEntity::discard);
        placeSofa();
        // In creative the same break removes both cells and drops nothing.
        player.setGameMode(GameType.CREATIVE);
        player.gameMode.destroyBlock(PART);
        assertTrue(at(SOFA).is(Blocks.AIR));
        assertTrue(at(PART).is(Blocks.AIR));
        assertTrue(drops().isEmpty());
    }

    @Test
    void replacingAPartWithACompatibleBlockKeepsTheParent() {
        placeSofa();
        // Placing a sofa onto the part cell replaces the part with a sofa while the original
        // parent stays.
        game.place(player, TestFurnitureMod.SOFA_ITEM, PART, 0.5, 0.5);
        assertTrue(at(SOFA).is(TestFurnitureMod.SOFA));
        assertTrue(at(PART).is(TestFurnitureMod.SOFA));
    }

    @Test
    void orphanPartRemovesItselfOnItsNextTick() {
        // An offset of (1, 0, 0) at x 1 points at x 0, which is empty. Setting stone above uses
        // flag 3 and so notifies neighbours, yet the part is still unchanged afterwards. It is
        // removed only on the next game tick.
        BlockState orphan = FurniturePartBlock.forOffset(new BlockPos(1, 0, 0), Blocks.AIR.defaultBlockState(), TestFurnitureMod.SOFA);
        game.server.setBlock(PART, orphan, 3);
        game.server.setBlock(PART.above(), Blocks.STONE.defaultBlockState(), 3);
        assertSame(orphan, at(PART));
        game.tick();
        assertTrue(at(PART).is(Blocks.AIR));
    }

    @Test
    void rotationAndMirroringKeepThePartPointingAtItsParent() {
        // A stored offset of (1, 0, 2) yields a parent at its negation, (-1, 0, -2). A clockwise
        // 90° turn maps that to (2, 0, -1). Left-right mirroring flips z to give (-1, 0, 2), and
        // front-back mirroring flips x to give (1, 0, -2).
        BlockState part = FurniturePartBlock.forOffset(new BlockPos(1, 0, 2), Blocks.AIR.defaultBlockState(), TestFurnitureMod.SOFA);
        assertEquals(new BlockPos(-1, 0, -2), FurniturePartBlock.parentPos(part, BlockPos.ZERO));
        assertEquals(new BlockPos(2, 0, -1), FurniturePartBlock.parentPos(part.rotate(Rotation.CLOCKWISE_90), BlockPos.ZERO));
        assertEquals(new BlockPos(-1, 0, 2), FurniturePartBlock.parentPos(part.mirror(Mirror.LEFT_RIGHT), BlockPos.ZERO));
        assertEquals(new BlockPos(1, 0, -2), FurniturePartBlock.parentPos(part.mirror(Mirror.FRONT_BACK), BlockPos.ZERO));
    }

    @Test
    void usingAPartRunsTheParentPackagesInteractionFirst() {
        // Sneak-placing the lamp at x 0.95 pushes its offset into the next cell, which puts a part
        // at PART. A plain use on that part must run the registered interaction exactly once and
        // light the lamp at SOFA.
        ServerPlayer sneaking = game.player(true);
        game.place(sneaking, TestFurnitureMod.LAMP_ITEM, SOFA, 0.95, 0.5);
        int before = TestFurnitureMod.interactions;
        assertEquals(InteractionResult.SUCCESS, game.use(player, PART));
        assertEquals(before + 1, TestFurnitureMod.interactions);
        assertTrue(((LampBlock.Entity) game.server.getBlockEntity(SOFA)).lit);
    }

    @Test
    void withoutAnInteractionAPartUseGoesToTheSeatThenTheParent() {
        // A plain use on the sofa's part seats the player without touching the sofa's own use. A
        // sneaking player's use skips the seat and reaches the sofa's own use once.
        placeSofa();
        int ownUses = TestFurnitureMod.SOFA.ownUses;
        assertEquals(InteractionResult.SUCCESS, game.use(player, PART));
        assertTrue(player.isPassenger());
        assertEquals(ownUses, TestFurnitureMod.SOFA.ownUses);

        game.use(game.player(true), PART);
        assertEquals(ownUses + 1, TestFurnitureMod.SOFA.ownUses);
    }

    @Test
    void onlyBlocksOfRegisteredPackagesHaveDynamicShapes() {
        // The lamp's shape starts at z 0.375, and the stored z offset of -0.25 moves its collision
        // box to start at 0.125.
        game.place(game.player(true), TestFurnitureMod.LAMP_ITEM, SOFA, 0.5, 0.27);
        assertEquals(0.125, at(SOFA).getCollisionShape(game.server, SOFA).bounds().minZ, 1e-9);

        // The probe belongs to no registered package and returns a full cube only when asked with
        // the server level itself. Its outline query passes that level through, but its collision
        // query sees an empty shape, so only registered blocks get position-dependent collision.
        Block probe = new Block(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()) {
            @Override protected VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos,
                    net.minecraft.world.phys.shapes.CollisionContext context) {
                return level == game.server ? Shapes.block() : Shapes.empty();
            }
        };
        assertTrue(probe.defaultBlockState().getCollisionShape(game.server, SOFA).isEmpty());
        assertFalse(probe.defaultBlockState().getShape(game.server, SOFA).isEmpty());
    }

    /**
     * Flattens the bounding box to six numbers so that one list comparison checks all of them.
     */
    private static List<Double> bounds(VoxelShape shape) {
        AABB box = shape.bounds();
        return List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }
}
