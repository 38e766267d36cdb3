package com.dalmetia.tallowman.compat;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.haunt.TallowAdvancements;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Hook point between the entities / haunt manager and Simple Voice Chat. Every call
 * site goes through here, so the whole thing is invisible when SVC isn't installed:
 * install() never runs and every method no-ops.
 */
public final class VoiceBridge {

    /** Implemented by the SVC plugin. */
    public interface Voice {
        boolean canMimic(ServerPlayer listener);
        boolean mimic(ServerPlayer listener, Vec3 at, boolean fromOthers, float pitch);
    }

    /**
     * Volatile so a value set by install is seen on every thread. Methods copy it into a local
     * once, so the null check and the call use the same instance.
     */
    @Nullable
    private static volatile Voice voice;

    /**
     * Passing null turns every method back into a no-op.
     */
    public static void install(Voice v) {
        voice = v;
    }

    public static boolean active() {
        return voice != null;
    }

    public static boolean canMimic(ServerPlayer player) {
        Voice v = voice;
        // The config is checked before the plugin, so with mimicry off the plugin is never asked.
        return v != null && TallowConfig.VOICE_MIMICRY.get() && v.canMimic(player);
    }

    public static boolean mimic(ServerPlayer player, Vec3 pos, boolean fromOthers, float pitch) {
        Voice v = voice;
        if (v == null || !TallowConfig.VOICE_MIMICRY.get()) return false;
        boolean ok = v.mimic(player, pos, fromOthers, pitch);
        // Granted only when the plugin returns true.
        if (ok) TallowAdvancements.grant(player, "was_that_you");
        return ok;
    }

    /**
     * A player just talked; shouting is true when they were loud and not whispering.
     * Nearby Tallow Men and goatmen may hear it; otherwise talking at night builds up
     * until he comes for you.
     */
    public static void onSpoke(ServerPlayer player, boolean shouting) {
        if (!TallowConfig.VOICE_HEARING.get()) return;
        if (!player.m_6084_() || player.m_5833_()) return;
        ServerLevel level = player.m_284548_();
        if (level.m_46472_() != Level.f_46428_) return;

        int stage = HauntManager.stage(player);
        int goatStage = HauntManager.goatStage(player);
        if (stage < 1 && goatStage < 1) return;

        double reach = shouting ? 48 : 28;
        boolean heard = false;
        if (stage >= 1) {
            // No early exit: every entity in reach gets its heard call, even after one has already
            // heard.
            for (TallowManEntity tm : level.m_45976_(TallowManEntity.class, player.m_20191_().m_82400_(reach))) {
                if (tm.heard(player, shouting, stage)) heard = true;
            }
        }
        for (GauntEntity g : level.m_45976_(GauntEntity.class, player.m_20191_().m_82400_(reach))) {
            if (g.heard(player, shouting)) heard = true;
        }
        if (heard) {
            TallowAdvancements.grant(player, "speak_of_the_devil");
            return;
        }

        // Nothing within reach heard you: at night your talking still carries.
        // Loud talk fills the quiet fast; enough of it and he comes sooner.
        if (stage < 2 || !HauntManager.isNight(level)) return;
        CompoundTag d = HauntManager.data(player);
        long now = level.m_46467_();
        // The count restarts once more than 1200 have passed since voiceNoiseAt. That stamp is
        // refreshed on every call, so steady talk keeps adding up.
        int buildup = now - d.m_128454_("voiceNoiseAt") > 1200 ? 0 : d.m_128451_("voiceNoise");
        buildup += shouting ? 3 : 1;
        d.m_128356_("voiceNoiseAt", now);
        // Shouting adds 3 and talking adds 1, so three shouts (9) or eight quiet lines reach 8.
        if (buildup >= 8) {
            buildup = 0;
            // Bring his next visit closer, unless it is already near.
            if (d.m_128451_("cooldown") > 4) d.m_128405_("cooldown", 2 + player.m_217043_().m_188503_(3));
        }
        d.m_128405_("voiceNoise", buildup);
    }

    private VoiceBridge() {}
}
