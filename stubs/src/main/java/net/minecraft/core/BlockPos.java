// Stand-in for Minecraft 1.20.1: BlockPos.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block containing the point (floors each coordinate). */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(double x, double y, double z) {
        return m_274561_(x, y, z);
    }

    public static BlockPos m_274446_(Vec3 pos) {
        return m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** Packs x and z into 26 bits each and y into 12 bits, as the game stores positions. */
    public long m_121878_() {
        return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12
                | (long) m_123342_() & 0xFFFL;
    }

    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
                : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_121945_(Direction dir) {
        return m_7918_(dir.m_122429_(), dir.m_122430_(), dir.m_122431_());
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos above() {
        return m_7494_();
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    public BlockPos below() {
        return m_7495_();
    }

    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    /** Positions are immutable here, so this is the position itself. */
    public BlockPos m_7949_() {
        return this;
    }

    /** Every position in the box spanned by the two corners, x fastest, then z, then y. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.m_123341_(), b.m_123341_());
        int y0 = Math.min(a.m_123342_(), b.m_123342_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_());
        int sx = Math.max(a.m_123341_(), b.m_123341_()) - x0 + 1;
        int sy = Math.max(a.m_123342_(), b.m_123342_()) - y0 + 1;
        int sz = Math.max(a.m_123343_(), b.m_123343_()) - z0 + 1;
        long total = (long) sx * sy * sz;
        return () -> new Iterator<>() {
            private long i;

            @Override
            public boolean hasNext() {
                return i < total;
            }

            @Override
            public BlockPos next() {
                if (i >= total) {
                    throw new NoSuchElementException();
                }
                // With x = n % sx, z = n / sx % sz and y = n / sx / sz, a 2x2x2 box yields offset
                // (0, 0, 1) at n = 2, where the game goes x, y, then z, giving (0, 1, 0), and
                // reuses one mutable cursor instead of making new positions.
                long n = i++;
                return new BlockPos(x0 + (int) (n % sx), y0 + (int) (n / sx / sz), z0 + (int) (n / sx % sz));
            }
        };
    }
}
