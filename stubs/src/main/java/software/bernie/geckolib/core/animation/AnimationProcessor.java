// Stand-in for GeckoLib 4: AnimationProcessor.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** Looks up the bones of the model being animated. */
public class AnimationProcessor {
    private final Map<String, GeoBone> bones = new HashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        this.bones.clear();
        for (GeoBone bone : model.getBones()) {
            this.bones.put(bone.getName(), bone);
        }
    }

    /** The bone by name, or null if the model has none such. */
    public CoreGeoBone getBone(String name) {
        return this.bones.get(name);
    }
}
