/*
 * Builds one operator command tree under "tallowman" and registers it with the server's dispatcher
 * whenever Forge raises its command-registration event. Each leaf takes the player behind the
 * command source and hands off to HauntManager, GauntEvents, VisionManager, AmbushManager, an
 * entity spawn helper, or a ScarePacket sent through TallowNetwork. Most leaves return 1 when
 * something happened and 0 when it could not. Stage changes answer with the shared status report,
 * which reads both the night and day stages back from HauntManager. The summon and ambush subtrees
 * are generated by looping over enum constants, so added constants get commands here with no
 * further edits.
 */
package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Operator commands: force any vision, event, or entity, on demand. */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TallowCommands {

    /**
     * Only static members, so the class is never instantiated.
     */
    private TallowCommands() {
    }

    /**
     * Static and annotated on a FORGE-bus subscriber class, so Forge calls this each time the
     * server builds its command set.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requires predicate sits on the root node, so every subcommand attached below it,
        // including summon and ambush, passes the same check.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("tallowman")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("status").executes(TallowCommands::status))
                .then(Commands.m_82127_("stage")
                        .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0, 4))
                                .executes(ctx -> {
                                    // The argument is limited to 0 to 4, which matches the five
                                    // names that status indexes by stage right after the change.
                                    HauntManager.setStage(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "stage"));
                                    return status(ctx);
                                })))
                /* Operator control over the day-side (Goatman): a fixed stage, or back to auto. */
                .then(Commands.m_82127_("goatstage")
                        .executes(TallowCommands::status)
                        .then(Commands.m_82127_("auto").executes(ctx -> {
                            // Passing -1 releases the fixed day stage, and the status report then
                            // shows whether goatStageLocked still holds.
                            HauntManager.setGoatStage(ctx.getSource().m_81375_(), -1);
                            return status(ctx);
                        }))
                        .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0, 4))
                                .executes(ctx -> {
                                    HauntManager.setGoatStage(ctx.getSource().m_81375_(),
                                            IntegerArgumentType.getInteger(ctx, "stage"));
                                    return status(ctx);
                                })))
                /* Force a single day event right now, at the player (debug/operator). */
                .then(Commands.m_82127_("goatevent").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // The event is chosen from the current day stage and the player's own random
                    // source, and a false result means no place was found for it.
                    boolean ok = GauntEvents.force(p.m_284548_(), p, HauntManager.goatStage(p), p.m_217043_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            ok ? "Something's out there." : "Nowhere for him to be here. Try somewhere open."), false);
                    return ok ? 1 : 0;
                }))
                /* Force a night event at the player's current stage (at least 1), right now. */
                .then(Commands.m_82127_("event").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // A player at stage 0 still gets an event, run as if at stage 1.
                    int stage = Math.max(1, HauntManager.stage(p));
                    boolean ok = HauntManager.runEvent(p.m_284548_(), p, stage, p.m_217043_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            ok ? "Something happened." : "Nothing could happen here."), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.m_82127_("vision").executes(ctx -> VisionManager.start(ctx.getSource().m_81375_()) ? 1 : 0))
                .then(Commands.m_82127_("note").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // Converts placeNote's success flag into the command result.
                    return HauntManager.placeNote(p.m_284548_(), p, p.m_217043_()) ? 1 : 0;
                }))
                .then(Commands.m_82127_("fakesave").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // The client only receives the fake-save packet, while the server also stores
                    // 3 under "fakeSpawn" in the player's haunt data for other code to read.
                    TallowNetwork.send(p, new com.dalmetia.tallowman.network.ScarePacket(com.dalmetia.tallowman.network.ScarePacket.FAKE_SAVE));
                    HauntManager.data(p).m_128405_("fakeSpawn", 3);
                    return 1;
                }))
                .then(Commands.m_82127_("fakecrash").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    TallowNetwork.send(p, new com.dalmetia.tallowman.network.ScarePacket(com.dalmetia.tallowman.network.ScarePacket.FAKE_CRASH));
                    // Same follow-up as fakesave: the stored "fakeSpawn" value is set to 3 after
                    // the crash packet goes out.
                    HauntManager.data(p).m_128405_("fakeSpawn", 3);
                    return 1;
                }))
                .then(Commands.m_82127_("scare")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // The random bound of 6 yields variants 0 to 5, the same range the
                            // explicit variant argument accepts.
                            TallowNetwork.send(p, new ScarePacket(ScarePacket.JUMPSCARE, p.m_217043_().m_188503_(6)));
                            return 1;
                        })
                        .then(Commands.m_82129_("variant", IntegerArgumentType.integer(0, 5))
                                .executes(ctx -> {
                                    TallowNetwork.send(ctx.getSource().m_81375_(),
                                            new ScarePacket(ScarePacket.JUMPSCARE, IntegerArgumentType.getInteger(ctx, "variant")));
                                    return 1;
                                })))
                .then(Commands.m_82127_("goatscare")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // Adding 1 to a bound of 4 gives 1 to 4, matching the goatscare
                            // variant range where 0 is not allowed.
                            TallowNetwork.send(p, new ScarePacket(ScarePacket.GOAT_JUMPSCARE, 1 + p.m_217043_().m_188503_(4)));
                            return 1;
                        })
                        .then(Commands.m_82129_("variant", IntegerArgumentType.integer(1, 4))
                                .executes(ctx -> {
                                    TallowNetwork.send(ctx.getSource().m_81375_(),
                                            new ScarePacket(ScarePacket.GOAT_JUMPSCARE, IntegerArgumentType.getInteger(ctx, "variant")));
                                    return 1;
                                })))
                /* Give the player a journal page, for testing. */
                .then(Commands.m_82127_("journal")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1,
                                com.dalmetia.tallowman.lore.Lore.JOURNAL.length)).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // The command counts pages from 1 but journalPage takes an index, so
                            // "journal 1" asks for index 0 and the last page maps to
                            // JOURNAL.length - 1.
                            p.m_150109_().m_36054_(com.dalmetia.tallowman.lore.Lore.journalPage(
                                    IntegerArgumentType.getInteger(ctx, "page") - 1));
                            return 1;
                        })));

        LiteralArgumentBuilder<CommandSourceStack> summon = Commands.m_82127_("summon");
        // Each loop pass has its own mode variable, so every lambda keeps the mode it was built
        // for rather than the last one.
        for (TallowManEntity.Mode mode : TallowManEntity.Mode.values()) {
            // AMBUSH, BEHIND and PEEK get no summon literal; every other mode becomes one, for
            // example SIGHTING as "summon sighting".
            if (mode == TallowManEntity.Mode.AMBUSH || mode == TallowManEntity.Mode.BEHIND
                    || mode == TallowManEntity.Mode.PEEK) continue;
            summon.then(Commands.m_82127_(mode.name().toLowerCase()).executes(ctx -> summon(ctx, mode)));
        }
        /* Summon each creature on its own, for testing. */
        summon.then(Commands.m_82127_("mira").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // Searches 8 to 12 blocks out, with the hidden flag false, using a size value taken
            // from the creature's registered entity type.
            net.minecraft.world.phys.Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 8, 12,
                    false, com.dalmetia.tallowman.registry.ModEntities.MIRA.get().m_20680_());
            return spot == null ? 0
                    : (com.dalmetia.tallowman.entity.MiraEntity.spawnFor(p.m_284548_(), p, spot) != null ? 1 : 0);
        }));
        summon.then(Commands.m_82127_("aldous").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            net.minecraft.world.phys.Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 8, 12,
                    false, com.dalmetia.tallowman.registry.ModEntities.ALDOUS.get().m_20680_());
            return spot == null ? 0
                    : (com.dalmetia.tallowman.entity.AldousEntity.spawnFor(p.m_284548_(), p, spot) != null ? 1 : 0);
        }));
        summon.then(Commands.m_82127_("gaunt").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // The plain gaunt spawn searches farther, 14 to 22 blocks, and uses the EAT behavior.
            net.minecraft.world.phys.Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 14, 22,
                    false, com.dalmetia.tallowman.registry.ModEntities.GAUNT.get().m_20680_());
            return spot == null ? 0
                    : (com.dalmetia.tallowman.entity.GauntEntity.spawnFor(p.m_284548_(), p, spot, com.dalmetia.tallowman.entity.GauntEntity.EAT) != null ? 1 : 0);
        }));
        summon.then(Commands.m_82127_("gaunt_stalk").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // The stalking variant asks for a hidden spot in a narrower 14 to 20 band and uses
            // STALK.
            net.minecraft.world.phys.Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 14, 20,
                    true, com.dalmetia.tallowman.registry.ModEntities.GAUNT.get().m_20680_());
            return spot == null ? 0
                    : (com.dalmetia.tallowman.entity.GauntEntity.spawnFor(p.m_284548_(), p, spot, com.dalmetia.tallowman.entity.GauntEntity.STALK) != null ? 1 : 0);
        }));
        /* run any Gaunt day-event behavior on demand, by kind name (goat_<kind>), for testing */
        for (GauntEvents.Kind k : GauntEvents.Kind.values()) {
            // Each day-event kind gets a literal such as goat_ followed by its lowercase name, and
            // the captured kind runs against the player's position.
            summon.then(Commands.m_82127_("goat_" + k.name().toLowerCase()).executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_81375_();
                return GauntEvents.run(k, p.m_284548_(), p, p.m_217043_()) ? 1 : 0;
            }));
        }
        /* kill nearby livestock, for testing */
        summon.then(Commands.m_82127_("gaunt_livestock").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // A non-null result from killLivestock counts as success.
            return GauntEntity.killLivestock(p.m_284548_(), p) != null ? 1 : 0;
        }));
        // Attached only after all summon children exist, so the whole subtree goes under root in
        // one piece.
        root.then(summon);

        /* deliberate, authored ambushes, triggered on demand; this is how you test them */
        LiteralArgumentBuilder<CommandSourceStack> ambush = Commands.m_82127_("ambush");
        for (AmbushManager.Kind k : AmbushManager.Kind.values()) {
            ambush.then(Commands.m_82127_(k.name().toLowerCase()).executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_81375_();
                // Ambushes run through AmbushManager with the player's random source, and a false
                // result means no standing place was found.
                boolean ok = AmbushManager.run(k, p.m_284548_(), p, p.m_217043_());
                // Only a failed ambush prints anything; a success stays silent.
                if (!ok) ctx.getSource().m_81352_(Component.m_237113_(
                        "Nowhere for him to stand. Try somewhere more open."));
                return ok ? 1 : 0;
            }));
        }
        root.then(ambush);
        // Must come last: every then call on root and its subtrees has to happen before the tree
        // is handed to the dispatcher.
        dispatcher.register(root);
    }

    /**
     * The stage number is the command result, so at stage 0 the status command itself reports 0.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        // Five names indexed directly by stage, lining up with the 0 to 4 range the stage command
        // accepts.
        String[] names = {"Unnoticed", "Whispers", "Sightings", "The Approach", "The Hunt"};
        int stage = HauntManager.stage(p);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Tallow Man (night)  |  Nights survived: "
                        + HauntManager.nights(p) + "  |  Stage " + stage + ": " + names[stage]),
                false);
        /* also show the Goatman's stage so both directors are visible at a glance */
        String[] goatNames = {"Gone", "Watching", "Closer", "Hungry", "Hunting"};
        int goat = HauntManager.goatStage(p);
        // A missing or zero "days" entry shows as Day 1.
        int days = Math.max(1, HauntManager.data(p).m_128451_("days"));
        ctx.getSource().m_288197_(() -> Component.m_237113_("Goatman (day)  |  Day " + days
                        + "  |  Stage " + goat + ": " + goatNames[goat] + (HauntManager.goatStageLocked(p)
                        ? "  (set by command)" : "  (auto)")),
                false);
        // The goat stage appears only in chat, never in the returned value.
        return stage;
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, TallowManEntity.Mode mode)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        // sighting spawns far away; bedside spawns close
        double min = mode == TallowManEntity.Mode.SIGHTING ? 22 : mode == TallowManEntity.Mode.BEDSIDE ? 2 : 12;
        double max = mode == TallowManEntity.Mode.SIGHTING ? 36 : mode == TallowManEntity.Mode.BEDSIDE ? 4 : 18;
        // Only STALK and HUNT ask findSpot for a hidden position.
        boolean hidden = mode == TallowManEntity.Mode.STALK || mode == TallowManEntity.Mode.HUNT;
        net.minecraft.world.phys.Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, min, max, hidden,
                com.dalmetia.tallowman.registry.ModEntities.TALLOW_MAN.get().m_20680_());
        // With no spot found, nothing is spawned and the player gets an error message instead.
        if (spot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No room for him here."));
            return 0;
        }
        TallowManEntity.spawnFor(p.m_284548_(), p, mode, spot);
        // HUNT is the only mode that also sends a packet to the player, right after the spawn.
        if (mode == TallowManEntity.Mode.HUNT) TallowNetwork.send(p, new ScarePacket(ScarePacket.HUNT));
        return 1;
    }
}
