/*
 * Plays the client side of scare packets: sounds, camera shake, full-screen overlays, a proximity
 * heartbeat and a forced camera turn. trigger turns a packet kind and its data into a sound plus a
 * tick countdown, or hands the work to JumpscareRenderer, TitleCards or HauntMusic. onClientTick
 * counts each countdown down and runs the heartbeat and forced look, while onCameraAngles and
 * render read the same static counters every frame. All state is static and shared by the whole
 * client, so repeating a kind restarts its countdown instead of stacking it. render paints layers
 * in a fixed order, and some layers return early and hide the rest.
 */
package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.registry.ModSounds;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side execution of the scare packets: sound, shake, screen effects. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ScareEffects {

    private ScareEffects() {}

    /**
     * Face texture used by the subliminal flash and by the fallback jumpscare; both draw it as a
     * 256 by 256 image stretched to their chosen size.
     */
    private static final ResourceLocation FACE = new ResourceLocation("tallowman", "textures/gui/jumpscare.png");
    /**
     * One shared random source for the shake, flicker, jitter and subliminal length.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /**
     * Each countdown below follows one pattern: trigger sets it to its full length, onClientTick
     * takes one off per tick until it reaches zero, and zero means the effect is off.
     */
    private static final int JUMPSCARE_TICKS = 30;
    private static int jumpscare;

    private static final int BLINK_TICKS = 14;
    private static int blink;       // quick fade to black and back

    private static final int FLICKER_TICKS = 50;
    private static int flicker;

    private static final int HUNT_TICKS = 70;
    private static int hunt;

    /**
     * Vision in fades from full black, while vision out stays black and fades only near its end;
     * see render.
     */
    private static final int VISION_IN_TICKS = 30;
    private static final int VISION_OUT_TICKS = 30;
    private static int visionIn, visionOut;

    /**
     * Ticks left on the subliminal face; trigger sets it to two or three rather than to a fixed
     * length.
     */
    private static int subliminal;

    // Heartbeat: quickens as the nearest Tallow Man gets closer
    private static final double HEARTBEAT_RANGE = 24.0D;
    /**
     * Ranges from 0 to 1 as 1 minus distance over HEARTBEAT_RANGE: a Tallow Man 6 blocks away
     * gives 0.75, and none in range gives 0.
     */
    private static float nearness;
    /**
     * Set to 1 on each thump and lowered by 0.12 every tick, so one vignette pulse lasts nine
     * ticks.
     */
    private static float beatPulse;
    /**
     * Ticks until the next thump. It stays at 0 while nothing is near, so the first thump plays on
     * the tick a Tallow Man comes into range.
     */
    private static int beatTimer;

    /** The Forced Look: snap the client's camera for a moment. */
    private static int lookTarget = -1;
    /**
     * Entity id to face and the ticks of turning left; LOOK_AT sets both together.
     */
    private static int lookTicks;

    // Crash Report & Autosave hijacks

    private static final int FAKE_TICKS = 80;
    /**
     * Ticks left on the fake autosave and fake crash screens; if both are running, the autosave is
     * the one shown.
     */
    private static int fakeSave;
    private static int fakeCrash;

    /**
     * Fake crash report text. Every line goes through String.format with the player name, so only
     * the %s line takes the name and no line may hold any other percent sign. Lines starting with
     * // or containing behind are drawn red.
     */
    private static final String[] CRASH_LINES = {
            "---- Minecraft Crash Report ----",
            "// Don't turn around.",
            "",
            "Description: Ticking entity",
            "",
            "java.lang.IllegalStateException: The wick is lit",
            "    at net.minecraft.world.entity.TallowMan.watch(TallowMan.java:201)",
            "    at net.minecraft.world.entity.TallowMan.step(TallowMan.java:202)",
            "    at net.minecraft.world.entity.TallowMan.closer(TallowMan.java:203)",
            "    at net.minecraft.client.player.YOU.isAlone(YOU.java:0)",
            "",
            "-- Affected player --",
            "Details:",
            "    Player name: %s",
            "    Location: behind you",
            "    Candles remaining: 0"
    };

    /**
     * Triggers a kind with data 0, which for JUMPSCARE means the sprite scare is not tried and the
     * fallback runs at once.
     */
    public static void trigger(int kind) {
        trigger(kind, 0);
    }

    /**
     * Dispatches one scare. Countdown kinds set their counter to its full length, and most also
     * play a sound. JUMPSCARE, GOAT_JUMPSCARE and 13 first try JumpscareRenderer and fall back to
     * their own effect only when it declines. STAGE and TITLE pass data on untouched, and unknown
     * kinds are ignored.
     */
    public static void trigger(int kind, int data) {
        Minecraft mc = Minecraft.m_91087_();
        switch (kind) {
            case ScarePacket.JUMPSCARE -> {
                // If the full-screen scare can't run, the classic scream
                // effect takes its place instead of nothing.
                if (data > 0 && JumpscareRenderer.start(data)) {
                    return;
                }
                jumpscare = JUMPSCARE_TICKS;
                mc.m_91106_().m_120367_(SimpleSoundInstance
                        .m_119755_(ModSounds.SCREAM.get(), 1.0F, 1.0F));
            }
            case ScarePacket.FLICKER -> {
                flicker = FLICKER_TICKS;
                mc.m_91106_().m_120367_(SimpleSoundInstance
                        .m_119755_(ModSounds.HEARTBEAT.get(), 1.0F, 0.8F));
            }
            case ScarePacket.HUNT -> {
                hunt = HUNT_TICKS;
                mc.m_91106_().m_120367_(SimpleSoundInstance
                        .m_119755_(ModSounds.STINGER.get(), 1.0F, 1.0F));
                com.dalmetia.tallowman.client.HauntMusic.onHunt();
            }
            case ScarePacket.VISION_IN -> {
                visionIn = VISION_IN_TICKS;
                mc.m_91106_().m_120367_(SimpleSoundInstance
                        .m_119755_(ModSounds.DRONE.get(), 1.0F, 0.9F));
            }
            case ScarePacket.VISION_OUT -> visionOut = VISION_OUT_TICKS;
            case ScarePacket.LOOK_AT -> { // forced look
                // Here data is the target's entity id, which tickForcedLook looks up on each tick.
                lookTarget = data;
                lookTicks = 40;
            }
            case ScarePacket.FAKE_SAVE -> fakeSave = FAKE_TICKS;
            case ScarePacket.FAKE_CRASH -> fakeCrash = FAKE_TICKS;
            case ScarePacket.STAGE -> com.dalmetia.tallowman.client.HauntMusic.setStage(data);
            case ScarePacket.SUBLIMINAL -> {
                subliminal = 2 + RANDOM.m_188503_(2); // two or three ticks
                // Data 1 adds a stinger to the flash; any other value keeps it silent.
                if (data == 1) {
                    mc.m_91106_().m_120367_(SimpleSoundInstance
                            .m_119755_(ModSounds.STINGER.get(), 1.3F, 0.35F));
                }
            }
            case ScarePacket.GOAT_JUMPSCARE -> {
                // If the goat scare can't start, the screech plays on its own.
                if (!JumpscareRenderer.startGoat(data)) {
                    mc.m_91106_().m_120367_(SimpleSoundInstance
                            .m_119755_(ModSounds.GAUNT_SCREECH.get(), 1.0F, 1.0F));
                }
            }
            case ScarePacket.BLINK -> {
                blink = BLINK_TICKS;
                mc.m_91106_().m_120367_(SimpleSoundInstance
                        .m_119755_(ModSounds.HEARTBEAT.get(), 0.8F, 0.6F));
            }
            // TitleCards decodes data into a stage, day or night, and a number.
            case ScarePacket.TITLE -> TitleCards.show(data);
            case 13 -> { // eyeshine
                if (!JumpscareRenderer.startEyeshine(data)) {
                    mc.m_91106_().m_120367_(SimpleSoundInstance
                            .m_119755_(ModSounds.EYESHINE_SCREAM.get(), 1.0F, 1.0F));
                }
            }
            default -> {}
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Tick events fire at both phases; only the end phase counts, so each countdown drops once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (jumpscare > 0) jumpscare--;
        if (flicker > 0) flicker--;
        if (hunt > 0) hunt--;
        if (visionIn > 0) visionIn--;
        if (visionOut > 0) visionOut--;
        if (subliminal > 0) subliminal--;
        // The sprite jumpscare and the title cards keep their own timers and are advanced here as
        // well.
        JumpscareRenderer.tick();
        TitleCards.tick();
        if (blink > 0) blink--;
        if (fakeSave > 0) fakeSave--;
        if (fakeCrash > 0) fakeCrash--;
        tickHeartbeat();
        tickForcedLook();
    }

    /** Fake autosave / crash report — pure client fakery. */
    private static void renderFake(GuiGraphics g, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Both fakes share one timer value, the larger counter. Fade stays at 1 until 20 ticks
        // remain and then falls with it, so 10 ticks left gives 0.5 and alpha 127.
        int left = Math.max(fakeSave, fakeCrash);
        // Fade in and out over the last second.
        float fade = left > 20 ? 1.0F : left / 20.0F;
        int alpha = (int) (fade * 255.0F) << 24;
        if (fade < 0.05F) return;

        if (fakeSave > 0) {
            g.m_280509_(0, 0, screenWidth, screenHeight, alpha | 0x1E1E1E);
            int c = (int) (fade * 255.0F) << 24 | 0xFFFFFF;
            g.m_280137_(mc.f_91062_, "Saving world", screenWidth / 2, screenHeight / 2 - 20, c);
            // The dots cycle one, two, three every ten ticks from the start: 80 ticks left gives
            // one dot, 65 gives two and 55 gives three.
            String dots = ".".repeat(1 + ((FAKE_TICKS - left) / 10) % 3);
            g.m_280137_(mc.f_91062_, "Saving chunks" + dots, screenWidth / 2, screenHeight / 2, c);
        } else {
            g.m_280509_(0, 0, screenWidth, screenHeight, alpha | 0x0E0E12);
            String name = mc.f_91074_ != null ? mc.f_91074_.m_36316_().getName() : "player";
            // Lines sit 11 pixels apart starting at y 20, and 16 pixels in from the left.
            int y = 20;
            for (String line : CRASH_LINES) {
                int col = line.startsWith("//") || line.contains("behind") ? 0xFF5555 : 0xD0D0D0;
                g.m_280056_(mc.f_91062_, String.format(line, name), 16, y,
                        (int) (fade * 255.0F) << 24 | col, false);
                y += 11;
            }
        }
    }

    /** The Forced Look — snap the client's camera at the target entity. */
    private static void tickForcedLook() {
        // The countdown runs even when there is no player, world or target, so a look never
        // outlasts its 40 ticks.
        if (lookTicks <= 0) return;
        lookTicks--;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // The target is looked up by id on every tick, so the camera follows it as it moves and
        // stops turning once the client world no longer has it.
        Entity target = mc.f_91073_.m_6815_(lookTarget);
        if (target == null) return; // nothing to look at, nothing happens
        mc.f_91074_.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
    }

    /** Heartbeat that quickens as a Tallow Man gets closer. */
    private static void tickHeartbeat() {
        Minecraft mc = Minecraft.m_91087_();
        // The pulse decays before the checks below, so it still fades out when the heartbeat is
        // switched off or the game is paused.
        if (beatPulse > 0.0F) beatPulse = Math.max(0.0F, beatPulse - 0.12F);
        // No player or world, a paused game, or the DREAD setting turned off each zero the
        // nearness, which also hides the vignette in render.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91104_()
                || !TallowConfig.DREAD.get()) {
            nearness = 0.0F;
            return;
        }
        // How close the nearest Tallow Man is.
        double best = HEARTBEAT_RANGE;
        // Searches a box grown by the range around the player. Because best starts at the range, a
        // match in a box corner farther than 24 blocks away still counts as out of range.
        for (TallowManEntity man : mc.f_91073_.m_45976_(TallowManEntity.class,
                mc.f_91074_.m_20191_().m_82400_(HEARTBEAT_RANGE))) {
            best = Math.min(best, man.m_20270_(mc.f_91074_));
        }
        nearness = (float) (1.0 - best / HEARTBEAT_RANGE);

        // The thump: louder and faster the closer it gets.
        if (nearness <= 0.0F) {
            beatTimer = 0;
        } else if (--beatTimer <= 0) {
            // Volume runs from 0.25 at the edge of range to 1 at contact, so nearness 0.5 gives
            // 0.625.
            float volume = 0.25F + 0.75F * nearness;
            mc.m_91106_().m_120367_(SimpleSoundInstance
                    .m_119755_(ModSounds.HEARTBEAT_CLOSE.get(), 1.0F, volume));
            beatPulse = 1.0F; // one pulse per heartbeat thump
            // Interpolates the gap from 34 ticks at the edge to 8 at contact, so nearness 0.5
            // gives 21 ticks.
            beatTimer = (int) Mth.m_14179_(nearness, 34.0F, 8.0F);
        }
    }

    /** Camera shake during the jumpscare, the hit and the hunt. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Shake uses the strongest of three sources rather than their sum. The fallback jumpscare
        // starts at 7 and eases to 1.2 on its last tick, the sprite scare's hit holds at 5, and
        // the hunt falls from 2.5 toward 0.
        float amount = 0.0F;
        if (jumpscare > 0) amount = Math.max(amount, 6.0F * jumpscare / JUMPSCARE_TICKS + 1.0F);
        if (JumpscareRenderer.hit()) amount = Math.max(amount, 5.0F);
        if (hunt > 0) amount = Math.max(amount, 2.5F * hunt / HUNT_TICKS);
        if (amount <= 0.0F) return;
        // Each frame adds a fresh random offset of up to half the amount in either direction, for
        // example up to 3.5 at the jumpscare's start.
        event.setYaw(event.getYaw() + (RANDOM.m_188501_() - 0.5F) * amount);
        event.setPitch(event.getPitch() + (RANDOM.m_188501_() - 0.5F) * amount);
        // Roll gives the jump-scare moment a wrong, tilted camera.
        event.setRoll(event.getRoll() + (RANDOM.m_188501_() - 0.5F) * amount * 1.5F);
    }

    /**
     * Draws the HUD effects in layers, each painted over the last. First comes the heartbeat
     * vignette. Then either the fake screens alone, or the vision fades, flicker and hunt frame.
     * Finally either the sprite jumpscare alone, or the blink, title cards, subliminal face and
     * fallback jumpscare.
     */
    public static void render(ForgeGui gui, GuiGraphics g, float partialTick,
                              int screenWidth, int screenHeight) {
        // The vignette reads under every effect below.
        if (nearness > 0.0F && beatPulse > 0.0F) {
            // Vignette strength follows both how near the Tallow Man is and how fresh the thump
            // is: nearness 0.5 right after a thump gives alpha 0.25. The band divides the larger
            // side by 7 as an integer first, so 1920 at nearness 0.5 gives 274 times 0.8, or 219
            // pixels.
            float alpha = nearness * 0.5F * beatPulse;
            int band = (int) (Math.max(screenWidth, screenHeight) / 7
                    * (0.6F + 0.4F * nearness));
            int color = (int) (alpha * 255.0F) << 24 | 0x3A0000;
            // The top and bottom strips span the full width and the side strips fill only the
            // space between them, so the corners are not painted twice; the hunt frame below does
            // the same.
            g.m_280509_(0, 0, screenWidth, band, color);
            g.m_280509_(0, screenHeight - band, screenWidth, screenHeight, color);
            g.m_280509_(0, band, band, screenHeight - band, color);
            g.m_280509_(screenWidth - band, band, screenWidth, screenHeight - band, color);
        }

        // Fake events paint over everything — they ARE the game screen briefly.
        if (fakeSave > 0 || fakeCrash > 0) {
            renderFake(g, screenWidth, screenHeight);
            // While a fake is running, returning here hides every later layer, including the title
            // cards and the sprite jumpscare.
            return;
        }

        // Vision in: solid black that fades away.
        if (visionIn > 0) {
            // Alpha falls linearly from 255 with the counter, so 15 ticks left gives 127.
            g.m_280509_(0, 0, screenWidth, screenHeight, (int) (255 * visionIn / (float) VISION_IN_TICKS) << 24);
        }
        if (visionOut > 0) {
            // The screen stays full black until 18 ticks remain, which is 60 percent of the
            // length, and then fades with the counter.
            float fade = visionOut > VISION_OUT_TICKS * 0.6F ? 1.0F
                    : visionOut / (VISION_OUT_TICKS * 0.6F);
            g.m_280509_(0, 0, screenWidth, screenHeight, (int) (255.0F * fade) << 24);
        }

        // Candle flicker: dark beats with random dimmer frames between.
        if (flicker > 0) {
            // Three ticks out of every seven are 90 percent dark; the rest pick a random darkness
            // of up to 60 percent on each frame.
            float alpha = (flicker % 7 < 3) ? 0.9F : RANDOM.m_188501_() * 0.6F;
            g.m_280509_(0, 0, screenWidth, screenHeight, (int) (alpha * 255.0F) << 24);
        }

        // Hunt: a pulsing red frame on every side.
        if (hunt > 0) {
            // Alpha swings between 0 and 0.5 along a sine that advances half a radian per elapsed
            // tick, giving one pulse about every 12.6 ticks. The band is a sixth of the larger
            // side.
            float alpha = 0.25F + 0.25F * Mth.m_14031_((HUNT_TICKS - hunt) * 0.5F);
            int band = Math.max(screenWidth, screenHeight) / 6;
            int color = (int) (alpha * 255.0F) << 24 | 0x5A0000;
            g.m_280509_(0, 0, screenWidth, band, color);
            g.m_280509_(0, screenHeight - band, screenWidth, screenHeight, color);
            g.m_280509_(0, band, band, screenHeight - band, color);
            g.m_280509_(screenWidth - band, band, screenWidth, screenHeight - band, color);
        }

        // A running sprite jumpscare replaces everything drawn after this point.
        if (JumpscareRenderer.active()) {
            JumpscareRenderer.render(g, screenWidth, screenHeight, partialTick);
            return;
        }

        // Blink, then the title cards.
        if (blink > 0) {
            // Full black while more than 6 ticks remain, then a fade over the last six.
            float alpha = blink > 6 ? 1.0F : blink / 6.0F;
            g.m_280509_(0, 0, screenWidth, screenHeight, (int) (255.0F * alpha) << 24);
        }
        TitleCards.render(g, screenWidth, screenHeight, partialTick);

        // Subliminal flash — the face shows for a tick or two.
        if (subliminal > 0 && jumpscare <= 0) {
            // Skipped while the fallback jumpscare runs, since that draws the same face. The face
            // covers 90 percent of the larger side, shifts up to 4 pixels each way per frame, and
            // is tinted warm at 0.85 alpha.
            int size = (int) (Math.max(screenWidth, screenHeight) * 0.9F);
            int jx = (screenWidth - size) / 2 + RANDOM.m_188503_(9) - 4;
            int jy = (screenHeight - size) / 2 + RANDOM.m_188503_(9) - 4;
            RenderSystem.enableBlend();
            g.m_280246_(1.0F, 0.8F, 0.75F, 0.85F);
            g.m_280411_(FACE, jx, jy, size, size, 0.0F, 0.0F, 256, 256, 256, 256);
            // Resets the tint so that later drawing is not coloured.
            g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }

        if (jumpscare > 0) {
            // elapsed counts up from 0 as the counter runs down and drives the growth: scale is
            // 1.05 on the first tick and 1.398 at elapsed 29.
            int elapsed = JUMPSCARE_TICKS - jumpscare;
            // The backdrop and the face stay opaque until the last 8 ticks, then fade out
            // together.
            float alpha = jumpscare < 8 ? jumpscare / 8.0F : 1.0F;
            g.m_280509_(0, 0, screenWidth, screenHeight, (int) (alpha * 255.0F) << 24);
            // Starts oversized and keeps growing — it lunges at you.
            float sizeScale = 1.05F + elapsed * 0.012F;
            int size = (int) (Math.max(screenWidth, screenHeight) * sizeScale);
            // Jitter scales with size and never drops under 4 pixels: on a 1920-wide screen the
            // first frame is 2016 pixels across with up to 50 pixels of shake.
            int jitter = Math.max(4, size / 40);
            int dx = (screenWidth - size) / 2 + RANDOM.m_188503_(jitter * 2 + 1) - jitter;
            int dy = (screenHeight - size) / 2 + RANDOM.m_188503_(jitter * 2 + 1) - jitter;
            RenderSystem.enableBlend();
            // The first three frames, and about one frame in six after that, tint the face red by
            // lowering green and blue.
            boolean flashFrame = elapsed < 3 || RANDOM.m_188503_(6) == 0;
            g.m_280246_(1.0F, flashFrame ? 0.55F : 1.0F, flashFrame ? 0.5F : 1.0F, alpha);
            g.m_280411_(FACE, dx, dy, size, size, 0.0F, 0.0F, 256, 256, 256, 256);
            g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }
    }
}
