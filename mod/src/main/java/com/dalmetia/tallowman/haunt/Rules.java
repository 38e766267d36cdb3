package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.lore.Lore;
import com.dalmetia.tallowman.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rules — the rule-driven haunt events.
 *
 * <ul>
 *   <li><b>SOMETHING ON THE DOOR:</b> on a morning after at least one night, the rules book is
 *       given to the player (or dropped at their feet). Granted once.</li>
 *   <li><b>CALL THEIR NAME:</b> a fake chat line calls the player's name; any chat message sent
 *       within the answer window counts as answering, and something follows shortly after.</li>
 *   <li><b>KNOCK:</b> after a knock, right-clicking a closed door near the knocked door within
 *       the door window triggers the door scare a few ticks later.</li>
 *   <li><b>COUNT THE TORCHES:</b> torches, lanterns and campfires placed by the player are
 *       counted.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Rules {

    /** Ticks after a called name during which a chat message counts as an answer. */
    private static final int ANSWER_WINDOW = 600;
    /** Ticks after a knock during which opening the knocked door counts. */
    private static final int DOOR_WINDOW = 400;

    private Rules() {}

    // ─── Tick dispatch ───

    /** The morning delivery: once at least one night has passed, in the early daytime, the rules
     *  book is handed to the player. */
    public static void tickMorning(ServerPlayer p, CompoundTag d, boolean night, long dayTime) {
        // Guards run cheapest-first. The book is only handed over during the day, within the first
        // 6000 ticks of the day clock, and only after at least one night has been counted.
        if (d.m_128471_("rulesGiven") || night || dayTime > 6000L || d.m_128451_("nights") < 1) return;
        // The flag is set before the hand-over, so the book is granted once even when it ends up
        // dropped on the ground.
        d.m_128379_("rulesGiven", true);
        ItemStack rules = Lore.rules();
        // If the book does not fit in the inventory, it is dropped at the player's feet, 0.2
        // blocks up.
        if (!p.m_150109_().m_36054_(rules)) {
            ItemEntity item = new ItemEntity(p.m_9236_(), p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), rules);
            item.m_32010_(10);
            p.m_9236_().m_7967_(item);
        }
        p.m_213846_(Component.m_237113_("Something was nailed to your door in the night. "
                + "The nails are wax.").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        HauntManager.playTo(p, ModSounds.PAPER.get(), HauntManager.behind(p, 1.0), 0.8f, 0.9f);
        TallowAdvancements.grant(p, "the_rules");
    }

    // ─── Call their name ────────────────────────────────────────────────────────────────────

    /**
     * Sends one random fake chat line calling the player's name, plays a whisper behind them and
     * remembers when the call happened. Does nothing if fake chat is disabled.
     */
    public static boolean callName(ServerLevel level, ServerPlayer p, RandomSource rng) {
        if (!TallowConfig.FAKE_CHAT.get()) return false;
        // The first and last lines keep the name's original case; the rest use the lowercased
        // form.
        final String name = p.m_36316_().getName();
        final String lower = name.toLowerCase();
        final String[] calls = {
                name + "?",
                lower + "... over here",
                "hey, " + lower + ". come here a sec",
                lower + "? are you there?",
                lower + ". i can see your light.",
                "<" + name + "> " + lower + "?",
        };
        p.m_213846_(Component.m_237113_(calls[rng.m_188503_(calls.length)])
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // The whisper comes from 10 to 18 blocks behind the player.
        HauntManager.playTo(p, ModSounds.WHISPER.get(), HauntManager.behind(p, 10 + rng.m_188500_() * 8), 0.9f, 0.85f);
        // The game time of the call is kept for onChat, which treats 0 or less as "no call
        // pending".
        HauntManager.data(p).m_128356_("calledAt", level.m_46467_());
        return true;
    }

    /** Answer window: any chat message soon after a call counts as answering it. */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer p = event.getPlayer();
        if (p == null) return;
        CompoundTag d = HauntManager.data(p);
        long called = d.m_128454_("calledAt");
        if (called <= 0) return;
        long age = p.m_284548_().m_46467_() - called;
        // Answer or not, the call is over.
        d.m_128356_("calledAt", 0L);
        // A negative age, where the clock is behind the stored time, is treated like an expired
        // window.
        if (age < 0 || age > ANSWER_WINDOW) return;
        // The response is delayed by 30 to 59 player ticks. onPlayerTick counts this down and runs
        // answered() when it reaches zero.
        d.m_128405_("answered", 30 + p.m_217043_().m_188503_(30));
    }

    /** You answered. What follows depends on whether the player is underground, the time of day
     *  and the haunt stage. */
    private static void answered(ServerLevel level, ServerPlayer p) {
        TallowAdvancements.grant(p, "you_answered");
        RandomSource rng = p.m_217043_();
        p.m_213846_(Component.m_237113_(rng.m_188499_() ? "found you." : "there you are.")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        HauntManager.playTo(p, ModSounds.LAUGH.get(), HauntManager.behind(p, 2), 1.0f, 0.8f);
        int stage = HauntManager.stage(p);

        // Underground takes precedence over the time of day. If the first cave event cannot run,
        // the second is tried.
        if (CaveEvents.isUnderground(level, p)) {
            if (!CaveEvents.run(CaveEvents.Kind.FRONT, level, p, rng))
                CaveEvents.run(CaveEvents.Kind.CLICK, level, p, rng);
            return;
        }
        if (HauntManager.isNight(level)) {
            // From stage 2, with no Tallow Man already out, try to put one behind the player.
            if (stage >= 2 && !HauntManager.hasActiveTallowMan(level, p)) {
                if (!AmbushManager.run(AmbushManager.Kind.BEHIND, level, p, rng))
                    AmbushManager.run(AmbushManager.Kind.AMBUSH, level, p, rng);
            } else {
                AmbushManager.run(AmbushManager.Kind.SUBLIMINAL, level, p, rng);
            }
            return;
        }
        // Daytime: a Gaunt blink at goat stage 3+, otherwise a distant sound behind the player.
        if (HauntManager.goatStage(p) >= 3
                && GauntEvents.run(GauntEvents.Kind.BLINK, level, p, rng)) return;
        HauntManager.playTo(p, SoundEvents.f_144171_, HauntManager.behind(p, 8), 1.0f, 0.5f);
    }

    // ─── Knock ──────────────────────────────────────────────────────────────────────────────

    /** Records a knock on a door. */
    public static void knocked(ServerPlayer p, BlockPos door) {
        CompoundTag d = HauntManager.data(p);
        d.m_128356_("knockAt", p.m_284548_().m_46467_());
        // The door position is packed into a long and unpacked again in onRightClickBlock.
        d.m_128356_("knockDoor", door.m_121878_());
    }

    /** Opening a closed, non-iron door near the knocked one within the door window arms the
     *  door scare (openedTheDoor). */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        var state = p.m_9236_().m_8055_(event.getPos());
        if (!(state.m_60734_() instanceof DoorBlock) || state.m_60713_(Blocks.f_50166_)
                || state.m_61143_(DoorBlock.f_52727_)) return;
        CompoundTag d = HauntManager.data(p);
        long knockAt = d.m_128454_("knockAt");
        if (knockAt <= 0) return;
        long age = p.m_284548_().m_46467_() - knockAt;
        if (age < 0 || age > DOOR_WINDOW) return;
        BlockPos primed = BlockPos.m_122022_(d.m_128454_("knockDoor"));
        if (primed.m_123331_(event.getPos()) > 4) return;     // must be the knocked door

        // The knock is consumed here, so one knock arms at most one door scare.
        d.m_128356_("knockAt", 0L);
        d.m_128405_("doorScare", 6);          // fires 6 ticks later
        // The clicked block is stored, not the knocked one. The Tallow Man is placed relative to
        // the door the player actually opened.
        d.m_128356_("doorPos", event.getPos().m_121878_());
    }

    /** The scare after opening the knocked door: a Tallow Man placed just past the door, or a
     *  knock behind the player if he can't be placed. */
    private static void openedTheDoor(ServerLevel level, ServerPlayer p, BlockPos door) {
        TallowAdvancements.grant(p, "who_is_there");
        if (HauntManager.hasActiveTallowMan(level, p)) return;              // one guest per player
        Vec3 c = Vec3.m_82539_(door);
        Vec3 away = new Vec3(c.f_82479_ - p.m_20185_(), 0, c.f_82481_ - p.m_20189_());
        // A player standing on the door's centre line gives a zero vector, which cannot be
        // normalised, so a fixed direction is used instead.
        if (away.m_82556_() < 1.0e-4) away = new Vec3(1, 0, 0);
        away = away.m_82541_();
        // The Tallow Man is placed 1.2 blocks from the door's centre, on the far side from the
        // player.
        Vec3 at = c.m_82549_(away.m_82490_(1.2));     // past the door, away from the player
        Vec3 pos = GauntEntity.groundAt(level, at.f_82479_, door.m_123342_(), at.f_82481_, 2);
        // Ground more than 1.5 blocks above or below the door, no ground at all, or a failed spawn
        // all fall back to a knock behind the player.
        if (pos == null || Math.abs(pos.f_82480_ - door.m_123342_()) > 1.5
                || TallowManEntity.spawnFor(level, p, TallowManEntity.Mode.BEDSIDE, pos) == null) {
            HauntManager.playTo(p, ModSounds.KNOCK.get(), HauntManager.behind(p, 2), 1.0f, 0.7f);
            return;
        }
        // The breath is played 2.6 blocks above the spawn point, not at the feet.
        HauntManager.playTo(p, ModSounds.BREATH.get(), pos.m_82520_(0, 2.6, 0), 1.0f, 0.7f);
    }

    // ─── Count the torches ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        BlockState placed = event.getPlacedBlock();
        // Only the listed blocks and the tagged blocks count. Every other placement is ignored.
        if (!placed.m_60713_(Blocks.f_50081_) && !placed.m_60713_(Blocks.f_50082_)
                && !placed.m_60713_(Blocks.f_50139_) && !placed.m_60713_(Blocks.f_50140_)
                && !placed.m_60713_(Blocks.f_50681_) && !placed.m_60713_(Blocks.f_50682_)
                && !placed.m_204336_(BlockTags.f_144265_)) return;
        CompoundTag d = HauntManager.data(p);
        // The count only goes up. Breaking a placed light does not lower it here.
        d.m_128405_("torchesPlaced", d.m_128451_("torchesPlaced") + 1);
    }

    /** Number of light sources the player has placed. */
    public static int torchesPlaced(ServerPlayer p) {
        return HauntManager.data(p).m_128451_("torchesPlaced");
    }

    // ─── Player ticks: delayed answer and door scare ────────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the end of the tick, on the server only.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;
        if (!(event.player instanceof ServerPlayer p) || !(p.m_9236_() instanceof ServerLevel level)) return;
        // Outside this dimension, while spectating, or while dead, nothing counts down. Pending
        // answers and door scares resume afterwards.
        if (level.m_46472_() != Level.f_46428_ || p.m_5833_() || !p.m_6084_()) return;
        CompoundTag d = HauntManager.data(p);

        // Counts down once per tick after an answered call.
        int answered = d.m_128451_("answered");
        if (answered > 0) {
            d.m_128405_("answered", answered - 1);
            // The countdown reaching 1 means this tick takes it to 0, so the action fires exactly
            // once. A stored 30 fires on the 30th counted tick.
            if (answered == 1) answered(level, p);
        }

        // Counts down once per tick after the knocked door was opened.
        int doorScare = d.m_128451_("doorScare");
        if (doorScare > 0) {
            d.m_128405_("doorScare", doorScare - 1);
            // doorScare is set to 6, so the scare fires on the sixth counted tick after the door
            // was opened.
            if (doorScare == 1) openedTheDoor(level, p, BlockPos.m_122022_(d.m_128454_("doorPos")));
        }
    }
}
