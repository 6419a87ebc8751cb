/*
 * A stand-in game for the tests: a server level with a connected client, a stone floor, and
 * players acting through the server's game mode.
 */
package com.seldadex.testfurniture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Game {
    public static final Minecraft MINECRAFT = new Minecraft();
    public final ServerLevel server = new ServerLevel();
    public final ClientLevel client = new ClientLevel();

    /** A stone floor at y 63 from x -2 to 20 and z -4 to 4, seen by a freshly joined client. */
    public Game() {
        for (int x = -2; x <= 20; x++) for (int z = -4; z <= 4; z++) server.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        server.connect(client);
        MINECRAFT.level = client;
    }

    /** A player standing away from the floor's furniture, facing south. */
    public ServerPlayer player(boolean sneaking) {
        ServerPlayer player = new ServerPlayer(server);
        player.setPos(10.5, 64, 3.5);
        player.setShiftKeyDown(sneaking);
        return player;
    }

    public static BlockHitResult hit(BlockPos pos, Direction face, double x, double y, double z) {
        return new BlockHitResult(new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ() + z), face, pos, false);
    }

    /** The player clicks the top face of the block below with the item, at x and z within that face. */
    public InteractionResult place(ServerPlayer player, Item item, BlockPos pos, double x, double z) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return use(player, hit(pos.below(), Direction.UP, x, 1, z));
    }

    public InteractionResult use(ServerPlayer player, BlockHitResult hit) {
        return player.gameMode.useItemOn(player, server, player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND, hit);
    }

    /** The player uses the block with an empty hand, aiming at its top. */
    public InteractionResult use(ServerPlayer player, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return use(player, hit(pos, Direction.UP, 0.5, 0.5, 0.5));
    }

    public void tick() { server.tick(); }
}
