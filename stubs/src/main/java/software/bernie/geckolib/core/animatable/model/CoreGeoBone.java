// Stand-in for GeckoLib 4: CoreGeoBone.
package software.bernie.geckolib.core.animatable.model;

/**
 * Holds three of GeckoLib's many bone setters.
 */
public interface CoreGeoBone {
    void setRotX(float rotX);

    void setRotY(float rotY);

    void setHidden(boolean hidden);
}
