// Stand-in for GeckoLib 4: GeoModel.
package software.bernie.geckolib.model;

public abstract class GeoModel<T> {
}
