// Stand-in for Minecraft 1.20.1: Component.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;

public interface Component {
    /** The plain text, siblings appended, translations resolved. */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    class Serializer {
        /** The component as the game's JSON text format. */
        public static String m_130703_(Component c) {
            if (c instanceof MutableComponent m) {
                return m.toJson().toString();
            }
            JsonObject o = new JsonObject();
            o.addProperty("text", c.getString());
            return o.toString();
        }
    }
}
