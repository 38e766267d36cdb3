package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowMan;
import com.dalmetia.tallowman.block.WallDecalBlock;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModBlocks;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Vision: the player is taken to The Dark, a freshly built candle-lit
 * room where the Tallow Man waits at the far end. One of five randomly
 * chosen variants plays out its scare, then the player is returned to where
 * they were taken from.
 */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VisionManager {

    /** The pocket dimension; registry key from the datapack folder. */
    public static final ResourceKey<Level> THE_DARK = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("tallowman", "the_dark"));

    // Room footprint: interior X 0..6, Y 1..5, Z 0..20. The shell is one
    // block thick.
    private static final int WIDTH = 7;
    private static final int HEIGHT = 5;
    private static final int LENGTH = 21;
    private static final int ROOM_Y = 64;

    private VisionManager() {}

    public static boolean isInVision(Player player) {
        return HauntManager.data(player).m_128451_("vision") > 0;
    }

    /**
     * Carry the player into their own Vision: remember where they came from,
     * build their room in The Dark, move them into it and slow them heavily.
     */
    public static boolean start(ServerPlayer player) {
        // Refusing here keeps a second start from overwriting the saved return point with a spot
        // inside The Dark.
        if (player.m_9236_().m_46472_() == THE_DARK || isInVision(player)) {
            return false;
        }
        ServerLevel dark = player.f_8924_.m_129880_(THE_DARK);
        if (dark == null) {
            TallowMan.LOGGER.warn("The Dark dimension is missing; is the datapack folder intact?");
            return false;
        }

        CompoundTag d = HauntManager.data(player);
        // The return point is saved before the teleport, so it holds the world the player left.
        d.m_128359_("retDim", player.m_9236_().m_46472_().m_135782_().toString());
        d.m_128347_("retX", player.m_20185_());
        d.m_128347_("retY", player.m_20186_());
        d.m_128347_("retZ", player.m_20189_());
        d.m_128350_("retYaw", player.m_146908_());
        d.m_128350_("retPitch", player.m_146909_());
        d.m_128405_("vision", 1);

        // Each player gets their own slot of the dark, rebuilt on every visit.
        BlockPos o = origin(player);
        buildRoom(dark, o, player.m_217043_());
        // Feet land on y+1 above the shell floor, centred on column 3 and two blocks from the near
        // wall. Yaw 0 faces +Z, down the room toward where he spawns at Z 18.5.
        player.m_8999_(dark, o.m_123341_() + 3.5, o.m_123342_() + 1, o.m_123343_() + 2.5, 0f, 0f);

        chooseVariant(player);

        // Heavy slowness for the length of the vision.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 440, 3, false, false));
        // Establishing stinger so they feel the world change under them.
        TallowNetwork.send(player, new ScarePacket(ScarePacket.VISION_IN));
        // The thing for this room, down at the far end of it.
        TallowManEntity.spawnFor(dark, player, TallowManEntity.Mode.VISION,
                new Vec3(o.m_123341_() + 3.5, o.m_123342_() + 1, o.m_123343_() + 18.5));
        return true;
    }

    /**
     * Where this player's room sits in the dark: one of 500 slots along X at
     * 1000+, picked from the player's UUID.
     */
    private static BlockPos origin(Player player) {
        // floorMod keeps the slot in 0..499 even for a negative hash, so origins run from X 1000
        // to 32936. The shell spans 9 blocks in X, well inside the 64-block spacing.
        int slot = Math.floorMod(player.m_20148_().hashCode(), 500);
        return new BlockPos(1000 + slot * 64, ROOM_Y, 0);
    }

    // --- the journey through it -----------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side.isClient()
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag d = HauntManager.data(player);

        // A pending vision: count it down, then take them unless asleep.
        int delay = d.m_128451_("visionDelay");
        // While a delay is pending, the vision counter does not advance. The delay is spent on its
        // last tick either way: a sleeping player is not taken, and the vision is not retried.
        if (delay > 0) {
            d.m_128405_("visionDelay", delay - 1);
            if (delay == 1 && !player.m_5803_()) {
                start(player);
            }
            return;
        }

        int tick = d.m_128451_("vision");
        if (tick <= 0) {
            return;
        }
        if (player.m_9236_().m_46472_() != THE_DARK) {
            d.m_128405_("vision", 0); // no longer in The Dark; end the vision
            return;
        }

        // start() leaves the counter at 1, so the first tick handled here is 2 and the tick == 30
        // breath falls 29 ticks into the vision. Every beat time below is on this scale.
        tick++;
        d.m_128405_("vision", tick);
        ServerLevel dark = (ServerLevel) player.m_9236_();
        BlockPos o = origin(player);
        RandomSource r = player.m_217043_();
        TallowManEntity man = findMan(dark, player);
        int scareAt = d.m_128451_("vScare");
        int endAt = d.m_128451_("vEnd");

        // the room breathes
        if (tick == 30) {
            dark.m_6263_(null, o.m_123341_() + 3.5, o.m_123342_() + 2, o.m_123343_() + 18.5,
                    ModSounds.BREATH.get(), SoundSource.HOSTILE, 1.5f, 0.8f);
        }

        switch (d.m_128451_("vVar")) {
            case 0 -> { // candles go out one by one, then all at once, then the scare
                // Each tick in the 45 before the scare has a 1 in 7 chance to lose a candle.
                if (tick >= scareAt - 45 && tick < scareAt && r.m_188503_(7) == 0) {
                    snuffOneCandle(dark, o);
                }
                if (tick == scareAt) {
                    snuffAllCandles(dark, o);
                    if (man != null) {
                        moveInFront(man, player, 2.2d);
                        scare(man, player);
                    }
                    d.m_128405_("vEnd", tick + 25 + r.m_188503_(15));
                }
            }
            case 1 -> { // the stalk
                // vScare doubles as a done flag, so once it is set neither stalk branch runs
                // again. Tick 300 is not a multiple of 14, so this branch and the step below never
                // both fire in one tick.
                if (scareAt == 0 && tick >= 300 && man != null) {
                    // took too long: he is in front of you
                    moveInFront(man, player, 1.8d);
                    snuffAllCandles(dark, o);
                    scare(man, player);
                    d.m_128405_("vScare", tick);
                    d.m_128405_("vEnd", tick + 30);
                }
                // Every 14th tick after 40, two times in three, a candle goes and he closes in.
                if (scareAt == 0 && tick > 40 && tick % 14 == 0 && r.m_188503_(3) != 0) {
                    snuffOneCandle(dark, o);
                    if (man != null) {
                        // he steps toward you, and strikes once close enough
                        Vec3 toHim = player.m_20182_().m_82546_(man.m_20182_()).m_82542_(1, 0, 1);
                        double gap = toHim.m_82553_();
                        if (gap < 4d) {
                            moveInFront(man, player, 1.8d);
                            snuffAllCandles(dark, o);
                            scare(man, player);
                            d.m_128405_("vScare", tick);
                            d.m_128405_("vEnd", tick + 30);
                        } else {
                            // Each step moves him 2.5 to 4.5 blocks toward the player, keeping his
                            // current Y.
                            Vec3 step = man.m_20182_().m_82549_(toHim.m_82541_()
                                    .m_82490_(2.5d + r.m_188500_() * 2d));
                            man.m_6021_(step.f_82479_, man.m_20186_(), step.f_82481_);
                            dark.m_6263_(null, man.m_20185_(), man.m_20186_(), man.m_20189_(),
                                    ModSounds.FOOTSTEPS.get(), SoundSource.HOSTILE, 0.8f, 0.7f);
                        }
                    }
                }
            }
            case 2 -> { // the hide and seek
                int gone = d.m_128451_("vGone");
                if (tick == gone) {
                    // lights out, and he ends up right behind you
                    snuffAllCandles(dark, o);
                    if (man != null) {
                        Vec3 spot = player.m_20182_().m_82546_(flatLook(player).m_82490_(1.3d));
                        man.m_6021_(spot.f_82479_, player.m_20186_(), spot.f_82481_);
                    }
                }
                if (tick == gone + 22) {
                    relightCandles(dark, o);
                }
                // Catching sight of him triggers the scare early only between the relight and the
                // scheduled scare.
                if (tick > gone + 22 && tick < scareAt && man != null && man.isWatchedBy(player)) {
                    // you turned and saw him
                    scare(man, player);
                    d.m_128405_("vScare", tick);
                    d.m_128405_("vEnd", tick + 30);
                } else if (tick == scareAt && man != null) {
                    // A whisper pushes the scare back 70 ticks. This can repeat, and only the
                    // 420-tick cap bounds it.
                    if (r.m_188499_()) {
                        // a whisper from behind, and the scare is put off
                        HauntManager.playTo(player, ModSounds.WHISPER_TURN.get(),
                                man.m_146892_(), 1.0f, 1.0f);
                        d.m_128405_("vScare", tick + 70);
                    } else {
                        scare(man, player);
                        d.m_128405_("vEnd", tick + 30);
                    }
                }
            }
            case 3 -> { // no scare: candles die, he twitches, and it follows you home
                if (tick > 50 && tick < endAt && r.m_188503_(10) == 0) {
                    snuffOneCandle(dark, o);
                }
                // This fires one tick before the end so the animation starts while the room is
                // still there.
                if (tick == endAt - 1 && man != null) {
                    man.triggerAnim("main", "twitch");
                }
                if (tick == endAt) {
                    // Variant 3 sets no scare; instead a value of 60 to 299 is stored under
                    // homeScare.
                    d.m_128405_("homeScare", 60 + r.m_188503_(240));
                }
            }
            default -> { // a false ending, then him in front of you
                int fake = d.m_128451_("vFake");
                if (tick > 40 && tick < fake && r.m_188503_(9) == 0) {
                    snuffOneCandle(dark, o);
                }
                // This is the same stinger the real exit sends, so the ending seems to come while
                // the room stays.
                if (tick == fake) {
                    TallowNetwork.send(player, new ScarePacket(ScarePacket.VISION_OUT));
                }
                // This comes 12 ticks after the false ending, and the scare is rolled 18 or more
                // ticks after it, so he stands in the dark for at least 6 ticks first.
                if (tick == fake + 12) {
                    snuffAllCandles(dark, o);
                    if (man != null) {
                        moveInFront(man, player, 1.6d);
                    }
                }
                if (tick == scareAt && man != null) {
                    scare(man, player);
                    d.m_128405_("vEnd", tick + 28);
                }
            }
        }

        endAt = d.m_128451_("vEnd");
        // There are two ways out: the variant's end time has been reached, or the hard cap of 420
        // ticks passes. The cap ends the vision even when a variant never sets an end, as variant
        // 1 may not strike until 300.
        if ((endAt > 0 && tick >= endAt) || tick > 420) {
            if (man != null) {
                // He is removed before the return so no Tallow Man is left in the slot.
                man.m_146870_();
            }
            TallowNetwork.send(player, new ScarePacket(ScarePacket.VISION_OUT));
            returnHome(player);
        }
    }

    /** Roll this player's room: one variant, its beats rolled inside it. */
    private static void chooseVariant(ServerPlayer player) {
        CompoundTag d = HauntManager.data(player);
        RandomSource r = player.m_217043_();
        d.m_128405_("vVar", r.m_188503_(5));
        // Both are cleared so a beat time left from an earlier vision can never fire in this one.
        // vGone and vFake are only read by the variants that set them here.
        d.m_128405_("vScare", 0);
        d.m_128405_("vEnd", 0);
        switch (d.m_128451_("vVar")) {
            // The scare falls between tick 70 and 179, and the candles start going 45 ticks
            // earlier.
            case 0 -> d.m_128405_("vScare", 70 + r.m_188503_(110));
            case 2 -> { // he vanishes, the candles return, then the scare
                int gone = 45 + r.m_188503_(50);
                d.m_128405_("vGone", gone);
                // He vanishes at 45..94, the candles return 22 ticks later, and the scare falls
                // another 50..139 ticks after that.
                d.m_128405_("vScare", gone + 22 + 50 + r.m_188503_(90));
            }
            case 3 -> d.m_128405_("vEnd", 120 + r.m_188503_(80)); // it just stands there
            case 4 -> {
                // The false ending comes at 70..139, and the scare 18..37 ticks after it.
                int fake = 70 + r.m_188503_(70);
                d.m_128405_("vFake", fake);
                d.m_128405_("vScare", fake + 18 + r.m_188503_(20));
            }
            default -> { } // variant 1 sets its scare time once he reaches you
        }
    }

    /** The reveal: scream animation, client jumpscare and the entity's scare. */
    private static void scare(TallowManEntity man, ServerPlayer player) {
        man.triggerAnim("main", "scream");
        TallowNetwork.send(player, new ScarePacket(ScarePacket.LOOK_AT, man.m_19879_()));
        man.scareNow(player);
    }

    /**
     * The camera's forward, flattened, so behind/in-front math only ever
     * slides him along the floor plane.
     */
    private static Vec3 flatLook(Player player) {
        Vec3 look = player.m_20252_(1f).m_82542_(1, 0, 1);
        // Looking nearly straight up or down leaves almost no horizontal part (squared length
        // under 0.01). +Z, down the room, then stands in as forward.
        return look.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : look.m_82541_();
    }

    /** Slide the Tallow Man to `dist` in front of the player. */
    private static void moveInFront(TallowManEntity man, Player player, double dist) {
        Vec3 spot = player.m_20182_().m_82549_(flatLook(player).m_82490_(dist));
        man.m_6021_(spot.f_82479_, player.m_20186_(), spot.f_82481_);
    }

    /** Put a candle pile back on every candle spot. */
    private static void relightCandles(ServerLevel level, BlockPos o) {
        BlockState candles = ModBlocks.CANDLE_PILE.get().m_49966_();
        for (int[] c : CANDLE_SPOTS) {
            // This overwrites whatever the snuffing left on each spot.
            level.m_7731_(o.m_7918_(c[0], 1, c[1]), candles, 3);
        }
    }

    /** The first loaded Tallow Man within 40 blocks that targets this player. */
    private static TallowManEntity findMan(ServerLevel level, Player player) {
        List<TallowManEntity> list = level.m_6443_(TallowManEntity.class,
                player.m_20191_().m_82400_(40d),
                e -> player.m_20148_().equals(e.getTargetId()));
        return list.isEmpty() ? null : list.get(0);
    }

    // --- the way out -----------------------------------------------------

    /**
     * Bring them back. Called when the vision ends, and on login if they are
     * still in The Dark. They return to where they were taken from.
     */
    public static void returnHome(ServerPlayer player) {
        CompoundTag d = HauntManager.data(player);
        // This is cleared first, so isInVision reads false from here on.
        d.m_128405_("vision", 0);
        player.m_21195_(MobEffects.f_19597_);

        // Re-resolve the dimension by id rather than holding a Level that may
        // have been unloaded under us; fall back to overworld spawn if gone.
        ServerLevel target = null;
        if (d.m_128441_("retDim")) {
            ResourceLocation id = ResourceLocation.m_135820_(d.m_128461_("retDim"));
            if (id != null) {
                target = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            }
        }
        // Overworld spawn covers a missing or malformed id, a dimension that isn't loaded, and a
        // saved id that is The Dark itself.
        if (target == null || target.m_46472_() == THE_DARK) {
            target = player.f_8924_.m_129783_();
            BlockPos spawn = target.m_220360_();
            player.m_8999_(target, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        } else {
            player.m_8999_(target, d.m_128459_("retX"), d.m_128459_("retY"), d.m_128459_("retZ"),
                    d.m_128457_("retYaw"), d.m_128457_("retPitch"));
        }
        // A brief moment of darkness on arrival.
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A player who logged out mid-vision loads back into The Dark; this sends them home.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_() == THE_DARK) {
            returnHome(player);
        }
    }

    // In The Dark players can't be attacked, and no one breaks or places blocks.
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player && event.getEntity().m_9236_().m_46472_() == THE_DARK) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() != null && event.getPlayer().m_9236_().m_46472_() == THE_DARK) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() != null && event.getEntity().m_9236_().m_46472_() == THE_DARK) {
            event.setCanceled(true);
        }
    }

    // --- room generation (randomized with the player's random) --------------

    /** Candle pile positions (x, z) on the room floor. */
    private static final int[][] CANDLE_SPOTS = {
            {0, 0}, {6, 0}, {0, 4}, {6, 5}, {1, 9}, {5, 12},
    };

    private static void buildRoom(ServerLevel level, BlockPos o, RandomSource r) {
        // clear the interior and build the one-block shell around it
        for (int x = -1; x <= WIDTH; x++) {
            for (int y = 0; y <= HEIGHT + 1; y++) {
                for (int z = -1; z <= LENGTH; z++) {
                    // The loops run one past the interior on every side, so this one pass both
                    // clears the air and lays the shell: 9 by 7 by 23 blocks. Flag 2 sends each
                    // change to clients without neighbour updates.
                    boolean shell = x == -1 || x == WIDTH || y == 0 || y == HEIGHT + 1
                            || z == -1 || z == LENGTH;
                    BlockState state;
                    if (!shell) {
                        state = Blocks.f_50016_.m_49966_();
                    } else if (y == 0) {
                        // On the floor, one block in six is the alternate stone.
                        state = r.m_188503_(6) == 0 ? Blocks.f_50741_.m_49966_()
                                : Blocks.f_50745_.m_49966_();
                    } else if (y == HEIGHT + 1) {
                        state = Blocks.f_50745_.m_49966_();
                    } else { // walls: a random mix of three stones
                        // The walls are split 4 in 8, 2 in 8 and 2 in 8.
                        int n = r.m_188503_(8);
                        state = n < 4 ? Blocks.f_50735_.m_49966_()
                                : n < 6 ? Blocks.f_50736_.m_49966_()
                                : Blocks.f_50730_.m_49966_();
                    }
                    level.m_7731_(o.m_7918_(x, y, z), state, 2);
                }
            }
        }

        BlockState candles = ModBlocks.CANDLE_PILE.get().m_49966_();
        BlockState puddle = ModBlocks.BLOOD_PUDDLE.get().m_49966_();
        BlockState drip = ModBlocks.TALLOW_DRIP.get().m_49966_();

        // candle piles: the room's light; the beats snuff them
        for (int[] c : CANDLE_SPOTS) {
            // Candles go down before any decoration, and place() only fills air, so a puddle or
            // drip can never land on a candle spot.
            level.m_7731_(o.m_7918_(c[0], 1, c[1]), candles, 2);
        }
        // blood trail down the middle of the room
        for (int z = 4; z < LENGTH - 1; z++) {
            if (r.m_188503_(3) != 0) {
                place(level, o.m_7918_(2 + r.m_188503_(3), 1, z), puddle);
            }
        }
        // a pool near the far end
        for (int i = 0; i < 6; i++) {
            place(level, o.m_7918_(1 + r.m_188503_(5), 1, 15 + r.m_188503_(5)), puddle);
        }
        // scattered tallow drips
        for (int i = 0; i < 5; i++) {
            place(level, o.m_7918_(r.m_188503_(WIDTH), 1, r.m_188503_(LENGTH)), drip);
        }
        // blood smears on the side walls
        for (int i = 0; i < 9; i++) {
            // Each smear sits in the interior cell against a side wall, at z 1..19 and y 1..3,
            // facing into the room.
            int z = 1 + r.m_188503_(LENGTH - 2);
            int y = 1 + r.m_188503_(3);
            boolean west = r.m_188499_();
            placeWall(level, o.m_7918_(west ? 0 : WIDTH - 1, y, z),
                    west ? Direction.EAST : Direction.WEST,
                    ModBlocks.BLOOD_SMEAR.get().m_49966_());
        }
        // two wax notes on the side walls
        placeWall(level, o.m_7918_(0, 2, 7), Direction.EAST,
                ModBlocks.WAX_NOTE.get().m_49966_());
        placeWall(level, o.m_7918_(WIDTH - 1, 2, 11), Direction.WEST,
                ModBlocks.WAX_NOTE.get().m_49966_());
        // and a smear on the far wall
        placeWall(level, o.m_7918_(3, 3, LENGTH - 1), Direction.NORTH,
                ModBlocks.BLOOD_SMEAR.get().m_49966_());

        // chains hanging from the ceiling
        int[][] chains = {{1, 3}, {5, 7}, {2, 13}, {4, 16}};
        for (int[] c : chains) {
            int len = 1 + r.m_188503_(2);
            for (int i = 0; i < len; i++) {
                level.m_7731_(o.m_7918_(c[0], HEIGHT - i, c[1]), Blocks.f_50184_.m_49966_(), 2);
            }
        }
        // webs in the upper corners
        int[][] webs = {{0, 0}, {WIDTH - 1, 0}, {0, LENGTH - 1}, {WIDTH - 1, LENGTH - 1}};
        for (int[] w : webs) {
            level.m_7731_(o.m_7918_(w[0], HEIGHT, w[1]), Blocks.f_50033_.m_49966_(), 2);
        }
    }

    private static void place(ServerLevel level, BlockPos pos, BlockState state) {
        // Occupied cells and spots the block can't survive on are skipped; that decoration is
        // simply left out.
        if (level.m_8055_(pos).m_60795_() && state.m_60710_(level, pos)) {
            level.m_7731_(pos, state, 2);
        }
    }

    private static void placeWall(ServerLevel level, BlockPos pos, Direction facing, BlockState state) {
        BlockState s = state.m_61124_(WallDecalBlock.FACING, facing);
        if (level.m_8055_(pos).m_60795_() && s.m_60710_(level, pos)) {
            level.m_7731_(pos, s, 2);
        }
    }

    /** Snuff the candle pile farthest down the room, with a snuff sound. */
    private static void snuffOneCandle(ServerLevel level, BlockPos o) {
        Block pile = ModBlocks.CANDLE_PILE.get();
        // The scan runs from the far end back, so the lights go out toward the player. With no
        // pile left, it does nothing.
        for (int z = LENGTH - 1; z >= 0; z--) {
            for (int x = 0; x < WIDTH; x++) {
                BlockPos p = o.m_7918_(x, 1, z);
                if (level.m_8055_(p).m_60713_(pile)) {
                    level.m_7731_(p, ModBlocks.TALLOW_DRIP.get().m_49966_(), 3);
                    level.m_5594_(null, p, ModSounds.SNUFF.get(), SoundSource.BLOCKS, 1f, 0.8f);
                    return;
                }
            }
        }
    }

    /** Total dark: every candle pile becomes a tallow drip. */
    private static void snuffAllCandles(ServerLevel level, BlockPos o) {
        Block pile = ModBlocks.CANDLE_PILE.get();
        // This scans the whole floor, not only CANDLE_SPOTS, and plays no sound. Flag 3 also
        // updates neighbours, unlike the build.
        for (int z = 0; z < LENGTH; z++) {
            for (int x = 0; x < WIDTH; x++) {
                BlockPos p = o.m_7918_(x, 1, z);
                if (level.m_8055_(p).m_60713_(pile)) {
                    level.m_7731_(p, ModBlocks.TALLOW_DRIP.get().m_49966_(), 3);
                }
            }
        }
    }

}
