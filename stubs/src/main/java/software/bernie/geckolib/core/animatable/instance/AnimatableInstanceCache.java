// Stand-in for GeckoLib 4: AnimatableInstanceCache.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Holds the animation manager of one entity, made on first use (its controllers are registered then). */
public class AnimatableInstanceCache {
    private final GeoEntity animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoEntity animatable) {
        this.animatable = animatable;
    }

    /** One entity, one manager: the id is that entity's. */
    public AnimatableManager<?> getManagerForId(long uniqueId) {
        if (this.manager == null) {
            this.manager = new AnimatableManager<>(this.animatable);
        }
        return this.manager;
    }
}
