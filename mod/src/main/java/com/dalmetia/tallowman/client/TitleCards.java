/*
 * Shows one NIGHT or DAY title card at a time. show decodes a packed number, plays a soft sound
 * and starts the card at age 0. tick, which ScareEffects calls once per client tick, ages the card
 * and ends it after LENGTH ticks, and render draws it with a fade based on that same age. A new
 * show restarts any card that is already running.
 */
package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Title cards: a large NIGHT n / DAY n card that fades in, holds for a beat,
 * and fades out. Gated by the client-only {@code titleCards} preference.
 */
@OnlyIn(Dist.CLIENT)
public final class TitleCards {

    private TitleCards() {}

    private static final int LENGTH = 120; // 6 seconds total
    /**
     * Indexed by stage; stage 0's empty line means no subtitle is drawn.
     */
    private static final String[] NIGHT_LINES = {
            "", // stage 0: no line
            "Count your torches.",
            "Something is walking the fields.",
            "Don't look away.",
            "He is coming for you tonight."
    };
    private static final String[] DAY_LINES = {
            "",
            "Something is watching from the treeline.",
            "It's hungry.",
            "Don't go out alone.",
            "It knows where you sleep."
    };

    /**
     * Age in ticks of the current card, or -1 when no card is showing.
     */
    private static int age = -1;
    private static boolean night;
    private static int number;
    private static int stage;

    public static void show(int data) {
        // With the preference off nothing changes, so a card that is already running carries on.
        if (!ClientPrefs.titleCards()) return;
        // data packs three values: stage is data mod 5, night is whether data over 5 is odd, and
        // number is data over 10. For example, 37 gives stage 2 at night, shown as NIGHT 3. The
        // clamp holds negative remainders at stage 0.
        stage = Mth.m_14045_(data % 5, 0, 4);
        night = (data / 5) % 2 == 1;
        number = data / 10;
        age = 0;
        // A quiet, slowed stinger.
        SoundManager sm = Minecraft.m_91087_().m_91106_();
        if (night) {
            sm.m_120367_(SimpleSoundInstance.m_119755_(ModSounds.DRONE.get(), 0.8F, 0.7F));
        } else {
            sm.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144171_, 0.35F, 0.5F));
        }
    }

    public static void tick() {
        // A card lives for ages 0 through 120, after which age goes back to -1.
        if (age >= 0 && ++age > LENGTH) age = -1;
    }

    public static void render(GuiGraphics g, int width, int height, float partialTick) {
        if (age < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        float t = age + partialTick;
        // Hard fade in, long hold, clean fade out.
        float alpha = t < 20.0F ? t / 20.0F : t > LENGTH - 30.0F
                ? Math.max(0.0F, (LENGTH - t) / 30.0F) : 1.0F;
        // Alpha ramps up over 20 ticks, holds at 1, and falls over the last 30, so t 105 gives
        // 0.5. The first frame, at alpha 0, is skipped by this check.
        if (alpha <= 0.02F) return;
        int a = (int) (alpha * 255.0F) << 24;

        // Huge centered NIGHT / DAY number.
        String title = (night ? "NIGHT " : "DAY ") + number;
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Moves the origin to the card's centre line at 30 percent of the height and scales by 4,
        // so half the width measured at normal size centres the scaled text. Popping afterwards
        // leaves the subtitle unscaled.
        pose.m_252880_(width / 2.0F, height * 0.30F, 0.0F);
        pose.m_85841_(4.0F, 4.0F, 1.0F);
        int w = mc.f_91062_.m_92895_(title);
        // Tiny jitter so even the title card unsettles.
        int jx = (age / 4) % 13 == 0 ? 1 : 0;
        g.m_280056_(mc.f_91062_, title, -w / 2 + jx, 0, a | (night ? 0xC21A12 : 0xE8E2D0), false);
        pose.m_85849_();

        String line = night ? NIGHT_LINES[stage] : DAY_LINES[stage];
        if (!line.isEmpty()) {
            int lw = mc.f_91062_.m_92895_(line);
            // The subtitle sits 44 pixels below the top of the title, clear of the scaled text.
            g.m_280056_(mc.f_91062_, line, (width - lw) / 2, (int) (height * 0.30F) + 44,
                    a | 0xA89880, false);
        }
    }
}
