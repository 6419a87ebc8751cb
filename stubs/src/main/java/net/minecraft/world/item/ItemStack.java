/*
 * Stand-in for the game's ItemStack: one item held or dropped.
 */
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public Item getItem() { return item; }
    /**
     * Unlike the game, no count is kept, so only the item decides whether a stack is empty.
     */
    public boolean isEmpty() { return item == Items.AIR; }
    public InteractionResult useOn(UseOnContext context) { return item.useOn(context); }

    @Override public String toString() { return item.toString(); }
}
