/*
 * Stand-in for the game's ClientLevel: the client's copy of the blocks the server sends.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    @Override public boolean isClientSide() { return true; }
}
