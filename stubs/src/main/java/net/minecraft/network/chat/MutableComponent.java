// Stand-in for Minecraft 1.20.1: MutableComponent.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** Literal text or a translation key with arguments, a style, and appended siblings. */
public class MutableComponent implements Component {
    // en_us strings: the vanilla ones the mod names, plus each mod's assets/<ns>/lang/en_us.json when first needed
    private static final Map<String, String> LANG = new HashMap<>(Map.of(
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game",
            "death.attack.mob", "%1$s was slain by %2$s",
            "death.attack.player", "%1$s was slain by %2$s",
            "death.attack.indirectMagic", "%1$s was killed by %2$s using magic",
            "death.attack.inFire", "%1$s went up in flames",
            "death.attack.generic", "%1$s died"));
    static { // the vanilla creatures the stand-in has, by their names (a photo names what it caught)
        LANG.putAll(Map.of("entity.minecraft.pig", "Pig", "entity.minecraft.cow", "Cow",
                "entity.minecraft.sheep", "Sheep", "entity.minecraft.chicken", "Chicken"));
    }
    private static final Set<String> LOADED = new HashSet<>();

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Sets a colour (replacing the previous one) or adds a format such as italic. */
    public MutableComponent m_130940_(ChatFormatting format) {
        if (format.isColor()) {
            style.removeIf(ChatFormatting::isColor);
        }
        style.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            m_130940_(f);
        }
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate());
        for (Component c : siblings) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    private String translate() {
        String[] parts = key.split("\\.");
        // The namespace comes from the key's second part, so entity.minecraft.pig reads
        // minecraft's file and a key without a dot uses minecraft; the game looks keys up in one
        // table of its loaded language files.
        String template = translation(parts.length > 1 ? parts[1] : "minecraft", key);
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(template, strings);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    private static synchronized String translation(String namespace, String key) {
        if (LOADED.add(namespace)) {
            try (InputStream in = MutableComponent.class.getClassLoader()
                    .getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in != null) {
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> LANG.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) {
                host.Out.println("[error] cannot read the " + namespace + " language file: " + e);
            }
        }
        if (!LANG.containsKey(key) && LOADED.add("*")) {
            // a key not named after its namespace (death.attack.<id>): every namespace's file, as the game loads them all
            try {
                for (java.net.URL url : java.util.Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                    if (!"file".equals(url.getProtocol())) continue;
                    try (var dirs = java.nio.file.Files.list(java.nio.file.Path.of(url.toURI()))) {
                        for (java.nio.file.Path dir : (Iterable<java.nio.file.Path>) dirs::iterator) {
                            translation(dir.getFileName().toString(), key);
                        }
                    }
                }
            } catch (Exception e) {
                host.Out.println("[error] cannot list the language files: " + e);
            }
        }
        return LANG.getOrDefault(key, key);
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        if (text != null) {
            o.addProperty("text", text);
        } else {
            o.addProperty("translate", key);
            if (args.length > 0) {
                JsonArray with = new JsonArray();
                for (Object a : args) {
                    with.add(a instanceof Component c ? JsonParser.parseString(Serializer.m_130703_(c))
                            : new JsonPrimitive(String.valueOf(a)));
                }
                o.add("with", with);
            }
        }
        for (ChatFormatting f : style) {
            if (f.isColor()) {
                o.addProperty("color", f.name().toLowerCase());
            } else {
                o.addProperty(f.name().toLowerCase(), true);
            }
        }
        if (!siblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component c : siblings) {
                extra.add(JsonParser.parseString(Serializer.m_130703_(c)));
            }
            o.add("extra", extra);
        }
        return o;
    }

    @Override
    public String toString() {
        // Gives the plain text; the game's toString shows the structure instead, such as
        // literal{...} with its style and siblings.
        return getString();
    }
}
