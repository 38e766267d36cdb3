package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.entity.EyeshineEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Renders a jumpscare: a client-side dummy entity posed in an inventory-style 3D portrait over a
 * dark backdrop. It grows towards its hit tick, jumps closer on the hit and keeps growing with a
 * tremor and red bursts, then fades back out over the last frames.
 */
@OnlyIn(Dist.CLIENT)
public final class JumpscareRenderer {
    /** Tallow Man jumpscare animations; HIT is the tick each one lands. */
    public static final String[] ANIMS = {"js_lunge", "js_snap", "js_rise", "js_reach", "js_glitch"};
    /**
     * HIT lines up index for index with ANIMS. Callers pass a 1-based variant.
     */
    private static final int[] HIT = {4, 9, 8, 13, 15};
    /** Gaunt's jumpscare animations and their hit ticks. */
    public static final String[] GOAT_ANIMS = {"gjs_lunge", "gjs_turn", "gjs_rise", "gjs_shake"};
    private static final int[] GOAT_HIT = {10, 14, 20, 15};
    /** Eyeshine's jumpscare animations and their hit ticks. */
    public static final String[] EYE_ANIMS = {"ejs_lunge", "ejs_drop", "ejs_stare"};
    private static final int[] EYE_HIT = {6, 10, 16};
    /**
     * The scare fades out over this many final ticks.
     */
    private static final int FADE = 6;
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private static TallowManEntity tallowDummy;
    private static GauntEntity goatDummy;
    private static EyeshineEntity eyeDummy;
    private static LivingEntity dummy; //the active one, posed for the portrait
    private static boolean goat;
    private static boolean eye;
    private static int hitAt;
    /**
     * -1 means no scare is running.
     */
    private static int age = -1;
    private static int length;

    public static boolean start(int which) {
        Minecraft mc = Minecraft.m_91087_();
        // Unlike the Gaunt and Eyeshine starts, an out-of-range variant fails here instead of
        // picking one at random.
        if (mc.f_91073_ == null || which < 1 || which > ANIMS.length) {
            return false;
        }
        try {
            tallowDummy = ModEntities.TALLOW_MAN.get().m_20615_(mc.f_91073_);
            if (tallowDummy == null) {
                return false;
            }
            begin(tallowDummy, false, ANIMS[which - 1], HIT[which - 1]);
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.STINGER.get(), 0.7f, 0.6f));
            return true;
        } catch (Exception e) { //creating or posing the dummy failed - no scare
            // A failed start leaves the scare inactive.
            age = -1;
            return false;
        }
    }

    /** Starts a Gaunt jumpscare; an out-of-range variant picks a random one. */
    public static boolean startGoat(int which) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return false;
        }
        if (which < 1 || which > GOAT_ANIMS.length) {
            which = 1 + RANDOM.m_188503_(GOAT_ANIMS.length);
        }
        try {
            goatDummy = ModEntities.GAUNT.get().m_20615_(mc.f_91073_);
            if (goatDummy == null) {
                return false;
            }
            goatDummy.prepareJumpscareDummy();
            begin(goatDummy, true, GOAT_ANIMS[which - 1], GOAT_HIT[which - 1]);
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144163_, 0.5f, 0.6f));
            return true;
        } catch (Exception e) { //creating or posing the dummy failed - no scare
            age = -1;
            return false;
        }
    }

    /** Starts an Eyeshine jumpscare; an out-of-range variant picks a random one. */
    public static boolean startEyeshine(int which) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return false;
        }
        if (which < 1 || which > EYE_ANIMS.length) {
            which = 1 + RANDOM.m_188503_(EYE_ANIMS.length);
        }
        try {
            eyeDummy = ModEntities.EYESHINE.get().m_20615_(mc.f_91073_);
            if (eyeDummy == null) {
                return false;
            }
            eyeDummy.prepareJumpscareDummy();
            // begin() resets eye, so eye must be set after it.
            begin(eyeDummy, false, EYE_ANIMS[which - 1], EYE_HIT[which - 1]);
            eye = true;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.EYESHINE_BREATH.get(), 0.8f, 0.7f));
            return true;
        } catch (Exception e) { //creating or posing the dummy failed - no scare
            age = -1;
            return false;
        }
    }

    private static void begin(LivingEntity dummyEntity, boolean isGoat, String anim, int hit) {
        dummy = dummyEntity;
        goat = isGoat;
        eye = false;
        hitAt = hit;
        age = 0;
        // Every scare runs 24 ticks past its hit. js_lunge lasts 28 ticks, gjs_rise 44.
        length = hit + 24;
        dummyEntity.f_19797_ = 0; //restart the tick count the animation runs on
        dummyEntity.m_146922_(180.0f); //face the viewer in the portrait
        // The previous rotations match the new ones, so the first frame does not interpolate a
        // turn.
        dummyEntity.f_19859_ = dummyEntity.m_146908_();
        dummyEntity.f_20883_ = 180.0f;
        dummyEntity.f_20884_ = dummyEntity.f_20883_;
        dummyEntity.f_20885_ = dummyEntity.m_146908_();
        dummyEntity.f_20886_ = dummyEntity.f_20885_;
        dummyEntity.m_146926_(0.0f);
        dummyEntity.f_19860_ = dummyEntity.m_146909_();
        ((GeoEntity) dummyEntity).triggerAnim("main", anim);
    }

    public static boolean active() {
        // A scare is active for ticks 0 to length - 1.
        return dummy != null && age >= 0 && age < length;
    }

    /** True from the hit tick onward. */
    public static boolean hit() {
        return active() && age >= hitAt;
    }

    public static void tick() {
        if (!active()) {
            return;
        }
        // Age passes hitAt exactly once, so the hit sound plays once per scare.
        age++;
        dummy.f_19797_++;
        if (age == hitAt) {
            SoundManager sounds = Minecraft.m_91087_().m_91106_();
            // goat is checked first. A Gaunt scare always has eye false, since begin() cleared it.
            if (goat) {
                sounds.m_120367_(SimpleSoundInstance.m_119755_(ModSounds.GAUNT_SCREECH.get(), 1.0f, 1.0f));
                sounds.m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144171_, 1.0f, 0.55f)); //goatscare
            } else if (eye) {
                sounds.m_120367_(SimpleSoundInstance.m_119755_(ModSounds.EYESHINE_SCREAM.get(), 1.0f, 1.0f));
            } else {
                sounds.m_120367_(SimpleSoundInstance.m_119755_(ModSounds.SCREAM.get(), 1.0f, 1.0f));
            }
        }
    }

    public static void render(GuiGraphics graphics, int width, int height, float partialTick) {
        if (!active()) {
            return;
        }
        // Time is in ticks, with the partial tick for smooth motion between ticks.
        float t = age + partialTick;
        float hitT = hitAt;
        boolean afterHit = t >= hitT;
        // Fade stays 1 until the last 6 ticks. With length 28 at t 25, fade is 0.5.
        float fade = Mth.m_14036_((length - t) / FADE, 0.0f, 1.0f);

        //dark backdrop, fading out over the last frames
        int bg = (int) (235 * fade); //not fully black
        // The backdrop peaks at alpha 235, so it is never fully opaque.
        graphics.m_280509_(0, 0, width, height, bg << 24);
        // Once nearly faded, only the backdrop is drawn.
        if (fade <= 0.02f) {
            return;
        }

        //zoom: grows towards the hit, jumps closer on the hit, then keeps creeping closer
        float wind = Math.min(t, hitT) / Math.max(1.0f, hitT);
        float recoil = afterHit ? t - hitT : 0.0f;
        // For a Tallow Man at the hit, zoom is 0.3 + 0.1 + 0.38 = 0.78, so height 480 gives scale
        // 374. It then adds 0.012 per tick after the hit.
        float zoom = (goat ? 0.42f : 0.3f) + 0.1f * wind
                + (afterHit ? (goat ? 0.48f : 0.38f) + recoil * 0.012f : 0.0f);
        int scale = (int) (height * zoom);
        boolean calm = ClientPrefs.reduceFlashing();
        // Before the hit the tremor is 1 pixel. After it, it shrinks from 14 (5 when calm) by
        // recoil / 24, never below 2. At recoil 12 it is 7.
        int shake = afterHit ? Math.max(2, (int) ((calm ? 5 : 14) * (1.0f - recoil / 24.0f))) : 1; //smaller tremor with reduced flashing
        // The offset falls anywhere from -shake to +shake.
        int x = width / 2 + RANDOM.m_188503_(shake * 2 + 1) - shake;
        //offset by scale * head height so the face stays near the screen centre at every scale
        float headAt = goat ? 2.2f : eye ? 1.7f : 3.45f;
        int y = (int) (height / 2.0f + scale * headAt) + RANDOM.m_188503_(shake * 2 + 1) - shake;

        try {
            // This is a half turn about Z for the portrait pose.
            Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
            InventoryScreen.m_280432_(graphics, x, y, scale, pose, null, dummy);
        } catch (Exception e) {
            //the dummy can't be drawn - end the scare
            age = length;
            return;
        }
        //red bursts: every frame right after the hit, then now and then
        if (afterHit && !calm && (recoil < 2.0f || RANDOM.m_188503_(7) == 0)) {
            int a = (int) (90 * fade);
            graphics.m_280509_(0, 0, width, height, (a << 24) | 0x8a0000);
        }
    }

    private JumpscareRenderer() {
    }
}
