// Stand-in for Minecraft 1.20.1: RandomSource.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** A new source, seeded from the host's own sequence: the same session gives the same result. */
    static RandomSource m_216327_() {
        // A fixed seed chain here, unlike the game, whose create() seeds from the clock.
        return create(JavaRandomSource.SEEDS.nextLong());
    }

    static RandomSource create() {
        return m_216327_();
    }

    /** A seeded source (the host seeds each level from level-seed). */
    static RandomSource create(long seed) {
        return new JavaRandomSource(new Random(seed));
    }

    int m_188503_(int bound);

    long m_188505_();

    boolean m_188499_();

    float m_188501_();

    double m_188500_();

    default int nextInt(int bound) {
        return m_188503_(bound);
    }

    default float nextFloat() {
        return m_188501_();
    }

    default double nextDouble() {
        return m_188500_();
    }
}

/** The one implementation: java.util.Random. */
final class JavaRandomSource implements RandomSource {
    static final Random SEEDS = new Random(0);
    private final Random random;

    JavaRandomSource(Random random) {
        this.random = random;
    }

    @Override
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long m_188505_() {
        return random.nextLong();
    }

    @Override
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    @Override
    public float m_188501_() {
        return random.nextFloat();
    }

    @Override
    public double m_188500_() {
        return random.nextDouble();
    }
}
