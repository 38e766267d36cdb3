// Stand-in for Minecraft 1.20.1: CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values: numbers (Integer, Long, Float, Double, Byte for booleans), String, byte[] and tags. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private double number(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key) {
        return m_128441_(key);
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    public void m_128405_(String key, int v) {
        values.put(key, v);
    }

    public void m_128356_(String key, long v) {
        values.put(key, v);
    }

    public void m_128350_(String key, float v) {
        values.put(key, v);
    }

    public void m_128347_(String key, double v) {
        values.put(key, v);
    }

    public void m_128379_(String key, boolean v) {
        values.put(key, (byte) (v ? 1 : 0));
    }

    public void m_128359_(String key, String v) {
        values.put(key, v);
    }

    public void m_128382_(String key, byte[] v) {
        values.put(key, v);
    }

    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public int getInt(String key) {
        return m_128451_(key);
    }

    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0;
    }

    public float m_128457_(String key) {
        return (float) number(key);
    }

    public double m_128459_(String key) {
        return number(key);
    }

    /**
     * Any non-zero number counts as true here; the game reads the value as a byte first, so 256 or
     * 0.5 give false there.
     */
    public boolean m_128471_(String key) {
        return number(key) != 0;
    }

    public String m_128461_(String key) {
        Object v = values.get(key);
        return v instanceof String s ? s : v instanceof StringTag t ? t.data : "";
    }

    public String getString(String key) {
        return m_128461_(key);
    }

    public byte[] getByteArray(String key) {
        return values.get(key) instanceof byte[] b ? b : new byte[0];
    }

    /** The compound under the key; a new, unattached one when there is none. */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements are of the type; a new, unattached one otherwise. */
    public ListTag m_128437_(String key, int type) {
        if (values.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) {
            return l;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return 10;
    }

    /** A deep copy. */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k,
                v instanceof Tag t ? t.m_6426_() : v instanceof byte[] b ? b.clone() : v));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Numbers lack the game's type suffixes (1b, 5L, 2.0f) and a byte array shows only its
        // length, so this is not SNBT the game would parse.
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof String s ? StringTag.m_129297_(s) : v instanceof byte[] b ? "[B;" + b.length + "]" : v));
        return sb.append('}').toString();
    }
}
