// Stand-in for GeckoLib 4: GeoEntity.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoEntity {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Starts a triggerable animation on this entity's controllers. */
    default void triggerAnim(String controllerName, String animName) {
        // The stub always triggers on the local side; GeckoLib sends the trigger from the server
        // to clients.
        getAnimatableInstanceCache().getManagerForId(((Entity) this).m_19879_()).tryTriggerAnimation(controllerName, animName);
    }
}
