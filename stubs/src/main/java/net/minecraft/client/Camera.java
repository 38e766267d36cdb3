// Stand-in for Minecraft 1.20.1: Camera.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the frame is seen from. */
public class Camera {
    private final Vec3 position;

    public Camera(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return this.position;
    }
}
