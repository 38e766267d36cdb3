// Stand-in for Minecraft 1.20.1: EntityRendererProvider.
package net.minecraft.client.renderer.entity;

/** Makes the renderer of one entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer may use when made; the stand-in's renderers need nothing from it. */
    class Context {
        Context() {
        }
    }
}
