/*
 * Builds one command tree rooted at "tallowman" on the Forge event bus, and every branch of it
 * acts on the ServerPlayer running the command. Most branches are thin wrappers. Each takes the
 * player from the source and calls one static method on HauntManager, CaveEvents, GauntEvents,
 * AmbushManager, VisionManager, Rules or Lore, and turns a boolean result into 1 or 0. The stage
 * setters all finish by calling status, which prints the night, goat and cave gauges. The summon
 * and ambush subtrees are built by looping over enum values. New modes and kinds therefore appear
 * as subcommands without edits here, except the three Tallow Man modes skipped by name.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Operator commands for testing and running the performance.
 *
 * <ul>
 *   <li>{@code /tallowman status} - the current night/stage.</li>
 *   <li>{@code /tallowman stage <0-4>} - force a stage.</li>
 *   <li>{@code /tallowman event} - fire one event at the current stage.</li>
 *   <li>{@code /tallowman note} - place the note.</li>
 *   <li>{@code /tallowman fakesave}, {@code /tallowman fakecrash},
 *       {@code /tallowman scare [variant]} - test the separate screen scares.</li>
 *   <li>{@code /tallowman lore <journal|mira|hale|log|rules>} - give the documents.</li>
 *   <li>{@code /tallowman knock} - play the knock now (for testing).</li>
 *   <li>{@code /tallowman callname} - fire the name call now.</li>
 *   <li>{@code /tallowman journal <page>} - give journal page N.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TallowCommands {
    /**
     * Holds only static members and is never instantiated.
     */
    private TallowCommands() {}

    /**
     * Runs when Forge fires RegisterCommandsEvent. Every subtree must be attached to root before
     * the final dispatcher.register call, or it will not be reachable.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The requires check sits on root, so it guards every branch below, including the summon
        // and ambush subtrees added later.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("tallowman")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("status").executes(TallowCommands::status))
                .then(Commands.m_82127_("stage")
                        .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0, 4))
                                .executes(ctx -> {
                                    // The argument parser rejects values outside 0-4 before this
                                    // runs, which also keeps status's name lookup in range when it
                                    // echoes the result.
                                    HauntManager.setStage(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "stage"));
                                    return status(ctx);
                                })))
                .then(Commands.m_82127_("goatstage")
                        .executes(TallowCommands::status)
                        .then(Commands.m_82127_("auto").executes(ctx -> {
                            // The auto branch passes -1 instead of a stage. The status line that
                            // follows shows "(auto)" or "(set by command)", so the operator can
                            // see the effect straight away.
                            HauntManager.setGoatStage(ctx.getSource().m_81375_(), -1);
                            return status(ctx);
                        }))
                        .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0, 4))
                                .executes(ctx -> {
                                    // A bare goatstage with no argument only prints status. This
                                    // explicit form passes 0-4 straight through.
                                    HauntManager.setGoatStage(ctx.getSource().m_81375_(),
                                            IntegerArgumentType.getInteger(ctx, "stage"));
                                    return status(ctx);
                                })))
                .then(Commands.m_82127_("cavestage")
                        .executes(TallowCommands::status)
                        .then(Commands.m_82127_("auto").executes(ctx -> {
                            // Same pattern as goatstage, but on CaveEvents, which keeps its own
                            // lock shown as "(set by command)" in status.
                            CaveEvents.setCaveStage(ctx.getSource().m_81375_(), -1);
                            return status(ctx);
                        }))
                        .then(Commands.m_82129_("stage", IntegerArgumentType.integer(0, 4))
                                .executes(ctx -> {
                                    CaveEvents.setCaveStage(ctx.getSource().m_81375_(),
                                            IntegerArgumentType.getInteger(ctx, "stage"));
                                    return status(ctx);
                                })))
                .then(Commands.m_82127_("caveevent").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // The && stops runRandom from being called unless the player is underground.
                    // Math.max lifts a cave stage of 0 to 1, so a stage-0 player still gets a
                    // stage-1 event, while stage 3 stays 3.
                    boolean ok = CaveEvents.isUnderground(p.m_284548_(), p) && CaveEvents.runRandom(p.m_284548_(), p,
                            Math.max(1, CaveEvents.caveStage(p)), p.m_217043_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            ok ? "Something's watching." : "Nowhere dark enough for it here. Go underground."),
                            false);
                    // Returns 1 only when an event actually ran, so a failed attempt reports no
                    // success as well as printing the reason.
                    return ok ? 1 : 0;
                }))
                // The staring eyes scare, with an optional variant.
                .then(Commands.m_82127_("eyescare")
                        .executes(ctx -> {
                            // With no argument the packet carries variant 0, while the explicit
                            // argument below only allows 1-3.
                            TallowNetwork.send(ctx.getSource().m_81375_(),
                                    new ScarePacket(13, 0));
                            return 1;
                        })
                        .then(Commands.m_82129_("variant", IntegerArgumentType.integer(1, 3))
                                .executes(ctx -> {
                                    TallowNetwork.send(ctx.getSource().m_81375_(),
                                            new ScarePacket(13, IntegerArgumentType.getInteger(ctx, "variant")));
                                    return 1;
                                })))
                // Run one goat event immediately, for testing.
                .then(Commands.m_82127_("goatevent").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // Unlike event and caveevent, the goat stage is passed as it is, with no lift
                    // to at least 1.
                    boolean ok = GauntEvents.force(p.m_284548_(), p,
                            HauntManager.goatStage(p), p.m_217043_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            ok ? "Something's out there." : "Nowhere for him to be here. Try somewhere open."),
                            false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.m_82127_("event").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // A player still at stage 0 runs a stage-1 event here; higher stages pass
                    // unchanged.
                    int stage = Math.max(1, HauntManager.stage(p));
                    // The player's own level and random source go in, so the event happens around
                    // the caller.
                    boolean ok = HauntManager.runEvent(p.m_284548_(), p, stage, p.m_217043_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            ok ? "Something happened." : "Nothing could happen here."), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.m_82127_("vision").executes(ctx -> {
                    // Result is 1 only if VisionManager.start returns true.
                    return VisionManager.start(ctx.getSource().m_81375_()) ? 1 : 0;
                }))
                .then(Commands.m_82127_("note").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // Placing can fail, for example for lack of room; the command then returns 0
                    // with no message.
                    return HauntManager.placeNote(p.m_284548_(), p, p.m_217043_()) ? 1 : 0;
                }))
                .then(Commands.m_82127_("fakesave").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    TallowNetwork.send(p, new ScarePacket(ScarePacket.FAKE_SAVE));
                    // After the screen packet, the key fakeSpawn and the value 3 go into the
                    // player's haunt data. fakecrash does exactly the same, so anything reading
                    // that key cannot tell the two apart.
                    HauntManager.data(p).m_128405_("fakeSpawn", 3);
                    return 1;
                }))
                .then(Commands.m_82127_("fakecrash").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    TallowNetwork.send(p, new ScarePacket(ScarePacket.FAKE_CRASH));
                    HauntManager.data(p).m_128405_("fakeSpawn", 3);
                    return 1;
                }))
                .then(Commands.m_82127_("scare")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // The bound of 6 here lines up with the 0-5 range accepted by the
                            // explicit variant below.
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
                            // Goat variants start at 1, so the random pick adds 1 to a bound of 4
                            // to match the explicit 1-4 range. The Tallow Man jumpscare variants
                            // start at 0.
                            TallowNetwork.send(p, new ScarePacket(ScarePacket.GOAT_JUMPSCARE, 1 + p.m_217043_().m_188503_(4)));
                            return 1;
                        })
                        .then(Commands.m_82129_("variant", IntegerArgumentType.integer(1, 4))
                                .executes(ctx -> {
                                    TallowNetwork.send(ctx.getSource().m_81375_(),
                                            new ScarePacket(ScarePacket.GOAT_JUMPSCARE, IntegerArgumentType.getInteger(ctx, "variant")));
                                    return 1;
                                })))
                // The documents, one kind at a time.
                .then(Commands.m_82127_("lore")
                        .then(Commands.m_82127_("journal").executes(ctx -> giveAll(ctx, "journal")))
                        .then(Commands.m_82127_("mira").executes(ctx -> giveAll(ctx, "mira")))
                        .then(Commands.m_82127_("hale").executes(ctx -> giveAll(ctx, "hale")))
                        .then(Commands.m_82127_("log").executes(ctx -> giveAll(ctx, "log")))
                        .then(Commands.m_82127_("rules").executes(ctx -> giveAll(ctx, "rules"))))
                .then(Commands.m_82127_("knock").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // Plays the knock at once through HauntManager.testKnock; 1 or 0 follows its
                    // boolean result.
                    return HauntManager.testKnock(p.m_284548_(), p) ? 1 : 0;
                }))
                .then(Commands.m_82127_("callname").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // Fires the name call through Rules rather than HauntManager.
                    return Rules.callName(p.m_284548_(), p, p.m_217043_()) ? 1 : 0;
                }))
                .then(Commands.m_82127_("journal")
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1, Lore.JOURNAL.length))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    // The page argument is one-based and journalPage is
                                    // zero-based. "journal 1" gives index 0, and the highest
                                    // accepted page, Lore.JOURNAL.length, gives the last index.
                                    ItemStack page = Lore.journalPage(
                                            IntegerArgumentType.getInteger(ctx, "page") - 1);
                                    // Same fallback as giveAll: a page the inventory does not take
                                    // is dropped rather than lost.
                                    if (!p.m_150109_().m_36054_(page)) {
                                        p.m_36176_(page, false);
                                    }
                                    // Returns 1 whether the page was kept or dropped.
                                    return 1;
                                })));

        // summon <mode> - run any appearance on demand, for testing. The ambush,
        // behind and peek modes are left out.
        LiteralArgumentBuilder<CommandSourceStack> summon =
                Commands.m_82127_("summon");
        // Each loop pass has its own mode variable, so each lambda captures the mode of its own
        // subcommand.
        for (TallowManEntity.Mode mode : TallowManEntity.Mode.values()) {
            // These three modes get no summon subcommand; ambush kinds are reached under the
            // ambush node instead.
            if (mode == TallowManEntity.Mode.AMBUSH
                    || mode == TallowManEntity.Mode.BEHIND
                    || mode == TallowManEntity.Mode.PEEK) {
                continue;
            }
            // The subcommand name is the enum name in lower case, so SIGHTING becomes "summon
            // sighting". Renaming a mode renames its command.
            summon.then(Commands.m_82127_(mode.name().toLowerCase())
                    .executes(ctx -> summon(ctx, mode)));
        }
        // Mira: spawn her near you.
        summon.then(Commands.m_82127_("mira").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // Mira and Aldous both search 8-12 blocks out, not hidden. Each passes its own
            // registered type's value as the last argument, so swapping the spawned entity means
            // changing that argument too.
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 8, 12, false,
                    ModEntities.MIRA.get().m_20680_());
            // A null spot ends the command with 0 before any spawn is tried.
            if (spot == null) return 0;
            // Success needs spawnFor to return an entity; a null from it also gives 0.
            return MiraEntity.spawnFor(p.m_284548_(), p, spot) != null ? 1 : 0;
        }));
        // Aldous: spawn him near you, 8-12 away.
        summon.then(Commands.m_82127_("aldous").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 8, 12, false,
                    ModEntities.ALDOUS.get().m_20680_());
            if (spot == null) return 0;
            return AldousEntity.spawnFor(p.m_284548_(), p, spot) != null ? 1 : 0;
        }));
        // The goatman test spawns.
        summon.then(Commands.m_82127_("gaunt").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // The open gaunt spawn searches 14-22 blocks out, not hidden, and spawns in the EAT
            // behaviour.
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 14, 22, false,
                    ModEntities.GAUNT.get().m_20680_());
            if (spot == null) return 0;
            return GauntEntity.spawnFor(p.m_284548_(), p, spot, GauntEntity.EAT) != null ? 1 : 0;
        }));
        // The stalk variant searches a tighter 14-20 band with the hidden flag set, and spawns in
        // STALK.
        summon.then(Commands.m_82127_("gaunt_stalk").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, 14, 20, true,
                    ModEntities.GAUNT.get().m_20680_());
            if (spot == null) return 0;
            return GauntEntity.spawnFor(p.m_284548_(), p, spot, GauntEntity.STALK) != null ? 1 : 0;
        }));
        // Each goat event on demand.
        for (GauntEvents.Kind kind : GauntEvents.Kind.values()) {
            // The goat_ and cave_ prefixes keep these generated names from clashing with the
            // lower-case Tallow Man modes and with each other, since all share the summon node.
            summon.then(Commands.m_82127_("goat_" + kind.name().toLowerCase())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        // No underground or open-space check happens here, unlike the cave loop.
                        // Any failure is left to GauntEvents.run and gives 0 with no message.
                        return GauntEvents.run(kind, p.m_284548_(), p, p.m_217043_()) ? 1 : 0;
                    }));
        }
        // Each cave event on demand; they only work underground.
        for (CaveEvents.Kind kind : CaveEvents.Kind.values()) {
            summon.then(Commands.m_82127_("cave_" + kind.name().toLowerCase())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        // The && again skips CaveEvents.run entirely when the player is not
                        // underground. Both that case and a failed run give the same error
                        // message.
                        boolean ok = CaveEvents.isUnderground(p.m_284548_(), p) && CaveEvents.run(kind, p.m_284548_(), p, p.m_217043_());
                        if (!ok) {
                            ctx.getSource().m_81352_(Component.m_237113_(
                                    "Nowhere for it here. It needs the dark: go underground,"
                                    + " away from your torches."));
                        }
                        return ok ? 1 : 0;
                    }));
        }
        // The livestock kill, on demand.
        summon.then(Commands.m_82127_("gaunt_livestock").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            // Success depends only on killLivestock returning a non-null value.
            return GauntEntity.killLivestock(p.m_284548_(), p) != null ? 1 : 0;
        }));
        // Brigadier's then builds the node at the moment it is called. summon is therefore
        // attached only after all its children are added; attaching it earlier would drop them.
        root.then(summon);

        // ambush <kind> - the ambush set-pieces.
        LiteralArgumentBuilder<CommandSourceStack> ambush =
                Commands.m_82127_("ambush");
        // One subcommand per AmbushManager kind, named by the lower-case enum name.
        for (AmbushManager.Kind kind : AmbushManager.Kind.values()) {
            ambush.then(Commands.m_82127_(kind.name().toLowerCase())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        boolean ok = AmbushManager.run(kind, p.m_284548_(), p, p.m_217043_());
                        // A false result from AmbushManager.run always gets the "somewhere more
                        // open" message, whatever the cause.
                        if (!ok) {
                            ctx.getSource().m_81352_(Component.m_237113_(
                                    "Nowhere for him to stand. Try somewhere more open."));
                        }
                        return ok ? 1 : 0;
                    }));
        }
        // Attached after its loop for the same build-order reason as summon.
        root.then(ambush);

        // Registering root last means it carries every branch built above.
        dispatcher.register(root);
    }

    /** Gives every page of one document. */
    private static int giveAll(CommandContext<CommandSourceStack> ctx, String which)
            throws CommandSyntaxException {
        // Gives the pages to the player running the command, not to a chosen target.
        ServerPlayer p = ctx.getSource().m_81375_();
        // The page count comes from the matching Lore array's length. The default of 1 covers
        // "rules" and any key that matches no case.
        int count = switch (which) {
            case "journal" -> Lore.JOURNAL.length;
            case "mira" -> Lore.MIRA_DIARY.length;
            case "hale" -> Lore.HALE_NOTEBOOK.length;
            case "log" -> Lore.SERVER_LOG.length;
            default -> 1; // rules is a single page
        };
        for (int i = 0; i < count; i++) {
            // This switch must list the same keys as the count switch above. A key present in only
            // one would pair the wrong count with the wrong pages. For "mira" with a diary of n
            // entries, it gives miraPage(0) to miraPage(n-1).
            var book = switch (which) {
                case "journal" -> Lore.journalPage(i);
                case "mira" -> Lore.miraPage(i);
                case "hale" -> Lore.halePage(i);
                case "log" -> Lore.serverLog(i);
                default -> Lore.rules();
            };
            if (!p.m_150109_().m_36054_(book)) {
                // Inventory full: don't lose the rest, drop at the feet.
                p.m_36176_(book, false);
            }
        }
        // Returns the page count, for example 1 for rules, so the command's result reports how
        // many books were handed out.
        return count;
    }

    /**
     * Prints one line for each of the three gauges and returns the night stage. A goatstage or
     * cavestage command therefore also returns the night stage, not the one it set.
     */
    private static int status(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        // Indexed by stage with five entries, so the stage must stay within 0-4 or the lookup
        // throws. The same holds for goatNames and caveNames.
        String[] names = {"Unnoticed", "Whispers", "Sightings", "The Approach", "The Hunt"};
        int stage = HauntManager.stage(p);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Tallow Man (night)  |  Nights survived: " + HauntManager.nights(p)
                        + "  |  Stage " + stage + ": " + names[stage]), false);
        // The goatman's own gauge, counted in days.
        String[] goatNames = {"Gone", "Watching", "Closer", "Hungry", "Hunting"};
        int goat = HauntManager.goatStage(p);
        // A stored days value of 0 still shows as Day 1.
        int days = Math.max(1, HauntManager.data(p).m_128451_("days"));
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Goatman (day)  |  Day " + days + "  |  Stage " + goat + ": " + goatNames[goat]
                        + (HauntManager.goatStageLocked(p) ? "  (set by command)" : "  (auto)")),
                false);
        // And the cave beast's, shown with the minutes underground.
        String[] caveNames = {"Gone", "Watching", "Following", "Closer", "Hunting"};
        int cave = CaveEvents.caveStage(p);
        // Integer division drops partial minutes: 150 seconds shows as 2 min, and 59 seconds as 0.
        int mins = HauntManager.data(p).m_128451_("caveSeconds") / 60;
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Eyeshine (caves)  |  " + mins + " min underground  |  Stage " + cave + ": "
                        + caveNames[cave] + (CaveEvents.caveStageLocked(p) ? "  (set by command)" : "  (auto)")),
                false);
        // The night stage becomes the command result, so stage 0 reports as a result of 0.
        return stage;
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, TallowManEntity.Mode mode)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        // Sightings stand far off, the bedside visit right next to the player.
        double min = mode == TallowManEntity.Mode.SIGHTING ? 22 : mode == TallowManEntity.Mode.BEDSIDE ? 2 : 12;
        double max = mode == TallowManEntity.Mode.SIGHTING ? 36 : mode == TallowManEntity.Mode.BEDSIDE ? 4 : 18;
        // The stalk and the hunt spawn at a hidden spot.
        boolean hidden = mode == TallowManEntity.Mode.STALK || mode == TallowManEntity.Mode.HUNT;
        Vec3 spot = TallowManEntity.findSpot(p.m_284548_(), p, min, max, hidden,
                ModEntities.TALLOW_MAN.get().m_20680_());
        // With no spot, the operator gets an error and nothing spawns.
        if (spot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No room for him here."));
            return 0;
        }
        // The spawnFor result is not checked, so the command returns 1 once any spot is found.
        TallowManEntity.spawnFor(p.m_284548_(), p, mode, spot);
        // The hunt also sends a scare to the client.
        if (mode == TallowManEntity.Mode.HUNT) {
            // The HUNT packet is sent only after the spawn call, so it reaches the client whether
            // or not the entity appeared.
            TallowNetwork.send(p, new ScarePacket(ScarePacket.HUNT));
        }
        return 1;
    }
}
