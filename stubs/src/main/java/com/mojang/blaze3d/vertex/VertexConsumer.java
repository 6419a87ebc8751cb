/*
 * Stand-in for the game's VertexConsumer: here it receives whole drawn things, which the recording
 * buffer keeps.
 */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void draw(Record drawn);
}
