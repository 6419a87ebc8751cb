/*
 * Renders frames into a recording buffer source and compares the draw records. Blocks placed with
 * an offset are drawn at their position plus that offset plus the model offset. After the hit
 * outline, the preview adds a tinted line box and the planned model, but only for a sneaking
 * player holding a supported item.
 */
package com.seldadex.eqlib.client.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldadex.testfurniture.Game;
import com.seldadex.testfurniture.TestFurnitureMod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.LineBox;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Model;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The client's offsets as drawn, and the placement preview after the hit outline. */
class ClientPlacementTest {
    private static final BlockPos LAMP = new BlockPos(0, 64, 0), FLOOR = LAMP.below();
    private final Game game = new Game();
    private final Minecraft minecraft = Game.MINECRAFT;

    /**
     * Renders one frame from the origin and returns the draw records in call order.
     */
    private List<Record> frame() {
        minecraft.levelRenderer.renderLevel(Vec3.ZERO);
        return minecraft.renderBuffers().bufferSource().drawn;
    }

    /**
     * Returns where the first model of the given block was drawn. orElseThrow fails the test if no
     * such model was drawn.
     */
    private Vec3 drawnAt(Block block) {
        return frame().stream().filter(drawn -> drawn instanceof Model model && model.state().is(block))
                .map(drawn -> ((Model) drawn).at()).findFirst().orElseThrow();
    }

    @Test
    void preciseBlocksAreDrawnAtTheirOffsetPlusTheModelOffsetUntilTheLevelChanges() {
        // The stored offset (0, 0, -0.25) plus the model offset (0, 0.0625, 0) puts the lamp at y
        // 64.0625 and z -0.25. The stone floor below is drawn unshifted.
        game.place(game.player(true), TestFurnitureMod.LAMP_ITEM, LAMP, 0.53, 0.27);
        minecraft.tick();
        assertEquals(new Vec3(0, 64.0625, -0.25), drawnAt(TestFurnitureMod.LAMP));
        assertTrue(frame().contains(new Model(Blocks.STONE.defaultBlockState(), new Vec3(0, 63, 0))));

        // Switching to a fresh level and back drops the client's offsets, so the lamp is then
        // drawn with its model offset only.
        minecraft.level = new ClientLevel();
        minecraft.tick();
        minecraft.level = game.client;
        minecraft.tick();
        assertEquals(new Vec3(0, 64.0625, 0), drawnAt(TestFurnitureMod.LAMP));
    }

    /**
     * Builds a client player who aims at the floor's top face at (x, 0.5) and holds the item in
     * the off hand. Only the records from the hit outline onwards are kept.
     */
    private List<Record> aim(boolean sneaking, Item item, double x) {
        Player player = new Player(game.client);
        player.setShiftKeyDown(sneaking);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(item));
        minecraft.player = player;
        minecraft.hitResult = Game.hit(FLOOR, Direction.UP, x, 1, 0.5);
        List<Record> drawn = frame();
        // The floor's own models come first; what follows starts with the hit outline.
        return drawn.subList(drawn.indexOf(new LineBox(new Vec3(0, 63, 0), new Vec3(1, 64, 1), 0F, 0F, 0F, 0.4F)), drawn.size());
    }

    @Test
    void aimingWhileSneakingPreviewsThePlanInGreenOrRed() {
        // At x 0.53 the plan is valid. The lamp's shape is outlined in green from 0.375 to 0.625,
        // and the preview model is drawn at y 64, without the 0.0625 model offset used for placed
        // blocks.
        List<Record> valid = aim(true, TestFurnitureMod.LAMP_ITEM, 0.53);
        assertEquals(List.of(new LineBox(new Vec3(0, 63, 0), new Vec3(1, 64, 1), 0F, 0F, 0F, 0.4F),
                new LineBox(new Vec3(0.375, 64, 0.375), new Vec3(0.625, 64.5, 0.625), 0.2F, 1.0F, 0.2F, 0.8F),
                new Model(TestFurnitureMod.LAMP.defaultBlockState(), new Vec3(0, 64, 0))), valid);

        // Stone east of the lamp cell makes the x 0.95 plan invalid and red. Its box reaches 0.625
        // + 0.4375 = 1.0625, into the blocked cell.
        game.server.setBlock(LAMP.relative(Direction.EAST), Blocks.STONE.defaultBlockState(), 3);
        LineBox blocked = (LineBox) aim(true, TestFurnitureMod.LAMP_ITEM, 0.95).get(1);
        assertEquals(List.of(1.0F, 0.2F, 0.2F), List.of(blocked.red(), blocked.green(), blocked.blue()));
        assertEquals(new Vec3(1.0625, 64.5, 0.625), blocked.max());
    }

    @Test
    void noPreviewWithoutSneakingOrWithAnUnsupportedItem() {
        // Without sneaking, or with stone in hand, only the hit outline is drawn.
        assertEquals(1, aim(false, TestFurnitureMod.LAMP_ITEM, 0.53).size());
        assertEquals(1, aim(true, new BlockItem(Blocks.STONE), 0.53).size());
    }
}
