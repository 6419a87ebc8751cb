/*
 * Stand-in for the game's Entity: position, yaw, tags, riding, flags and removal.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final Level level;
    private final float width, height;
    private double x, y, z;
    private float yRot;
    private boolean removed, noGravity, invulnerable, invisible, shiftKeyDown;
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    /** Only living entities keep blocks from being placed inside them. */
    public boolean blocksBuilding() { return false; }

    /**
     * Tags have no cap here, unlike the game, which refuses new tags once an entity holds 1024.
     */
    public boolean addTag(String tag) { return tags.add(tag); }
    public Set<String> entityTags() { return tags; }

    public boolean startRiding(Entity newVehicle) {
        if (newVehicle == this || newVehicle.isRemoved()) return false;
        stopRiding();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        // The rider sits at the vehicle's exact position here, unlike the game, which places it at
        // the vehicle's passenger attachment point.
        setPos(newVehicle.x, newVehicle.y, newVehicle.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public void ejectPassengers() { for (Entity passenger : getPassengers()) passenger.stopRiding(); }

    /** Removes the entity from its level, letting go of its vehicle and passengers. */
    public void discard() {
        removed = true;
        stopRiding();
        ejectPassengers();
    }

    public boolean isRemoved() { return removed; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isNoGravity() { return noGravity; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvisible() { return invisible; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }

    /**
     * Does nothing here, unlike the game's Entity, whose tick runs base updates such as fire and
     * air.
     */
    public void tick() {}
}
