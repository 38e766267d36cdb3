// Stand-in for GeckoLib 4: GeoBone.
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** A named bone of a model: its rotation (radians) and whether it is hidden. */
public class GeoBone implements CoreGeoBone {
    private final String name;
    private boolean hidden;
    private float rotX;
    private float rotY;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public float getRotX() {
        return this.rotX;
    }

    @Override
    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public float getRotY() {
        return this.rotY;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
