/*
 * Stand-in for the game's CollisionContext: who a shape is asked for; here only the empty context.
 */
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
