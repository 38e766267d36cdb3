// Stand-in for GeckoLib 4: AnimatableInstanceCache.
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
}
