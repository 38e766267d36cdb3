package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The haunting's soundtrack: the chase track plays while a hunt window is open, the ambient track
 * plays in the dark from stage 1 on, with shorter gaps at later stages. The config
 * `hauntedMusic` switches all of it off.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HauntMusic {
    /** How long the chase window stays open after a hunt starts. */
    private static final int HUNT_START_TICKS = 900; //45 seconds
    /**
     * The search box grows by this much on every side, so it is a cube, not a sphere.
     */
    private static final double CHASE_RANGE = 48.0;
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private enum Track { NONE, AMBIENT, CHASE }

    private static int stage;
    private static int huntTicks;
    private static SoundInstance playing;
    private static Track playingTrack = Track.NONE;
    /**
     * This is the ticks of quiet before the first ambient track.
     */
    private static int gap = 100;

    public static void setStage(int newStage) {
        stage = newStage;
    }

    public static int getStage() {
        return stage;
    }

    /** Opens the chase window. */
    public static void onHunt() {
        huntTicks = HUNT_START_TICKS;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        SoundManager sounds = mc.m_91106_();
        // With no world or player, everything resets so the next world starts silent and at stage
        // 0.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stage = 0;
            huntTicks = 0;
            stop(sounds);
            return;
        }

        if (huntTicks > 0) {
            huntTicks--;
            // This is checked once a second. The max keeps a longer remaining window from being
            // cut down to 160 ticks (8 seconds).
            if (mc.f_91074_.f_19797_ % 20 == 0
                    && !mc.f_91073_.m_45976_(TallowManEntity.class, mc.f_91074_.m_20191_().m_82400_(CHASE_RANGE)).isEmpty()) {
                huntTicks = Math.max(huntTicks, 160); //he's still close: hold the window open
            }
        }

        // A track that ended on its own is forgotten, so the gap logic below sees no track.
        if (playing != null && !sounds.m_120403_(playing)) {
            playing = null;
            playingTrack = Track.NONE;
        }

        // The config switch overrides everything, and an open hunt window overrides the ambient
        // track.
        Track want = !TallowConfig.HAUNTED_MUSIC.get() ? Track.NONE
                : (huntTicks > 0 ? Track.CHASE
                : (stage >= 1 && isDark(mc)) ? Track.AMBIENT : Track.NONE);
        if (want == Track.NONE) {
            // A running ambient track is left to finish when it is no longer wanted. Only the
            // chase track, or the config switch turning off, cuts playback short.
            if (playingTrack == Track.CHASE || !TallowConfig.HAUNTED_MUSIC.get()) {
                stop(sounds);
            }
            return;
        }

        // This runs once a second and only while a haunt track is wanted.
        if (mc.f_91074_.f_19797_ % 20 == 0) {
            mc.m_91397_().m_120186_(); //keep the vanilla music quiet
        }

        if (want == Track.CHASE) {
            if (playingTrack != Track.CHASE) {
                stop(sounds); //ambient can't talk over the chase
                start(sounds, ModSounds.MUSIC_CHASE.get(), Track.CHASE);
            }
            return;
        }
        // Reaching here means ambient is wanted, so the chase has just ended.
        if (playingTrack == Track.CHASE) {
            stop(sounds);
            gap = 80; //four seconds of quiet after the chase before the ambient track returns
        }
        // The gap only counts down while nothing plays. The next gap is drawn when a track starts
        // and runs after it ends.
        if (playingTrack == Track.NONE) {
            if (gap > 0) {
                gap--;
            } else {
                start(sounds, ModSounds.MUSIC_AMBIENT.get(), Track.AMBIENT);
                //the later the stage, the sooner the ambient track comes back
                int cap = stage >= 4 ? 400 : stage == 3 ? 800 : 1500;
                // The gap is 160 plus a random draw below cap. Stage 4+: 160 to 559 ticks, stage
                // 3: 160 to 959, otherwise 160 to 1659.
                gap = 160 + RANDOM.m_188503_(cap);
            }
        }
    }

    private static void start(SoundManager sounds, SoundEvent sound, Track track) {
        playing = SimpleSoundInstance.m_119745_(sound);
        playingTrack = track;
        sounds.m_120367_(playing);
    }

    private static void stop(SoundManager sounds) {
        if (playing != null) {
            sounds.m_120399_(playing);
        }
        playing = null;
        playingTrack = Track.NONE;
    }

    /** Night, or a spot without sky access and with block light 7 or less. */
    private static boolean isDark(Minecraft mc) {
        // The time of day from 13000 up to but not including 23000 counts as night.
        long time = mc.f_91073_.m_46468_() % 24000;
        if (time >= 13000 && time < 23000) {
            return true;
        }
        // Light is sampled at the block holding the player's eyes.
        BlockPos pos = BlockPos.m_274446_(mc.f_91074_.m_146892_());
        return !mc.f_91073_.m_45527_(pos) && mc.f_91073_.m_46803_(pos) <= 7;
    }

    private HauntMusic() {
    }
}
