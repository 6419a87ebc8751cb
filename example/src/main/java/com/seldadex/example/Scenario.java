/*
 * Plays the game's part: starts a server level with a connected client (both mods already loaded
 * by the stand-in loader), acts as players would, and prints what each action did.
 */
package com.seldadex.example;

import com.seldadex.eqlib.block.FurniturePartBlock;
import com.seldadex.eqlib.core.clock.ClockTime;
import com.seldadex.eqlib.placement.PlacementOffsetAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.LineBox;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Model;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The whole run lives in main, and the static levels and client below are shared by every helper.
 */
public final class Scenario {
    private static final ServerLevel server = new ServerLevel();
    private static final ClientLevel client = new ClientLevel();
    /**
     * The client-side frame helpers read minecraft.level, minecraft.player and
     * minecraft.hitResult, so these must be set before rendering.
     */
    private static final Minecraft minecraft = new Minecraft();

    private Scenario() {}

    public static void main(String[] args) {
        // A stone floor at y 63 from x -4 to 12 and z -4 to 4, so every placement at y 64 rests on
        // it.
        for (int x = -4; x <= 12; x++) for (int z = -4; z <= 4; z++) server.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        server.connect(client);
        minecraft.level = client;
        // Both players stand at (8.5, 64, 3.5); Alice stands normally and Bob sneaks.
        ServerPlayer alice = player(false), bob = player(true);
        // A plain stone BlockEntity is tested, so the result shows whether block entities in
        // general implement PlacementOffsetAccess.
        System.out.println("Loaded: EQLib and the example furniture; block entities carry offsets: "
                + (new net.minecraft.world.level.block.entity.BlockEntity(BlockPos.ZERO, Blocks.STONE.defaultBlockState()) instanceof PlacementOffsetAccess));

        // sofaPart is one cell east of the sofa, which is its right-hand cell only when the sofa
        // faces north. Aiming at 0.5, 0.5 hits the centre of the top of (0, 63, 0).
        BlockPos sofa = new BlockPos(0, 64, 0), sofaPart = new BlockPos(1, 64, 0);
        System.out.println("Alice places a sofa at " + sofa + ": " + place(alice, ExampleFurniture.SOFA_ITEM, sofa, 0.5, 0.5)
                + ", facing " + server.getBlockState(sofa).getValue(SofaBlock.FACING) + "; " + describe(sofaPart));
        // Stone goes into (5, 64, 2) to fill the cell a north-facing sofa at (4, 64, 2) would
        // need; the print shows what the cell ends up holding.
        server.setBlock(new BlockPos(5, 64, 2), Blocks.STONE.defaultBlockState(), 3);
        System.out.println("A sofa at (4, 64, 2), next to stone at (5, 64, 2): " + place(alice, ExampleFurniture.SOFA_ITEM, new BlockPos(4, 64, 2), 0.5, 0.5)
                + ", the cell holds " + server.getBlockState(new BlockPos(4, 64, 2)).getBlock());

        // An empty-hand use of the part cell, not of the sofa's own cell.
        use(alice, sofaPart);
        Entity seat = alice.getVehicle();
        System.out.println("Alice uses the sofa's part: seated " + alice.isPassenger() + " on an invisible armor stand at " + seat.position()
                + " (seat height 0.625 above y 64, less the stand's 2.3125), tags " + seat.entityTags());
        // The seat is only checked after a server tick, because stopping the ride alone is not
        // what the check waits on.
        alice.stopRiding();
        server.tick();
        System.out.println("Alice stands up; after a tick the seat is removed: " + seat.isRemoved());

        BlockPos lamp = new BlockPos(3, 64, 0), lampPart = new BlockPos(4, 64, 0);
        // The server-side Bob holds the lamp for the later placement, while a separate client-side
        // Player drives the preview.
        bob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExampleFurniture.LAMP_ITEM));
        Player clientBob = new Player(client);
        clientBob.setShiftKeyDown(true);
        clientBob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExampleFurniture.LAMP_ITEM));
        minecraft.player = clientBob;
        // The aim is the top of (3, 63, 0) at x 0.95 and z 0.27, near that face's east edge.
        minecraft.hitResult = hit(lamp.below(), 0.95, 0.27);
        System.out.println("Bob sneaks and aims the lamp at the top of " + lamp.below() + " (x 0.95, z 0.27); the frame draws after the hit outline:");
        printFrame(lamp.below());
        // Filling (4, 64, 0) with stone lets the same aim be drawn a second time with that cell
        // taken; the cell is emptied again before the real placement.
        server.setBlock(new BlockPos(4, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        System.out.println("With stone in " + lampPart + ", the same aim draws:");
        printFrame(lamp.below());
        server.setBlock(lampPart, Blocks.AIR.defaultBlockState(), 3);

        // The offset is read from both levels to compare the server's stored value with the
        // client's copy.
        System.out.println("Bob places the lamp there: " + place(bob, ExampleFurniture.LAMP_ITEM, lamp, 0.95, 0.27)
                + ", stored offset " + offset(server, lamp) + ", on the client " + offset(client, lamp) + "; " + describe(lampPart));
        // Alice uses the part cell, and the lit flag is then read from the lamp's own cell.
        use(alice, lampPart);
        System.out.println("Alice uses the lamp's part: the registered interaction lit the lamp: " + ((LampBlock.Entity) server.getBlockEntity(lamp)).lit);
        // With hitResult cleared there is no aim, so the frame after this tick has no placement
        // preview.
        minecraft.hitResult = null;
        minecraft.tick();
        System.out.println("The client frame draws the lamp at " + drawnAt(lamp) + " (its cell, the offset and the model's pixel up)");

        // Chunk (0, 0) spans x 0 to 15 and z 0 to 15, so it holds both the sofa and the lamp.
        // Reloading it tests that the offset and lit flag were saved.
        server.getChunkSource().unload(0, 0);
        System.out.println("Chunk (0, 0) unloaded: loaded " + (server.getChunkSource().getChunkNow(0, 0) != null));
        server.getChunkSource().load(0, 0);
        System.out.println("Chunk (0, 0) loaded again: lamp offset " + offset(server, lamp) + ", lit " + ((LampBlock.Entity) server.getBlockEntity(lamp)).lit
                + "; " + describe(lampPart));

        // Breaking the part at (1, 64, 0) is what is expected to remove the sofa at (0, 64, 0).
        // Drops are searched in a box around the floor, from x -8 to 16, y 0 to 128 and z -8 to 8.
        alice.gameMode.destroyBlock(sofaPart);
        System.out.println("Alice breaks the sofa's part: the sofa cell now holds " + server.getBlockState(sofa).getBlock() + ", drops "
                + server.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 0, -8, 16, 128, 8), item -> true).stream().map(item -> item.getItem().toString()).toList());
        bob.gameMode.destroyBlock(lamp);
        System.out.println("Bob breaks the lamp: its part cell now holds " + server.getBlockState(lampPart).getBlock());

        // The times include a negative value, -1000, alongside the usual day values.
        for (long time : new long[]{0, 6000, 13500, -1000})
            System.out.printf("ClockTime at %d: hour hand %.1f degrees, minute hand %.1f degrees%n", time, ClockTime.hourAngle(time), ClockTime.minuteAngle(time));
    }

    /**
     * Each player is added to the server level as well as created.
     */
    private static ServerPlayer player(boolean sneaking) {
        ServerPlayer player = new ServerPlayer(server);
        player.setPos(8.5, 64, 3.5);
        player.setShiftKeyDown(sneaking);
        server.addFreshEntity(player);
        return player;
    }

    /**
     * The hit point is on the top face (y + 1) at x and z inside that face, with direction UP.
     */
    private static BlockHitResult hit(BlockPos pos, double x, double z) {
        return new BlockHitResult(new Vec3(pos.getX() + x, pos.getY() + 1, pos.getZ() + z), Direction.UP, pos, false);
    }

    /**
     * The hand item is set first because useItemOn is given the stack read back from the hand.
     */
    private static String place(ServerPlayer player, Item item, BlockPos pos, double x, double z) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player.gameMode.useItemOn(player, server, player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                hit(pos.below(), x, z)).toString();
    }

    /**
     * The result is discarded; callers check effects such as the vehicle or the lit flag instead.
     */
    private static void use(ServerPlayer player, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.gameMode.useItemOn(player, server, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false));
    }

    private static String describe(BlockPos cell) {
        // The parent position is appended only for part cells; any other block prints just its
        // name.
        return cell + " holds " + server.getBlockState(cell).getBlock()
                + (server.getBlockState(cell).getBlock() instanceof FurniturePartBlock
                        ? " pointing at its parent " + FurniturePartBlock.parentPos(server.getBlockState(cell), cell) : "");
    }

    private static Vec3 offset(Level level, BlockPos pos) {
        // Needs a block entity at pos that implements PlacementOffsetAccess, otherwise the cast or
        // the call throws.
        return ((PlacementOffsetAccess) level.getBlockEntity(pos)).mdm$getPlacementOffset();
    }

    /**
     * Once the first LineBox is seen the flag stays true, so models drawn before any outline are
     * skipped. A box counts as valid when its green is 1, as blocked when its red is 1, and
     * otherwise as the hit outline; green is checked first.
     */
    private static void printFrame(BlockPos aimed) {
        minecraft.levelRenderer.renderLevel(Vec3.ZERO);
        boolean afterOutline = false;
        for (Record drawn : minecraft.renderBuffers().bufferSource().drawn) {
            afterOutline |= drawn instanceof LineBox;
            if (drawn instanceof LineBox box)
                System.out.printf("  box %s to %s, colour (%.1f, %.1f, %.1f)%s%n", box.min(), box.max(), box.red(), box.green(), box.blue(),
                        box.green() == 1.0F ? " green: valid" : box.red() == 1.0F ? " red: blocked" : " the hit outline");
            else if (afterOutline && drawn instanceof Model model)
                System.out.println("  planned block " + model.state().getBlock() + " at " + model.at());
        }
    }

    /**
     * Renders a fresh frame and returns where the first lamp model was drawn, or null if no lamp
     * model was drawn.
     */
    private static Vec3 drawnAt(BlockPos pos) {
        minecraft.levelRenderer.renderLevel(Vec3.ZERO);
        return minecraft.renderBuffers().bufferSource().drawn.stream()
                .filter(drawn -> drawn instanceof Model model && model.state().is(ExampleFurniture.LAMP)).map(drawn -> ((Model) drawn).at())
                .findFirst().orElse(null);
    }
}
