// Stand-in for Minecraft 1.20.1: Goal.
package net.minecraft.world.entity.ai.goal;

/** Something a mob may do: it starts when it can be used, ticks while it may go on, then stops. */
public abstract class Goal {
    /** canUse */
    public abstract boolean m_8036_();

    /** canContinueToUse */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** start */
    public void m_8056_() {
    }

    /** stop */
    public void m_8041_() {
    }

    /** tick */
    public void m_8037_() {
    }
}
