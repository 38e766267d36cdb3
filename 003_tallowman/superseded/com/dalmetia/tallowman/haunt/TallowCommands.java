/*
 * Registers the operator-only /tallowman command tree when Forge fires the command registration
 * event. Subcommands act on the player who runs them. They can report or set the haunt stage, run
 * a haunt event, start a vision, place a note, send client scare screens and give journal pages. A
 * summon branch spawns each entity or goat event on demand, and an ambush branch runs each ambush
 * kind. Most handlers look up the player, ask a placement helper for a spot, and return 1 when
 * something happened and 0 otherwise. The summon and ambush branches are built in loops over
 * enums, so new constants gain commands without further code.
 */
package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.entity.AldousEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.MiraEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.lore.Lore;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModEntities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Operator commands for driving the haunt by hand.
 *
 * <p>Permission level 2 is required.
 */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TallowCommands {

    private TallowCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The permission check sits on the root literal, so it covers every subcommand, including
        // the summon and ambush branches attached later.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("tallowman")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("status").executes(TallowCommands::status))
                .then(Commands.m_82127_("stage")
                        .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0, 4))
                                .executes(c -> {
                                    // The argument is bounded to 0..4, which matches the five
                                    // names in status. After setting the stage, status echoes it,
                                    // and the stage number becomes the command result.
                                    HauntManager.setStage(c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "stage"));
                                    return status(c);
                                })))
                // Runs one haunt event at the player's stage, treating stage 0 as 1.
                .then(Commands.m_82127_("event").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // HauntManager.runEvent is called with a stage of at least 1, so on an
                    // unhaunted player the command still behaves like stage 1. The player's stored
                    // stage is left unchanged.
                    int stage = Math.max(1, HauntManager.stage(p));
                    boolean ok = HauntManager.runEvent(p.m_284548_(), p, stage, p.m_217043_());
                    c.getSource().m_288197_(() -> Component.m_237113_(
                            ok ? "Something happened." : "Nothing could happen here."), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.m_82127_("vision")
                        .executes(c -> VisionManager.start(c.getSource().m_81375_()) ? 1 : 0))
                .then(Commands.m_82127_("note").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    return HauntManager.placeNote(p.m_284548_(), p, p.m_217043_()) ? 1 : 0;
                }))
                // Fake save and fake crash screens; both also set the fakeSpawn counter.
                .then(Commands.m_82127_("fakesave").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    TallowNetwork.send(p, new ScarePacket(ScarePacket.FAKE_SAVE));
                    // fakeSave and fakeCrash store the same value, 3, under fakeSpawn, so
                    // whichever ran last leaves it at 3.
                    HauntManager.data(p).m_128405_("fakeSpawn", 3);
                    return 1;
                }))
                .then(Commands.m_82127_("fakecrash").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    TallowNetwork.send(p, new ScarePacket(ScarePacket.FAKE_CRASH));
                    HauntManager.data(p).m_128405_("fakeSpawn", 3);
                    return 1;
                }))
                .then(Commands.m_82127_("scare")
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            // The random variant is drawn from 0 to 5, the same range the explicit
                            // variant argument allows.
                            TallowNetwork.send(p, new ScarePacket(
                                    ScarePacket.JUMPSCARE, p.m_217043_().m_188503_(6)));
                            return 1;
                        })
                        .then(Commands.m_82129_("variant", IntegerArgumentType.integer(0, 5))
                                .executes(c -> {
                                    TallowNetwork.send(c.getSource().m_81375_(),
                                            new ScarePacket(ScarePacket.JUMPSCARE,
                                                    IntegerArgumentType.getInteger(c, "variant")));
                                    return 1;
                                })))
                // The goat's jumpscare, random or with a chosen variant.
                .then(Commands.m_82127_("goatscare")
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            // Goat variants are 1-based: 1 plus a draw of 0 to 3 gives 1 to 4,
                            // matching the argument bounds below.
                            TallowNetwork.send(p, new ScarePacket(ScarePacket.GOAT_JUMPSCARE,
                                    1 + p.m_217043_().m_188503_(4)));
                            return 1;
                        })
                        .then(Commands.m_82129_("variant", IntegerArgumentType.integer(1, 4))
                                .executes(c -> {
                                    TallowNetwork.send(c.getSource().m_81375_(),
                                            new ScarePacket(ScarePacket.GOAT_JUMPSCARE,
                                                    IntegerArgumentType.getInteger(c, "variant")));
                                    return 1;
                                })))
                // Puts a journal page (numbered from 1) into the player's inventory.
                .then(Commands.m_82127_("journal")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1,
                                        Lore.JOURNAL.length)).executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            // The upper bound comes from Lore.JOURNAL.length, and the 1-based page
                            // becomes a 0-based index. Page 1 asks for journalPage(0), and the
                            // last page asks for length − 1.
                            p.m_150109_().m_36054_(Lore.journalPage(
                                    IntegerArgumentType.getInteger(c, "page") - 1));
                            return 1;
                        })));

        LiteralArgumentBuilder<CommandSourceStack> summon = Commands.m_82127_("summon");
        // Each lambda captures its own mode from the enhanced for loop. The literal is the
        // lowercased constant name, so SIGHTING becomes summon sighting, and a new mode gets a
        // summon command unless it is added to the skip list.
        for (TallowManEntity.Mode mode : TallowManEntity.Mode.values()) {
            // Ambush, behind and peek have no summon command.
            if (mode == TallowManEntity.Mode.AMBUSH || mode == TallowManEntity.Mode.BEHIND
                    || mode == TallowManEntity.Mode.PEEK) continue;
            summon.then(Commands.m_82127_(mode.name().toLowerCase())
                    .executes(c -> summon(c, mode)));
        }
        summon.then(Commands.m_82127_("mira").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            // Mira and Aldous are placed 8 to 12 blocks away with the false flag. When findSpot
            // finds nothing, the command returns 0 without a message, unlike the Tallow Man
            // summons.
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 8, 12, false,
                    ModEntities.MIRA.get().m_20680_());
            if (spot == null) return 0;
            return MiraEntity.spawnFor(p.m_284548_(), p, spot) != null
                    ? 1 : 0;
        }));
        summon.then(Commands.m_82127_("aldous").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 8, 12, false,
                    ModEntities.ALDOUS.get().m_20680_());
            if (spot == null) return 0;
            return AldousEntity.spawnFor(p.m_284548_(), p, spot) != null
                    ? 1 : 0;
        }));
        summon.then(Commands.m_82127_("gaunt").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            // The plain gaunt summon uses the EAT state at 14 to 22 blocks with the false flag.
            // gaunt_stalk below narrows the band to 14 to 20 and passes true.
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 14, 22, false,
                    ModEntities.GAUNT.get().m_20680_());
            if (spot == null) return 0;
            return GauntEntity.spawnFor(p.m_284548_(), p, spot,
                    GauntEntity.EAT) != null ? 1 : 0;
        }));
        summon.then(Commands.m_82127_("gaunt_stalk").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 14, 20, true,
                    ModEntities.GAUNT.get().m_20680_());
            if (spot == null) return 0;
            return GauntEntity.spawnFor(p.m_284548_(), p, spot,
                    GauntEntity.STALK) != null ? 1 : 0;
        }));
        // One summon per goat event kind.
        for (GauntEvents.Kind kind
                : GauntEvents.Kind.values()) {
            // Creates goat_feed, goat_watch and one more command for each remaining kind. These go
            // straight to GauntEvents.run, so they skip the stage, the countdown and the
            // already-out check, but keep each kind's placement checks. That means they can return
            // 0 where no spot is found.
            summon.then(Commands.m_82127_("goat_" + kind.name().toLowerCase()).executes(c -> {
                ServerPlayer p = c.getSource().m_81375_();
                return GauntEvents.run(kind, p.m_284548_(),
                        p, p.m_217043_()) ? 1 : 0;
            }));
        }
        summon.then(Commands.m_82127_("gaunt_livestock").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            // Unlike goat_livestock, this calls killLivestock directly and plays no sound
            // afterwards.
            return GauntEntity.killLivestock(p.m_284548_(), p)
                    != null ? 1 : 0;
        }));
        root.then(summon);

        // One command per ambush kind; reports when there was nowhere to place it.
        LiteralArgumentBuilder<CommandSourceStack> ambush = Commands.m_82127_("ambush");
        for (AmbushManager.Kind kind : AmbushManager.Kind.values()) {
            // kind is captured per iteration, and the literal is its lowercased name.
            ambush.then(Commands.m_82127_(kind.name().toLowerCase()).executes(c -> {
                ServerPlayer p = c.getSource().m_81375_();
                boolean ok = AmbushManager.run(kind, p.m_284548_(), p, p.m_217043_());
                if (!ok) {
                    c.getSource().m_81352_(Component.m_237113_(
                            "Nowhere for him to stand. Try somewhere more open."));
                }
                return ok ? 1 : 0;
            }));
        }
        root.then(ambush);

        // Registration happens once, after both loops have attached their branches, so every
        // literal built above is part of the tree.
        dispatcher.register(root);
    }

    private static int status(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // names is indexed by the stage, with five entries for stages 0 to 4. The stage number
        // itself is returned as the command result, so stage 0 returns 0.
        String[] names = {"Unnoticed", "Whispers", "Sightings", "The Approach", "The Hunt"};
        int stage = HauntManager.stage(p);
        c.getSource().m_288197_(() -> Component.m_237113_(
                "Nights survived: " + HauntManager.nights(p) + "  |  Stage " + stage + ": "
                        + names[stage]), false);
        return stage;
    }

    /**
     * Each mode gets its own distance band: SIGHTING 22 to 36 blocks, BEDSIDE 2 to 4, every other
     * mode 12 to 18. STALK and HUNT pass true as the hidden flag to findSpot, sized to the Tallow
     * Man's dimensions.
     */
    private static int summon(CommandContext<CommandSourceStack> c, TallowManEntity.Mode mode)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        double min = mode == TallowManEntity.Mode.SIGHTING ? 22
                : mode == TallowManEntity.Mode.BEDSIDE ? 2 : 12;
        double max = mode == TallowManEntity.Mode.SIGHTING ? 36
                : mode == TallowManEntity.Mode.BEDSIDE ? 4 : 18;
        boolean hidden = mode == TallowManEntity.Mode.STALK || mode == TallowManEntity.Mode.HUNT;
        Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, min, max, hidden,
                ModEntities.TALLOW_MAN.get().m_20680_());
        if (spot == null) {
            c.getSource().m_81352_(Component.m_237113_("No room for him here."));
            return 0;
        }
        TallowManEntity.spawnFor(p.m_284548_(), p, mode, spot);
        // A HUNT summon also sends the HUNT scare packet to the same player. Other modes only
        // spawn the entity.
        if (mode == TallowManEntity.Mode.HUNT) {
            TallowNetwork.send(p, new ScarePacket(ScarePacket.HUNT));
        }
        return 1;
    }
}
