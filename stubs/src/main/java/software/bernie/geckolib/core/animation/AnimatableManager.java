// Stand-in for GeckoLib 4: AnimatableManager.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoEntity;

/** The controllers of one animatable instance, by name. */
public class AnimatableManager<T> {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoEntity animatable) {
        animatable.registerControllers(new ControllerRegistrar(this.controllers));
    }

    public Map<String, AnimationController<?>> getAnimationControllers() {
        return this.controllers;
    }

    /** Triggers the animation on the named controller, or on every controller when the name is null. */
    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<?> c : this.controllers.values()) {
            if (controllerName == null || controllerName.equals(c.getName())) {
                // Every matching controller triggers here; GeckoLib stops after the first one that
                // accepts it.
                c.tryTriggerAnimation(animName);
            }
        }
    }

    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> controllers;

        private ControllerRegistrar(Map<String, AnimationController<?>> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            this.controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
