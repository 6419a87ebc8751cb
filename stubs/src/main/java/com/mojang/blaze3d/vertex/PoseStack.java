/*
 * Stand-in for the game's PoseStack: a stack of translations (rotation and scale are not used).
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    private final Deque<Vec3> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(Vec3.ZERO); }

    public void pushPose() { poses.push(poses.peek()); }
    public void popPose() { poses.pop(); }
    public void translate(double x, double y, double z) { poses.push(poses.pop().add(new Vec3(x, y, z))); }

    /** Where the current pose puts its origin. */
    public Vec3 origin() { return poses.peek(); }
}
