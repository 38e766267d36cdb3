// Stand-in for Minecraft 1.20.1: EntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Unlike the game's, the base render here never draws a name tag.
 */
public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
    /** Radius of the shadow under the entity. */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** Draws the entity at the pose's origin; the base renderer draws nothing of its own. */
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    }
}
