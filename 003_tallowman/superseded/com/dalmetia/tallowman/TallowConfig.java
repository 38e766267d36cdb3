/*
 * Declares the mod's common config once, in a static block, and exposes each option as a static
 * handle that other code reads. All options sit in one "haunting" section: night thresholds for
 * three stages, an event-frequency multiplier, toggles for individual scares, a difficulty preset
 * and a creative-mode opt-out. TallowMan registers SPEC as the COMMON config, so the handles take
 * their values from that file.
 */
package com.dalmetia.tallowman;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config: how early the haunt begins, event frequency, and which scares
 * are allowed.
 */
public final class TallowConfig {

    /**
     * Built last in the static block, so it holds every option defined above it.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Defaults are nights 2, 4 and 6, and each threshold is range-checked on its own between 1 and
     * 1000.
     */
    public static final ForgeConfigSpec.IntValue STAGE_2_NIGHT;
    public static final ForgeConfigSpec.IntValue STAGE_3_NIGHT;
    public static final ForgeConfigSpec.IntValue STAGE_4_NIGHT;
    public static final ForgeConfigSpec.DoubleValue EVENT_FREQUENCY;

    public static final ForgeConfigSpec.BooleanValue JUMPSCARES;
    public static final ForgeConfigSpec.BooleanValue WORLD_TAMPERING;
    public static final ForgeConfigSpec.BooleanValue FAKE_CHAT;
    public static final ForgeConfigSpec.BooleanValue SKIP_CREATIVE;

    /**
     * Defaults to TERRIFYING, the preset with the 1.0 gap multiplier.
     */
    public static final ForgeConfigSpec.EnumValue<Difficulty> DIFFICULTY;
    public static final ForgeConfigSpec.BooleanValue BEDSIDE_VISITS;
    public static final ForgeConfigSpec.BooleanValue HAUNTED_MUSIC;
    public static final ForgeConfigSpec.BooleanValue VOICED_WHISPERS;

    /** Difficulty presets scale stage pacing, hunt capability, and grab aggression. */
    public enum Difficulty {
        UNSETTLING(1.6, 0.15f, false),
        TERRIFYING(1.0, 0.30f, false),
        /**
         * Only NIGHTMARE sets earlyHunts, which matches the difficulty option's note that its
         * hunts begin at stage 3. Gap multipliers fall from 1.6 to 0.6 and grab chances rise from
         * 0.15 to 0.50 as the presets get harsher.
         */
        NIGHTMARE(0.6, 0.50f, true);

        public final double gapMultiplier;
        public final float grabChance;
        public final boolean earlyHunts;

        Difficulty(double gapMultiplier, float grabChance, boolean earlyHunts) {
            this.gapMultiplier = gapMultiplier;
            this.grabChance = grabChance;
            this.earlyHunts = earlyHunts;
        }
    }

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every key defined before the pop below lands in the "haunting" section.
        b.comment("The Tallow Man - made by NightOwl").push("haunting");

        STAGE_2_NIGHT = b.comment("Nights survived before Stage 2 (Sightings) begins")
                .defineInRange("stage2Night", 2, 1, 1000);
        STAGE_3_NIGHT = b.comment("Nights survived before Stage 3 (The Approach) begins")
                .defineInRange("stage3Night", 4, 1, 1000);
        STAGE_4_NIGHT = b.comment("Nights survived before Stage 4 (The Hunt) begins")
                .defineInRange("stage4Night", 6, 1, 1000);
        EVENT_FREQUENCY = b.comment("Multiplier for how often scary events happen (1.0 = default, 2.0 = twice as often)")
                .defineInRange("eventFrequency", 1.0, 0.0, 10.0);

        JUMPSCARES = b.comment("Enable full-screen jumpscares").define("jumpscares", true);
        WORLD_TAMPERING = b.comment("Allow the Tallow Man to snuff torches, open doors and place signs")
                .define("worldTampering", true);
        FAKE_CHAT = b.comment("Allow whispers and fake 'joined the game' messages in chat").define("fakeChat", true);
        BEDSIDE_VISITS = b.comment("Sometimes he is standing by your bed when you wake up").define("bedsideVisits", true);
        HAUNTED_MUSIC = b.comment("Replace Minecraft's music with dark ambience while he is haunting you, and chase music while he hunts you").define("hauntedMusic", true);
        VOICED_WHISPERS = b.comment("He whispers out loud, right behind you").define("voicedWhispers", true);
        DIFFICULTY = b.comment("UNSETTLING = slower and gentler, TERRIFYING = default, NIGHTMARE = relentless (hunts begin at stage 3)")
                .defineEnum("difficulty", Difficulty.TERRIFYING);
        SKIP_CREATIVE = b.comment("Leave players in creative mode alone (off by default so you can test in creative)")
                .define("skipCreative", false);

        // Closes the section before the spec is built, so its sections stay balanced.
        b.pop();
        SPEC = b.build();
    }

    /**
     * Holds only static state, so it is never instantiated.
     */
    private TallowConfig() {}
}
