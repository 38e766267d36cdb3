// Stand-in for GeckoLib 4: EntityModelData.
package software.bernie.geckolib.model.data;

/** The head turn of a rendered entity, in degrees. */
public record EntityModelData(float netHeadYaw, float headPitch) {
}
