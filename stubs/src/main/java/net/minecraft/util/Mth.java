// Stand-in for Minecraft 1.20.1: Mth.
package net.minecraft.util;

public class Mth {
    public static final float RAD_TO_DEG = (float) (180 / Math.PI);

    public static float m_14031_(float radians) {
        // Exact Math.sin here; the game's Mth.sin reads a precomputed table, so its values differ
        // slightly.
        return (float) Math.sin(radians);
    }

    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static int clamp(int v, int min, int max) {
        return m_14045_(v, min, max);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float clamp(float v, float min, float max) {
        return m_14036_(v, min, max);
    }

    public static double m_14136_(double y, double x) {
        // Plain Math.atan2 here; the game's Mth.atan2 is its own table-based approximation.
        return Math.atan2(y, x);
    }

    public static double atan2(double y, double x) {
        return m_14136_(y, x);
    }

    /** The angle in degrees brought into [-180, 180). */
    public static double m_14175_(double degrees) {
        double d = degrees % 360;
        if (d >= 180) {
            d -= 360;
        }
        return d < -180 ? d + 360 : d;
    }

    /** Turns the angle toward the target by at most maxStep degrees, the short way round. */
    public static float m_14148_(float current, float target, float maxStep) {
        return current + m_14036_((float) m_14175_(target - current), -maxStep, maxStep);
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static float lerp(float delta, float start, float end) {
        return m_14179_(delta, start, end);
    }
}
