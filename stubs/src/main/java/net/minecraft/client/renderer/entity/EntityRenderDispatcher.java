// Stand-in for Minecraft 1.20.1: EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/** The renderer of each entity type, and drawing an entity with it. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        this.renderers.put(type, provider.create(new EntityRendererProvider.Context()));
    }

    /** Block light and sky light at the entity, packed as the game packs them. */
    public int getPackedLightCoords(Entity entity, float partialTick) {
        // partialTick is unused and a burning entity gets no full block light here, while the game
        // gives it 15.
        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20183_();
        return level.m_45517_(LightLayer.BLOCK, pos) << 4 | level.m_45517_(LightLayer.SKY, pos) << 20;
    }

    /** Draws the entity at x y z relative to the camera; an entity type without a renderer draws nothing. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<E> renderer = (EntityRenderer<E>) this.renderers.get(entity.getType());
        if (renderer == null) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252880_((float) x, (float) y, (float) z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }
}
