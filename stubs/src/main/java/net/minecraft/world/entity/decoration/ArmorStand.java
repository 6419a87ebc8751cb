/*
 * Stand-in for the game's ArmorStand.
 */
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Always the full-size box; unlike the game's ArmorStand, this stub has no small or marker sizes.
 */
public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level, 0.5F, 1.975F);
        setPos(x, y, z);
    }
}
