// Stand-in for Minecraft 1.20.1: StringTag.
package net.minecraft.nbt;

public class StringTag implements Tag {
    final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        // Always double quotes, unlike the game, which may pick single quotes.
        return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
