// Stand-in for Minecraft 1.20.1: LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Where a mob wants to look and how fast it may turn: each tick the head yaw turns toward the wanted
 * point by at most yMaxRotSpeed degrees and the pitch by at most xMaxRotAngle. A wish lasts one tick.
 */
public class LookControl {
    private final Mob mob;
    private Vec3 wanted;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        wanted = entity.m_146892_();
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
    }

    public void tick() {
        // With no wish the head stays put here, while Minecraft turns it back toward the body.
        if (wanted == null) {
            return;
        }
        Vec3 eye = mob.m_146892_();
        double dx = wanted.f_82479_ - eye.f_82479_;
        double dy = wanted.f_82480_ - eye.f_82480_;
        double dz = wanted.f_82481_ - eye.f_82481_;
        float yaw = (float) (Math.atan2(dz, dx) * 57.2957763671875) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
        mob.m_5616_(Mth.m_14148_(mob.f_20885_, yaw, yMaxRotSpeed));
        mob.m_146926_(Mth.m_14148_(mob.m_146909_(), pitch, xMaxRotAngle));
        wanted = null;
    }
}
