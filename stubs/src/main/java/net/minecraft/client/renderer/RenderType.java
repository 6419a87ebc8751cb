/*
 * Stand-in for the game's RenderType: the kinds of buffer a frame draws into.
 */
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType SOLID = new RenderType(), LINES = new RenderType();

    private RenderType() {}

    public static RenderType solid() { return SOLID; }
    public static RenderType lines() { return LINES; }
}
