// Stand-in for GeckoLib 4: GeoModel.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;

/** Names a model's geometry, texture and animation files, and runs its controllers each frame. */
public abstract class GeoModel<T extends GeoEntity> {
    private static final Map<String, JsonObject> ASSETS = new HashMap<>();
    private static final Set<String> MISSING = new HashSet<>();
    private final AnimationProcessor processor = new AnimationProcessor();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor getAnimationProcessor() {
        return this.processor;
    }

    /** The bones of the geometry file (an empty model if the file is missing). */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // A missing geometry file gives an empty model here, where GeckoLib throws.
        List<GeoBone> bones = new ArrayList<>();
        JsonObject geo = asset(location);
        if (geo != null && geo.has("minecraft:geometry")) {
            JsonObject first = geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            if (first.has("bones")) {
                for (JsonElement bone : first.getAsJsonArray("bones")) {
                    bones.add(new GeoBone(bone.getAsJsonObject().get("name").getAsString()));
                }
            }
        }
        return new BakedGeoModel(bones);
    }

    /** Runs every controller of the animatable at the given tick, then the model's own bone tweaks. */
    @SuppressWarnings("unchecked")
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state, double tick) {
        JsonObject anims = asset(getAnimationResource(animatable));
        JsonObject all = anims != null && anims.has("animations") ? anims.getAsJsonObject("animations") : new JsonObject();
        // Controllers here only choose which animation plays; no keyframes are applied to bones,
        // unlike GeckoLib, so bones move only through setCustomAnimations.
        for (AnimationController<?> c : animatable.getAnimatableInstanceCache().getManagerForId(instanceId)
                .getAnimationControllers().values()) {
            ((AnimationController<T>) c).process(state, tick, name -> {
                JsonObject a = all.getAsJsonObject(name);
                return a != null && a.has("animation_length") ? a.get("animation_length").getAsDouble() * 20 : 0;
            });
            RawAnimation playing = c.getCurrentRawAnimation();
            for (RawAnimation.Stage s : playing == null ? List.<RawAnimation.Stage>of() : playing.getAnimationStages()) {
                if (anims != null && !all.has(s.animationName()) && MISSING.add(s.animationName())) {
                    host.Out.println("[error] Could not find animation " + s.animationName() + " in " + getAnimationResource(animatable));
                }
            }
        }
        setCustomAnimations(animatable, instanceId, state);
    }

    /** A JSON file of the mod's assets, parsed once; null when the jar lacks it. */
    public static JsonObject asset(ResourceLocation location) {
        return ASSETS.computeIfAbsent(location.toString(), id -> {
            byte[] data = Minecraft.m_91087_().resource(location);
            return data == null ? null
                    : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        });
    }
}
