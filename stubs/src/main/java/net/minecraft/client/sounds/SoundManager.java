// Stand-in for Minecraft 1.20.1: SoundManager.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * The client's playing sounds. There is no audio: a sound plays for the length of its OGG file, found
 * through its namespace's sounds.json, then ends. The game's own assets are not shipped, so a
 * minecraft: track counts as three minutes and a minecraft: sound as two seconds.
 */
public class SoundManager {
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();
    private final Map<ResourceLocation, Integer> lengths = new HashMap<>();

    public void m_120367_(SoundInstance sound) {
        this.playing.put(sound, lengthTicks(sound));
        host.Out.println("[client] " + (sound.isMusic() ? "music " : "sound ") + sound.getLocation());
    }

    public boolean m_120403_(SoundInstance sound) {
        return this.playing.containsKey(sound);
    }

    public void m_120399_(SoundInstance sound) {
        if (this.playing.remove(sound) != null) {
            host.Out.println("[client] stop " + sound.getLocation());
        }
    }

    /** One client tick: sounds that have played to their end are gone. */
    public void tick() {
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = this.playing.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> e = it.next();
            if (e.getValue() <= 1) {
                it.remove();
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
    }

    private int lengthTicks(SoundInstance sound) {
        ResourceLocation id = sound.getLocation();
        if (id.getNamespace().equals("minecraft")) {
            return sound.isMusic() ? 3600 : 40;
        }
        return this.lengths.computeIfAbsent(id, SoundManager::fileTicks);
    }

    /** The event's first sound file in sounds.json, its length in ticks from the OGG pages (1 when unknown). */
    private static int fileTicks(ResourceLocation id) {
        Minecraft mc = Minecraft.m_91087_();
        byte[] index = mc.resource(new ResourceLocation(id.getNamespace(), "sounds.json"));
        if (index == null) {
            return 1;
        }
        JsonObject events = JsonParser.parseString(new String(index, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!events.has(id.getPath())) {
            host.Out.println("[error] Missing sound for event: " + id);
            return 1;
        }
        JsonElement first = events.getAsJsonObject(id.getPath()).getAsJsonArray("sounds").get(0);
        String name = first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString() : first.getAsString();
        ResourceLocation file = new ResourceLocation(name.contains(":") ? name : id.getNamespace() + ":" + name);
        byte[] ogg = mc.resource(new ResourceLocation(file.getNamespace(), "sounds/" + file.getPath() + ".ogg"));
        return ogg == null ? 1 : Math.max(1, (int) Math.round(oggSeconds(ogg) * 20));
    }

    /** Samples (the last page's granule position) over the sample rate of the Vorbis identification header. */
    static double oggSeconds(byte[] ogg) {
        String text = new String(ogg, StandardCharsets.ISO_8859_1);
        int last = text.lastIndexOf("OggS");
        int header = text.indexOf("\u0001vorbis");
        if (last < 0 || header < 0 || header + 16 > ogg.length) {
            return 0;
        }
        long samples = 0;
        for (int i = 7; i >= 0; i--) {
            samples = samples << 8 | (ogg[last + 6 + i] & 0xFF);
        }
        long rate = 0;
        for (int i = 3; i >= 0; i--) {
            rate = rate << 8 | (ogg[header + 12 + i] & 0xFF);
        }
        return rate == 0 ? 0 : samples / (double) rate;
    }
}
