/*
 * Stand-in for the game's Minecraft client: its level, player, aimed hit and renderers.
 */
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public Player player;
    public HitResult hitResult;
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    /** One client tick; the client level itself runs no logic in the stand-in. */
    public void tick() {}
}
