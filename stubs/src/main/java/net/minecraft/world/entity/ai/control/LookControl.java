// Stand-in for Minecraft 1.20.1: LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Where a mob wants to look and how fast it may turn its head (degrees per tick). */
public class LookControl {
    private Vec3 wanted;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        wanted = entity.m_146892_();
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
    }

    /** The eye position looked at, or null. */
    public Vec3 wanted() {
        return wanted;
    }
}
