// Stand-in host: the world console commands (/weather, /tp, /setblock, /fill, /give, /gamemode, /kill, /select, /swap, /sneak, /sprint, /use, /sleep).
package host;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;

/** The world commands of HOST.md "The console", run as the player who typed them. */
final class WorldCommands {
    /** How far the crosshair reaches, in blocks. */
    static final double REACH = 5.0;

    private WorldCommands() {}

    static void register(Host host) {
        var d = host.dispatcher;
        // Only clear and rain are offered here, with no duration, while vanilla /weather also
        // takes thunder and an optional duration in ticks.
        d.register(lit("weather")
                .then(lit("clear").executes(ctx -> weather(host, ctx, false)))
                .then(lit("rain").executes(ctx -> weather(host, ctx, true))));
        // Coordinates are plain numbers here; vanilla /tp also takes relative ~ and local ^
        // coordinates and entity targets.
        d.register(lit("tp").then(arg("x", DoubleArgumentType.doubleArg()).then(arg("y", DoubleArgumentType.doubleArg())
                .then(arg("z", DoubleArgumentType.doubleArg()).executes(ctx -> tp(ctx, false))
                        .then(arg("yaw", DoubleArgumentType.doubleArg()).executes(ctx -> tp(ctx, false))
                                .then(arg("pitch", DoubleArgumentType.doubleArg(-90, 90)).executes(ctx -> tp(ctx, true))))))));
        // Here setblock takes no destroy, keep or replace mode and no block data, all of which
        // vanilla /setblock accepts.
        d.register(lit("setblock").then(xyz("", arg("block", StringArgumentType.word()).executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            BlockPos pos = pos(ctx, "");
            BlockState state = parseBlock(StringArgumentType.getString(ctx, "block"));
            if (!p.m_284548_().m_7731_(pos, state, 3)) {
                throw new CommandSyntaxException("Could not set the block");
            }
            ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at "
                    + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), false);
            return 1;
        }))));
        d.register(lit("fill").then(xyz("1", xyz("2", arg("block", StringArgumentType.word()).executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            BlockPos a = pos(ctx, "1"), b = pos(ctx, "2");
            BlockState state = parseBlock(StringArgumentType.getString(ctx, "block"));
            long volume = (long) (Math.abs(a.m_123341_() - b.m_123341_()) + 1) * (Math.abs(a.m_123342_() - b.m_123342_()) + 1)
                    * (Math.abs(a.m_123343_() - b.m_123343_()) + 1);
            if (volume > 32768) {
                throw new CommandSyntaxException("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
            }
            int changed = 0;
            for (BlockPos pos : BlockPos.m_121940_(a, b)) {
                if (p.m_284548_().m_7731_(pos.m_7949_(), state, 3)) changed++;
            }
            int n = changed;
            // A fill that changes no block still reports success here with 0, whereas vanilla
            // /fill fails with an error when no blocks were filled; vanilla's hollow, outline,
            // keep, destroy and replace modes are not offered either.
            ctx.getSource().m_288197_(() -> Component.m_237113_("Successfully filled " + n + " block(s)"), false);
            return n;
        })))));
        // /give names no target here and gives to the player who typed it, while vanilla requires
        // a target; the count cap is a flat 6400 here, but vanilla caps it at 100 stacks of the
        // item, so 1600 for an item that stacks to 16.
        d.register(lit("give").then(arg("item", StringArgumentType.word()).executes(ctx -> give(ctx, 1))
                .then(arg("count", IntegerArgumentType.integer(1, 6400))
                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count"))))));
        LiteralArgumentBuilder<CommandSourceStack> gamemode = lit("gamemode");
        // Adventure mode is not offered here, unlike vanilla /gamemode, which also takes adventure
        // and a target player.
        for (String mode : new String[] {"survival", "creative", "spectator"}) {
            gamemode.then(lit(mode).executes(ctx -> {
                ctx.getSource().m_81375_().setGameMode(mode);
                String name = Character.toUpperCase(mode.charAt(0)) + mode.substring(1);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Set own game mode to " + name + " Mode"), false);
                return 1;
            }));
        }
        d.register(gamemode);
        d.register(lit("kill").executes(ctx -> {
            kill(host, ctx.getSource().m_81375_());
            return 1;
        }));
        d.register(lit("select").then(arg("slot", IntegerArgumentType.integer(0, 8)).executes(ctx -> {
            ctx.getSource().m_81375_().m_150109_().selected = IntegerArgumentType.getInteger(ctx, "slot");
            return 1;
        })));
        d.register(lit("swap").executes(ctx -> { // the F key: the held item and the off-hand's change places
            var inv = ctx.getSource().m_81375_().m_150109_();
            ItemStack off = inv.offhand.get(0);
            inv.offhand.set(0, inv.getSelected());
            inv.items.set(inv.selected, off);
            return 1;
        }));
        d.register(lit("sneak").then(lit("on").executes(ctx -> sneak(ctx, true))).then(lit("off").executes(ctx -> sneak(ctx, false))));
        d.register(lit("sprint").then(lit("on").executes(ctx -> sprint(ctx, true))).then(lit("off").executes(ctx -> sprint(ctx, false))));
        d.register(lit("use").executes(ctx -> use(ctx.getSource().m_81375_())));
        d.register(lit("sleep").executes(ctx -> sleep(host, ctx.getSource().m_81375_())));
    }

    // --- argument helpers ---

    private static LiteralArgumentBuilder<CommandSourceStack> lit(String name) {
        return Commands.m_82127_(name);
    }

    private static <T> RequiredArgumentBuilder<CommandSourceStack, T> arg(String name,
            com.mojang.brigadier.arguments.ArgumentType<T> type) {
        return Commands.m_82129_(name, type);
    }

    /** x<s> y<s> z<s> integer block coordinates, followed by {@code then}. */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> xyz(String s,
            com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> then) {
        IntegerArgumentType c = IntegerArgumentType.integer(-30_000_000, 30_000_000);
        return arg("x" + s, c).then(arg("y" + s, c).then(arg("z" + s, c).then(then)));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> ctx, String s) {
        return new BlockPos(IntegerArgumentType.getInteger(ctx, "x" + s), IntegerArgumentType.getInteger(ctx, "y" + s),
                IntegerArgumentType.getInteger(ctx, "z" + s));
    }

    /** "id" or "id[name=value,...]": the block's default state with those properties set. */
    static BlockState parseBlock(String text) throws CommandSyntaxException {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        Block block = Blocks.byId(id);
        if (block == null) {
            throw new CommandSyntaxException("Unknown block type '" + id + "'");
        }
        BlockState state = block.m_49966_();
        if (open >= 0) {
            if (!text.endsWith("]")) {
                throw new CommandSyntaxException("Expected closing ] for block state properties");
            }
            String props = text.substring(open + 1, text.length() - 1);
            for (String prop : props.isEmpty() ? new String[0] : props.split(",")) {
                String[] kv = prop.split("=", 2);
                BlockState next = kv.length == 2 ? state.with(kv[0].trim(), kv[1].trim()) : null;
                if (next == null) {
                    throw new CommandSyntaxException("Block " + id + " does not accept '" + prop + "'");
                }
                state = next;
            }
        }
        return state;
    }

    // --- simple commands ---

    private static int weather(Host host, CommandContext<CommandSourceStack> ctx, boolean rain) {
        for (ServerLevel level : host.server.levels()) {
            level.setRaining(rain);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set the weather to " + (rain ? "rain" : "clear")), false);
        return 1;
    }

    private static int tp(CommandContext<CommandSourceStack> ctx, boolean pitch) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        float yaw = p.m_146908_();
        try {
            yaw = (float) DoubleArgumentType.getDouble(ctx, "yaw");
        } catch (IllegalArgumentException none) {
            // no yaw given: keep it
        }
        float xRot = pitch ? (float) DoubleArgumentType.getDouble(ctx, "pitch") : p.m_146909_();
        p.m_8999_(p.m_284548_(), DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"),
                DoubleArgumentType.getDouble(ctx, "z"), yaw, xRot);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        String id = StringArgumentType.getString(ctx, "item");
        Item item = Items.byId(id);
        if (item == null) {
            throw new CommandSyntaxException("Unknown item '" + id + "'");
        }
        int left = count;
        while (left > 0) {
            int n = Math.min(left, item.maxStackSize());
            left -= n;
            ItemStack stack = new ItemStack(item, n);
            if (!p.m_150109_().m_36054_(stack)) {
                p.m_36176_(stack, false); // a full inventory: the rest falls at the feet
            }
        }
        return count;
    }

    private static int sneak(CommandContext<CommandSourceStack> ctx, boolean on) throws CommandSyntaxException {
        ctx.getSource().m_81375_().setShiftKeyDown(on);
        return 1;
    }

    private static int sprint(CommandContext<CommandSourceStack> ctx, boolean on) throws CommandSyntaxException {
        ctx.getSource().m_81375_().setSprinting(on);
        return 1;
    }

    // --- death and respawn ---

    /** The player dies (its items fall where it stood), then respawns as a new player at its bed or the world spawn. */
    static void kill(Host host, ServerPlayer old) {
        if (!old.m_21224_()) {
            old.setHealth(0);
            old.m_6667_(old.m_9236_().damageSources().generic());
        }
        // The items drop here whatever the keepInventory game rule says, which Minecraft checks
        // before dropping a dead player's items.
        for (int i = 0; i < old.m_150109_().m_6643_(); i++) {
            ItemStack stack = old.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                ItemEntity item = new ItemEntity(old.m_9236_(), old.m_20185_(), old.m_20188_() - 0.3, old.m_20189_(), stack.copy());
                item.m_32010_(40);
                old.m_9236_().m_7967_(item);
                stack.setCount(0);
            }
        }
        // The player respawns at once here, with no respawn screen to wait on as in Minecraft.
        respawn(host, old);
    }

    /** Respawn: a new player, the old one's haunting carried over by the Clone event, at its bed or the world spawn. */
    static ServerPlayer respawn(Host host, ServerPlayer old) {
        ServerLevel level = host.server.m_129880_(old.m_8963_());
        BlockPos bed = old.m_8961_();
        Vec3 at = null;
        boolean lost = false;
        if (bed != null && level != null && isBed(level.m_8055_(bed))) {
            at = standUpSpot(level, bed);
        } else if (bed != null) {
            lost = true;
            old.m_213846_(Component.m_237113_("You have no home bed or charged respawn anchor, or it was obstructed"));
        }
        if (at == null) {
            level = host.server.m_129783_();
            BlockPos spawn = level.m_220360_();
            // The respawn lands on the exact spawn block here, whereas Minecraft places a survival
            // player at a random free spot within the spawn radius around the world spawn.
            at = new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        }
        ServerPlayer fresh = new ServerPlayer(host.server, level, old.m_36316_());
        fresh.restoreFrom(old);
        if (lost) {
            fresh.setRespawnPosition(host.server.m_129783_().m_46472_(), null);
        }
        fresh.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        old.m_146870_();
        var players = host.server.m_6846_().players();
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, fresh); else players.add(fresh);
        if (host.dev == old) {
            host.dev = fresh;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        level.m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    static boolean isBed(BlockState state) {
        // A block counts as a bed here when its id path ends in _bed, while Minecraft checks for a
        // bed block, so a bed with another id is missed here.
        return state.m_60734_().id() != null && state.m_60734_().id().getPath().endsWith("_bed");
    }

    /** A free cell with a floor beside the bed, else on top of it. */
    private static Vec3 standUpSpot(ServerLevel level, BlockPos bed) {
        // Only the four cells beside this one bed block are tried here; Minecraft's stand-up
        // search also covers cells around the bed's other half and at other heights.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos side = bed.m_121945_(dir);
            if (level.m_8055_(side).m_60812_(level, side).m_83281_()
                    && level.m_8055_(side.m_7494_()).m_60812_(level, side.m_7494_()).m_83281_()
                    && level.m_8055_(side.m_7495_()).m_60783_(level, side.m_7495_(), Direction.UP)) {
                return new Vec3(side.m_123341_() + 0.5, side.m_123342_(), side.m_123343_() + 0.5);
            }
        }
        return new Vec3(bed.m_123341_() + 0.5, bed.m_123342_() + 0.5625, bed.m_123343_() + 0.5);
    }

    // --- sleep ---

    /**
     * Sleeps in the bed the player stands at: the bed becomes the respawn point; at night (with no monster near)
     * the player sleeps 100 ticks, the night is skipped to the morning and the player wakes.
     */
    static int sleep(Host host, ServerPlayer p) throws CommandSyntaxException {
        ServerLevel level = p.m_284548_();
        BlockPos feet = p.m_20183_();
        BlockPos bed = null;
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-1, -1, -1), feet.m_7918_(1, 0, 1))) {
            if (isBed(level.m_8055_(pos)) && (bed == null || pos.m_123331_(feet) < bed.m_123331_(feet))) {
                bed = pos.m_7949_();
            }
        }
        if (bed == null) {
            throw new CommandSyntaxException("There is no bed here");
        }
        if (!bed.equals(p.m_8961_()) || p.m_8963_() != level.m_46472_()) {
            p.setRespawnPosition(level.m_46472_(), bed);
            p.m_213846_(Component.m_237113_("Respawn point set"));
        }
        if (level.m_46461_()) {
            p.m_5661_(Component.m_237113_("You can sleep only at night"), true);
            return 0;
        }
        AABB near = new AABB(bed.m_123341_() - 8, bed.m_123342_() - 5, bed.m_123343_() - 8,
                bed.m_123341_() + 9, bed.m_123342_() + 6, bed.m_123343_() + 9);
        if (!p.m_7500_() && !level.m_6443_(Monster.class, near, m -> m.m_6935_(p)).isEmpty()) {
            p.m_5661_(Component.m_237113_("You may not rest now; there are monsters nearby"), true);
            return 0;
        }
        p.startSleeping(bed);
        for (int i = 0; i < 100 && p.m_5803_(); i++) {
            host.tick();
        }
        if (!p.m_5803_()) {
            return 0; // woken before the morning
        }
        // The night is skipped here once this one player has slept 100 ticks, whatever other
        // players do, whereas Minecraft waits until the share of players set by
        // playersSleepingPercentage, all of them by default, has slept that long.
        for (ServerLevel l : host.server.levels()) {
            long t = l.m_46468_() + 24000L;
            l.setDayTime(t - t % 24000L);
            l.setRaining(false);
        }
        p.stopSleeping();
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(p));
        return 1;
    }

    // --- use ---

    /** Right-click with the held item: the entity or block in the crosshair within reach, else the air (the client's use, then the server's, unless the item cools down). */
    static int use(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20252_(1.0F);
        // One reach of 5 blocks serves both blocks and entities here, while Forge's survival reach
        // is 4.5 blocks for blocks and 3 for entities.
        double[] dist = {REACH};
        BlockHitResult block = pickBlock(level, eye, look, dist);
        Entity target = null;
        double best = dist[0];
        for (Entity e : level.getEntities(p, new AABB(eye.f_82479_, eye.f_82480_, eye.f_82481_,
                eye.f_82479_ + look.f_82479_ * REACH, eye.f_82480_ + look.f_82480_ * REACH,
                eye.f_82481_ + look.f_82481_ * REACH).m_82400_(1.0), e -> e.m_6087_() && !e.m_5833_())) {
            double t = rayBox(eye, look, e.m_20191_());
            if (t >= 0 && t <= best) {
                best = t;
                target = e;
            }
        }
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (target != null) {
            InteractionResult r = target.interact(p, hand);
            if (r == InteractionResult.SUCCESS || r == InteractionResult.CONSUME) return 1;
        } else if (block != null) {
            InteractionResult r = useOnBlock(p, level, block);
            if (r != InteractionResult.PASS) return r == InteractionResult.FAIL ? 0 : 1;
        }
        ClientUse.use(p);
        ItemStack held = p.m_21120_(hand);
        if (held.m_41619_() || p.m_36335_().isOnCooldown(held.item())) return 0;
        InteractionResultHolder<ItemStack> result = held.item().m_7203_(level, p, hand);
        if (result.object() != held) {
            p.m_150109_().items.set(p.m_150109_().selected, result.object());
        }
        return result.result() == InteractionResult.PASS || result.result() == InteractionResult.FAIL ? 0 : 1;
    }

    /** The right-click-block event, then the block's own use (unless sneaking with an item), then placing a held block. */
    private static InteractionResult useOnBlock(ServerPlayer p, ServerLevel level, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, pos))) {
            return InteractionResult.FAIL;
        }
        ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
        BlockState state = level.m_8055_(pos);
        // Only the main hand is checked to skip the block's use while sneaking here; Minecraft
        // skips it when sneaking with an item in either hand.
        if (!(p.isShiftKeyDown() && !held.m_41619_())) {
            InteractionResult r = state.m_60734_().m_6227_(state, level, pos, p, InteractionHand.MAIN_HAND, hit);
            if (r == InteractionResult.SUCCESS || r == InteractionResult.CONSUME) return r;
        }
        if (held.item() instanceof ForgeSpawnEggItem egg) {
            return egg.useOn(BlockPlaceContext.clicked(p, held, pos, hit.m_82434_()));
        }
        // Only spawn eggs and block items act on a clicked block here, whereas Minecraft calls
        // useOn of every held item, so tools such as hoes or flint and steel act on blocks there.
        if (!(held.item() instanceof BlockItem item)) {
            return InteractionResult.PASS;
        }
        return item.m_40576_(BlockPlaceContext.clicked(p, held, pos, hit.m_82434_()));
    }

    /** The nearest block whose outline the ray from the eye meets within reach, with the face it enters (its distance in dist[0]). */
    static BlockHitResult pickBlock(ServerLevel level, Vec3 eye, Vec3 look, double[] dist) {
        BlockHitResult best = null;
        double bestT = REACH;
        java.util.Set<Long> seen = new java.util.HashSet<>();
        // Cells are found here by sampling the ray every 0.05 blocks, whereas Minecraft's clip
        // steps through each cell the ray crosses.
        for (double s = 0; s <= REACH + 0.05; s += 0.05) {
            BlockPos pos = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(s)));
            if (!seen.add(pos.m_121878_())) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            // Each block's outline counts as one bounding box here, while Minecraft tests the ray
            // against each box of the outline shape, so the empty corner of a stair is hit here
            // but not there.
            AABB shape = state.m_60734_().m_5940_(state, level, pos, null).box();
            if (shape == null) continue;
            AABB box = new AABB(pos.m_123341_() + shape.f_82288_, pos.m_123342_() + shape.f_82289_, pos.m_123343_() + shape.f_82290_,
                    pos.m_123341_() + shape.f_82291_, pos.m_123342_() + shape.f_82292_, pos.m_123343_() + shape.f_82293_);
            double t = rayBox(eye, look, box);
            if (t >= 0 && t <= bestT) {
                bestT = t;
                best = new BlockHitResult(eye.m_82549_(look.m_82490_(t)), entryFace(eye, look, box, t), pos, false);
            }
        }
        dist[0] = bestT;
        return best;
    }

    /** Distance along the (unit) ray to where it enters the box, 0 when it starts inside, -1 when it misses. */
    static double rayBox(Vec3 o, Vec3 d, AABB b) {
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        double[] os = {o.f_82479_, o.f_82480_, o.f_82481_}, ds = {d.f_82479_, d.f_82480_, d.f_82481_};
        double tMin = 0, tMax = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(ds[i]) < 1e-9) {
                if (os[i] < lo[i] || os[i] > hi[i]) return -1;
                continue;
            }
            double t1 = (lo[i] - os[i]) / ds[i], t2 = (hi[i] - os[i]) / ds[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
        }
        return tMin <= tMax ? tMin : -1;
    }

    /** The face of the box the ray crosses at t: the axis whose slab it entered last, facing back along the ray. */
    private static Direction entryFace(Vec3 o, Vec3 d, AABB b, double t) {
        Vec3 p = o.m_82549_(d.m_82490_(t));
        double eps = 1e-6;
        if (Math.abs(p.f_82479_ - b.f_82288_) < eps && d.f_82479_ > 0) return Direction.WEST;
        if (Math.abs(p.f_82479_ - b.f_82291_) < eps && d.f_82479_ < 0) return Direction.EAST;
        if (Math.abs(p.f_82480_ - b.f_82289_) < eps && d.f_82480_ > 0) return Direction.DOWN;
        if (Math.abs(p.f_82480_ - b.f_82292_) < eps && d.f_82480_ < 0) return Direction.UP;
        if (Math.abs(p.f_82481_ - b.f_82290_) < eps && d.f_82481_ > 0) return Direction.NORTH;
        if (Math.abs(p.f_82481_ - b.f_82293_) < eps && d.f_82481_ < 0) return Direction.SOUTH;
        return Direction.UP;
    }
}
