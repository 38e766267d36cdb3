// Stand-in for GeckoLib 4: BakedGeoModel.
package software.bernie.geckolib.cache.object;

import java.util.List;

/** A loaded model: its bones. */
public class BakedGeoModel {
    private final List<GeoBone> bones;

    public BakedGeoModel(List<GeoBone> bones) {
        this.bones = bones;
    }

    public List<GeoBone> getBones() {
        return this.bones;
    }
}
