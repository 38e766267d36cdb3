// Stand-in for GeckoLib 4: GeoEntityRenderer.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders a GeckoLib entity: resolves its model, texture and animation files, runs its controllers,
 * and prints one frame line per pass saying what is drawn (the stand-in draws no geometry).
 */
public class GeoEntityRenderer<T extends Entity & GeoEntity> extends EntityRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<AutoGlowingGeoLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    public GeoEntityRenderer<T> addRenderLayer(AutoGlowingGeoLayer<T> layer) {
        this.renderLayers.add(layer);
        return this;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        float age = entity.f_19797_ + partialTick;
        applyRotations(entity, poseStack, age, yaw, partialTick);

        BakedGeoModel baked = this.model.getBakedModel(this.model.getModelResource(entity));
        this.model.getAnimationProcessor().setActiveModel(baked);
        Vec3 motion = entity.m_20184_();
        // The stub judges movement from the entity's motion vector; GeckoLib judges it from the
        // limb swing amount.
        AnimationState<T> state = new AnimationState<>(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ > 1.0E-6);
        float headYaw = 0;
        float headPitch = entity.m_146909_();
        if (entity instanceof LivingEntity living) {
            // The stub uses the rotations as they stand, with no partialTick interpolation;
            // GeckoLib interpolates both head yaw and pitch.
            headYaw = ((living.f_20885_ - living.f_20883_) % 360 + 540) % 360 - 180;
        }
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(headYaw, headPitch));
        this.model.handleAnimations(entity, entity.m_19879_(), state, age);

        ResourceLocation texture = this.model.getTextureResource(entity);
        Minecraft.m_91087_().getTextureManager().exists(texture);
        actuallyRender(poseStack, entity, baked, getRenderType(entity, texture, buffers, partialTick), buffers, null,
                false, partialTick, packedLight, 0, 1, 1, 1, 1);
        for (AutoGlowingGeoLayer<T> layer : this.renderLayers) {
            layer.render(poseStack, entity, baked, buffers, partialTick);
        }
        poseStack.m_85849_();
    }

    /** Turns the model to face the entity's yaw. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // The stub applies only the yaw turn; GeckoLib also tilts dying entities and handles
        // sleeping and upside-down named ones.
        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(180 - rotationYaw)));
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    /** One pass over the model: prints what it draws, the main pass with each controller's animation. */
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        StringBuilder line = new StringBuilder("[frame] entity #").append(animatable.m_19879_());
        if (isReRender) {
            line.append(" layer ").append(renderType).append(' ').append(renderType.texture());
        } else {
            line.append(' ').append(this.model.getModelResource(animatable)).append(' ').append(renderType)
                    .append(' ').append(renderType.texture());
            for (AnimationController<?> c : animatable.getAnimatableInstanceCache()
                    .getManagerForId(animatable.m_19879_()).getAnimationControllers().values()) {
                Object anim = c.getCurrentRawAnimation();
                line.append(' ').append(c.getName()).append('=').append(anim == null ? "-" : anim);
            }
            StringJoiner hidden = new StringJoiner(",", " hidden=", "").setEmptyValue("");
            for (GeoBone bone : model.getBones()) {
                if (bone.isHidden()) {
                    hidden.add(bone.getName());
                }
                if (bone.getRotX() != 0 || bone.getRotY() != 0) { // turned, in degrees
                    line.append(String.format(" %s=%.1f,%.1f", bone.getName(), Math.toDegrees(bone.getRotX()), Math.toDegrees(bone.getRotY())));
                }
            }
            line.append(hidden);
        }
        host.Out.println(line.append(String.format(" alpha=%.2f", alpha)).toString());
    }
}
