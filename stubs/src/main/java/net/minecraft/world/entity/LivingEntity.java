/*
 * Stand-in for the game's LivingEntity: entities with their own tick, which keep blocks from being
 * placed inside them.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level, float width, float height) { super(level, width, height); }

    @Override public boolean blocksBuilding() { return true; }

    @Override public void tick() {
        super.tick();
    }
}
