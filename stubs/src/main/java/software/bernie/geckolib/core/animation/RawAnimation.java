// Stand-in for GeckoLib 4: RawAnimation.
package software.bernie.geckolib.core.animation;

public class RawAnimation {
}
