/*
 * Stand-in for the game's Item; the items of blocks are found through BY_BLOCK.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class Item {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
}
