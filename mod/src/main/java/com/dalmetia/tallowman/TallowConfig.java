/*
 * Defines the mod's settings as one Forge config spec, built once in the static initializer and
 * exposed through public static value handles. Keys are grouped into four sections: haunting,
 * goatman, eyeshine and voicechat. Each section is opened with push and closed with a matching
 * pop, so every key is stored under its section's path. SPEC is the object other code registers
 * with Forge. The handles only hold file-backed values once Forge has loaded that config.
 */
package com.dalmetia.tallowman;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TallowConfig
{
    /**
     * Assigned last in the static block, after every key has been defined and every section
     * popped, so the built spec contains all of them.
     */
    public static final ForgeConfigSpec SPEC;

    // Stage schedule: nights survived before each stage begins.
    public static final ForgeConfigSpec.IntValue STAGE_2_NIGHT;
    public static final ForgeConfigSpec.IntValue STAGE_3_NIGHT;
    public static final ForgeConfigSpec.IntValue STAGE_4_NIGHT;

    // Fear dials.
    public static final ForgeConfigSpec.DoubleValue EVENT_FREQUENCY;
    public static final ForgeConfigSpec.BooleanValue JUMPSCARES;
    public static final ForgeConfigSpec.BooleanValue WORLD_TAMPERING;
    public static final ForgeConfigSpec.BooleanValue FAKE_CHAT;
    public static final ForgeConfigSpec.BooleanValue SKIP_CREATIVE;

    // Difficulty and extra terror channels.
    public static final ForgeConfigSpec.EnumValue<Difficulty> DIFFICULTY;
    public static final ForgeConfigSpec.BooleanValue BEDSIDE_VISITS;
    public static final ForgeConfigSpec.BooleanValue HAUNTED_MUSIC;
    public static final ForgeConfigSpec.BooleanValue VOICED_WHISPERS;
    public static final ForgeConfigSpec.BooleanValue DREAD;
    public static final ForgeConfigSpec.BooleanValue PERSONAL_HAUNTING;
    // Goatman stage schedule: day each stage begins. Day 1 is stage 1.
    public static final ForgeConfigSpec.IntValue GOAT_STAGE_2_DAY;
    public static final ForgeConfigSpec.IntValue GOAT_STAGE_3_DAY;
    public static final ForgeConfigSpec.IntValue GOAT_STAGE_4_DAY;

    /**
     * Each constant bundles three tuning values. Taking TERRIFYING's 1.0 as the baseline, a pause
     * under NIGHTMARE is 0.6 of that length and one under UNSETTLING is 1.6 of it. The grab chance
     * rises from 0.15 to 0.3 to 0.5 across the three constants.
     */
    public enum Difficulty
    {
        // gapMultiplier scales the pause between events; grabChance is the chance
        // of a grab; earlyHunts starts hunts at stage 3.
        UNSETTLING(1.6D, 0.15F, false),
        TERRIFYING(1.0D, 0.3F, false),
        NIGHTMARE(0.6D, 0.5F, true);

        public final double gapMultiplier;
        public final float grabChance;
        public final boolean earlyHunts;

        /**
         * Enum constructors are implicitly private, so the three constants declared here are the
         * only instances.
         */
        Difficulty(double gapMultiplier, float grabChance, boolean earlyHunts)
        {
            this.gapMultiplier = gapMultiplier;
            this.grabChance = grabChance;
            this.earlyHunts = earlyHunts;
        }
    }

    // Eyeshine stage schedule: minutes spent underground.
    public static final ForgeConfigSpec.IntValue CAVE_STAGE_2_MIN;
    public static final ForgeConfigSpec.IntValue CAVE_STAGE_3_MIN;
    public static final ForgeConfigSpec.IntValue CAVE_STAGE_4_MIN;

    // Simple Voice Chat integration (only does anything when that mod is present).
    public static final ForgeConfigSpec.BooleanValue VOICE_HEARING;
    public static final ForgeConfigSpec.BooleanValue VOICE_MIMICRY;

    /**
     * Every final handle above must be assigned exactly once in this block. Each push needs its
     * pop before the next section starts, or the later keys would nest inside the earlier section.
     */
    static
    {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // The comment attaches to the section itself rather than to a key.
        b.comment("The Tallow Man - made by Wickwright").push("haunting");

        // Arguments are key, default, minimum and maximum. Stages 2, 3 and 4 default to nights 2,
        // 4 and 6.
        STAGE_2_NIGHT = b.comment("Nights survived before Stage 2 (Sightings) begins")
                .defineInRange("stage2Night", 2, 1, 1000);
        STAGE_3_NIGHT = b.comment("Nights survived before Stage 3 (The Approach) begins")
                .defineInRange("stage3Night", 4, 1, 1000);
        STAGE_4_NIGHT = b.comment("Nights survived before Stage 4 (The Hunt) begins")
                .defineInRange("stage4Night", 6, 1, 1000);

        EVENT_FREQUENCY = b.comment("Multiplier for how often scary events happen (1.0 = default, 2.0 = twice as often)")
                .defineInRange("eventFrequency", 1.0D, 0.0D, 10.0D);

        // These boolean switches default to on, except skipCreative.
        JUMPSCARES = b.comment("Enable full-screen jumpscares")
                .define("jumpscares", true);
        WORLD_TAMPERING = b.comment("Allow the Tallow Man to snuff torches, open doors and place signs")
                .define("worldTampering", true);
        FAKE_CHAT = b.comment("Allow whispers and fake 'joined the game' messages in chat")
                .define("fakeChat", true);
        BEDSIDE_VISITS = b.comment("Sometimes he is standing by your bed when you wake up")
                .define("bedsideVisits", true);
        HAUNTED_MUSIC = b.comment("Replace Minecraft's music with dark ambience while he is haunting you")
                .define("hauntedMusic", true);
        VOICED_WHISPERS = b.comment("He whispers out loud, right behind you")
                .define("voicedWhispers", true);
        DREAD = b.comment("When one of them is close and you can't see it, your heartbeat comes up "
                        + "and the edges of the screen close in")
                .define("dread", true);
        PERSONAL_HAUNTING = b.comment("Multiplayer: only the player being haunted can see their "
                        + "monsters. Off = everyone nearby sees them")
                .define("personalHaunting", true);
        // Assigns DIFFICULTY from the enum's TERRIFYING default. Loaded values must name one of
        // the three constants.
        DIFFICULTY = b.comment("UNSETTLING = slower and gentler, TERRIFYING = default, "
                        + "NIGHTMARE = relentless (hunts begin at stage 3)")
                .defineEnum("difficulty", Difficulty.TERRIFYING);

        // Declared among the fear dials but defined here inside the haunting section, with a
        // default of off.
        SKIP_CREATIVE = b.comment("Leave players in creative mode alone (off by default so you can test in creative)")
                .define("skipCreative", false);
        // Closes haunting so the goatman keys below sit in their own section.
        b.pop();

        // The goatman's schedule is counted in days, day 1 being his stage 1.
        b.comment("The goatman (the daytime haunting) has his own stages. Day 1 is stage 1: "
                        + "he's out there from your first morning.",
                "Override in game with /tallowman goatstage <0-4>, or /tallowman goatstage auto")
                .push("goatman");
        // Stages 2, 3 and 4 default to days 2, 4 and 6, each limited to 1–1000.
        GOAT_STAGE_2_DAY = b.comment("Day the goatman reaches stage 2 (closer: peeking from trees, "
                        + "pacing you, killing your animals)")
                .defineInRange("stage2Day", 2, 1, 1000);
        GOAT_STAGE_3_DAY = b.comment("Day the goatman reaches stage 3 (stalking you, appearing "
                        + "when you blink)")
                .defineInRange("stage3Day", 4, 1, 1000);
        GOAT_STAGE_4_DAY = b.comment("Day the goatman reaches stage 4 (he chases you in broad "
                        + "daylight)")
                .defineInRange("stage4Day", 6, 1, 1000);
        b.pop();

        // Eyeshine's schedule is counted in minutes underground.
        b.comment("Eyeshine, the thing in the caves, has its own stages, counted in minutes "
                        + "spent underground (no sky, below y 56).",
                "Override in game with /tallowman cavestage <0-4>, or /tallowman cavestage auto")
                .push("eyeshine");
        // The defaults of 8, 20 and 40 minutes are each limited to 0–100000.
        CAVE_STAGE_2_MIN = b.comment("Minutes underground before stage 2 (peeking round corners, following you)")
                .defineInRange("stage2Minutes", 8, 0, 100000);
        CAVE_STAGE_3_MIN = b.comment("Minutes underground before stage 3 (on the ceiling, right in front of you)")
                .defineInRange("stage3Minutes", 20, 0, 100000);
        CAVE_STAGE_4_MIN = b.comment("Minutes underground before stage 4 (it comes for you)")
                .defineInRange("stage4Minutes", 40, 0, 100000);
        b.pop();

        // Groups the two voice toggles in their own section.
        b.comment("Simple Voice Chat support (only does anything when Simple Voice Chat is installed)")
                .push("voicechat");
        VOICE_HEARING = b.comment("They can hear you. Talking near the goatman or the Tallow Man makes "
                        + "them react, and talking in the dark at night draws him to you")
                .define("hearing", true);
        // The first string holds the main description and the second holds the note about which
        // player hears it and how clips are kept.
        VOICE_MIMICRY = b.comment("They can talk back. The Tallow Man repeats things you or other players "
                        + "said, from somewhere you can't see.",
                "Only the haunted player hears it. Clips are kept in memory only (a few seconds each, "
                        + "the last 6 per player) and never saved")
                .define("mimicry", true);
        b.pop();

        // Must follow the final pop.
        SPEC = b.build();
    }

    /**
     * Blocks instantiation; everything here is static.
     */
    private TallowConfig()
    {
    }
}
