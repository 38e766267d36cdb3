package com.dalmetia.tallowman;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All knobs live here.
 */
public final class TallowConfig {

    /**
     * Built once in the static block below, after every value is defined; all these fields are
     * final and assigned only there.
     */
    public static final ForgeConfigSpec SPEC;

    /** Nights survived before the sightings stage begins. */
    public static final ForgeConfigSpec.IntValue STAGE_2_NIGHT;
    /** Nights survived before the approach begins. */
    public static final ForgeConfigSpec.IntValue STAGE_3_NIGHT;
    /** Nights survived before the hunt begins. */
    public static final ForgeConfigSpec.IntValue STAGE_4_NIGHT;

    /** Global frequency multiplier for scare events (higher = scarier). */
    public static final ForgeConfigSpec.DoubleValue EVENT_FREQUENCY;
    /** Allow full-screen jumpscares. */
    public static final ForgeConfigSpec.BooleanValue JUMPSCARES;
    /** Allow him to snuff torches, open doors, leave signs. */
    public static final ForgeConfigSpec.BooleanValue WORLD_TAMPERING;
    /** Allow whispers and fake joins in chat. */
    public static final ForgeConfigSpec.BooleanValue FAKE_CHAT;
    /** Leave creative players alone. Off by default for testing. */
    public static final ForgeConfigSpec.BooleanValue SKIP_CREATIVE;

    /**
     * How far he'll push it. UNSETTLING is slower and gentler, TERRIFYING is the
     * default, NIGHTMARE is relentless and hunts early.
     */
    public enum Difficulty {
        /**
         * Arguments are gap multiplier, grab chance and early hunts. Against TERRIFYING's 1.0,
         * UNSETTLING's 1.6 is 60% larger and NIGHTMARE's 0.6 is 40% smaller.
         */
        UNSETTLING(1.6, 0.15f, false),
        TERRIFYING(1.0, 0.30f, false),
        NIGHTMARE(0.6, 0.50f, true);

        public final double gapMultiplier;
        public final float grabChance;
        /** Hunts already begin at stage 3. */
        public final boolean earlyHunts;

        Difficulty(double gapMultiplier, float grabChance, boolean earlyHunts) {
            this.gapMultiplier = gapMultiplier;
            this.grabChance = grabChance;
            this.earlyHunts = earlyHunts;
        }
    }
    /**
     * Saved under the constant's name, so renaming a constant leaves existing config files holding
     * a value that no longer matches.
     */
    public static final ForgeConfigSpec.EnumValue<Difficulty> DIFFICULTY;

    /** He stands by your bed when you wake up. */
    public static final ForgeConfigSpec.BooleanValue BEDSIDE_VISITS;
    /** Swap the gentle music for ambience / a tense chase loop. */
    public static final ForgeConfigSpec.BooleanValue HAUNTED_MUSIC;
    /** He whispers out loud, right behind you. */
    public static final ForgeConfigSpec.BooleanValue VOICED_WHISPERS;

    private TallowConfig() {}

    /** Daytime haunt (the goatman) has its own stage clock, counted in days. */
    public static final ForgeConfigSpec.IntValue GOAT_STAGE_2_DAY;
    public static final ForgeConfigSpec.IntValue GOAT_STAGE_3_DAY;
    public static final ForgeConfigSpec.IntValue GOAT_STAGE_4_DAY;

    /** Simple Voice Chat: they can hear you (only active if SVC is installed). */
    public static final ForgeConfigSpec.BooleanValue VOICE_HEARING;
    /** Simple Voice Chat: they repeat things you or other players said. */
    public static final ForgeConfigSpec.BooleanValue VOICE_MIMICRY;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // push/pop puts the following keys under haunting, so each key's path in the file is
        // haunting.<name>. Renaming a key or section leaves old saved values behind.
        b.comment("The Tallow Man - made by Candlewright").push("haunting");

        // Each bound is range-checked on its own, from 1 to 1000. The defaults 2, 4 and 6 are what
        // put the stages in order.
        STAGE_2_NIGHT = b.comment("Nights survived before Stage 2 (Sightings) begins")
                .defineInRange("stage2Night", 2, 1, 1000);
        STAGE_3_NIGHT = b.comment("Nights survived before Stage 3 (The Approach) begins")
                .defineInRange("stage3Night", 4, 1, 1000);
        STAGE_4_NIGHT = b.comment("Nights survived before Stage 4 (The Hunt) begins")
                .defineInRange("stage4Night", 6, 1, 1000);

        // Allowed from 0.0 to 10.0, where 2.0 means twice as often as the 1.0 default.
        EVENT_FREQUENCY = b.comment("Multiplier for how often scary events happen (1.0 = default, 2.0 = twice as often)")
                .defineInRange("eventFrequency", 1.0, 0.0, 10.0);
        JUMPSCARES = b.comment("Enable full-screen jumpscares").define("jumpscares", true);
        WORLD_TAMPERING = b.comment("Allow the Tallow Man to snuff torches, open doors and place signs")
                .define("worldTampering", true);
        FAKE_CHAT = b.comment("Allow whispers and fake 'joined the game' messages in chat").define("fakeChat", true);
        BEDSIDE_VISITS = b.comment("Sometimes he is standing by your bed when you wake up").define("bedsideVisits", true);
        HAUNTED_MUSIC = b.comment("Replace Minecraft's music with dark ambience while he is haunting you, and chase music while he hunts you")
                .define("hauntedMusic", true);
        VOICED_WHISPERS = b.comment("He whispers out loud, right behind you").define("voicedWhispers", true);
        DIFFICULTY = b.comment("UNSETTLING = slower and gentler, TERRIFYING = default, NIGHTMARE = relentless (hunts begin at stage 3)")
                .defineEnum("difficulty", Difficulty.TERRIFYING);
        SKIP_CREATIVE = b.comment("Leave players in creative mode alone (off by default so you can test in creative)")
                .define("skipCreative", false);
        b.pop();

        // Each string becomes its own comment line above the goatman section.
        b.comment("The goatman (the daytime haunting) has his own stages. Day 1 is stage 1: he's out there from your first morning.",
                "Override in game with /tallowman goatstage <0-4>, or /tallowman goatstage auto").push("goatman");
        // Counted in days, separate from the night stages above, with the same 1 to 1000 range and
        // defaults 2, 4 and 6.
        GOAT_STAGE_2_DAY = b.comment("Day the goatman reaches stage 2 (closer: peeking from trees, pacing you, killing your animals)")
                .defineInRange("stage2Day", 2, 1, 1000);
        GOAT_STAGE_3_DAY = b.comment("Day the goatman reaches stage 3 (stalking you, appearing when you blink)")
                .defineInRange("stage3Day", 4, 1, 1000);
        GOAT_STAGE_4_DAY = b.comment("Day the goatman reaches stage 4 (he chases you in broad daylight)")
                .defineInRange("stage4Day", 6, 1, 1000);
        b.pop();

        b.comment("Simple Voice Chat support (only does anything when Simple Voice Chat is installed)").push("voicechat");
        VOICE_HEARING = b.comment("They can hear you. Talking near the goatman or the Tallow Man makes them react, and talking in the dark at night draws him to you")
                .define("hearing", true);
        VOICE_MIMICRY = b.comment("They can talk back. The Tallow Man repeats things you or other players said, from somewhere you can't see.",
                "Only the haunted player hears it. Clips are kept in memory only (a few seconds each, the last 6 per player) and never saved")
                .define("mimicry", true);
        b.pop();

        // Every define must come before build(). Anything added afterwards would not be part of
        // SPEC.
        SPEC = b.build();
    }
}
