// Stand-in for GeckoLib 4: AutoGlowingGeoLayer.
package software.bernie.geckolib.renderer.layer;

public class AutoGlowingGeoLayer<T> {
}
