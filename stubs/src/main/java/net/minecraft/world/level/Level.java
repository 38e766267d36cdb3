// Stand-in for Minecraft 1.20.1: Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import host.Out;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world: block states set over a flat default (stone up to y 62, grass_block at y 63, air above),
 * block entities, its entities, day and game time, weather and a random source.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;                                 // isClientSide
    public final RandomSource f_46441_; // random, seeded from the world's seed
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registries;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, Integer> lights = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private int maxY = 63;
    private long dayTime;
    private long gameTime;
    private boolean raining;
    private net.minecraft.world.damagesource.DamageSources damageSources;
    /** The flat ground from y -64 up when set (a data dimension's flat generator); else the default. */
    private List<BlockState> layers;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registries, long seed) {
        this.f_46441_ = RandomSource.create(seed);
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.registries = registries;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ResourceKey<Level> dimension() {
        return m_46472_();
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public RegistryAccess m_9598_() {
        return registries;
    }

    /** The damage sources of the built-in damage types, from this level's registries. */
    public net.minecraft.world.damagesource.DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new net.minecraft.world.damagesource.DamageSources(registries);
        }
        return damageSources;
    }

    /** Makes the default ground these layers, bottom (y -64) first; an empty list is a void. */
    public void setLayers(List<BlockState> layers) {
        this.layers = List.copyOf(layers);
        maxY = Math.max(maxY, -65 + layers.size());
    }

    // --- time and weather ---

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One game tick: the game time and (with the daylight cycle) the day time advance. */
    public void advanceTime() {
        gameTime++;
        // Day time advances even with the daylight cycle rule off, unlike Minecraft.
        dayTime++;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    /** How much the sky light is dimmed (0 at noon, 11 at night), from the time of day and the rain. */
    private int skyDarken() {
        double t = (dayTime % 24000L) / 24000.0 - 0.25;
        t -= Math.floor(t);
        double timeOfDay = (t * 2.0 + (0.5 - Math.cos(t * Math.PI) / 2.0)) / 3.0;
        double light = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(timeOfDay * Math.PI * 2.0)));
        light *= raining ? 1.0 - 5.0 / 16.0 : 1.0;
        return (int) ((1.0 - light) * 11.0);
    }

    public boolean m_46461_() {
        return skyDarken() < 4;
    }

    public boolean m_46758_(BlockPos pos) {
        // Biomes are ignored: Minecraft gives false where it snows or never rains.
        return raining && m_45527_(pos);
    }

    // --- blocks ---

    private BlockState flat(int y) {
        if (layers != null) {
            int i = y + 64;
            return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.f_50016_.m_49966_();
        }
        return (y <= 62 ? Blocks.STONE : y == 63 ? Blocks.GRASS_BLOCK : Blocks.f_50016_).m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : flat(pos.m_123342_());
    }

    public BlockState getBlockState(BlockPos pos) {
        return m_8055_(pos);
    }

    /** Water in a water block; no other fluids. */
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60713_(Blocks.WATER) ? FluidState.WATER : FluidState.EMPTY;
    }

    /** Sets a block state, replacing its block entity when the block changes; prints the change. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Here any height is set; Minecraft's setBlock returns false outside the build height.
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        long key = pos.m_121878_();
        blocks.put(key, state);
        maxY = Math.max(maxY, pos.m_123342_());
        if (state.lightEmission() > 0) {
            lights.put(key, state.lightEmission());
        } else {
            lights.remove(key);
        }
        if (old.m_60734_() != state.m_60734_() || !blockEntities.containsKey(key)) {
            BlockEntity entity = state.m_60734_().newBlockEntity(pos, state);
            if (entity != null) {
                blockEntities.put(key, entity);
            } else {
                blockEntities.remove(key);
            }
        }
        Out.println("[block] " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()
                + " " + old + " -> " + state);
        if ((flags & 16) == 0) {
            // No depth limit or flag-1 neighbour notices; Minecraft stops after 512 nested
            // updates.
            updateNeighbourShapes(pos, state, flags & ~33);
        }
        return true;
    }

    /** Each neighbour's state is updated for the change (e.g. a decal whose support went turns to air). */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction dir : Direction.values()) {
            BlockPos at = pos.m_121945_(dir);
            BlockState neighbour = m_8055_(at);
            BlockState updated = neighbour.m_60734_().m_7417_(neighbour, dir.m_122424_(), state, this, at, pos);
            if (updated != neighbour) {
                m_7731_(at, updated, flags);
            }
        }
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // Always air and isMoving ignored; Minecraft leaves the fluid's block and adds flag 64
        // when moving.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_121878_());
    }

    /** Tells clients a block changed; the stand-in's views read the level directly. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The world has no unloaded chunks: any position within the build height is loaded. */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320;
    }

    /** Nothing but air from this position up. */
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_(); y <= maxY; y++) {
            // Blocks one can walk through (air, torches, decals) leave the sky open.
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60734_().hasCollision()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sky light: 15 under open sky, else 0. Block light: the brightest source less the length of the
     * shortest way from it through blocks that do not occlude (light does not pass through rock).
     */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            // Minecraft also lights cells under overhangs from the side; here sky light is 15 or
            // 0.
            return m_45527_(pos) ? 15 : 0;
        }
        int bound = 0; // no way is shorter than the block distance
        for (Map.Entry<Long, Integer> light : lights.entrySet()) {
            BlockPos at = BlockPos.m_122022_(light.getKey());
            int distance = Math.abs(at.m_123341_() - pos.m_123341_()) + Math.abs(at.m_123342_() - pos.m_123342_())
                    + Math.abs(at.m_123343_() - pos.m_123343_());
            bound = Math.max(bound, light.getValue() - distance);
        }
        int best = 0;
        java.util.Set<Long> seen = new java.util.HashSet<>(List.of(pos.m_121878_()));
        List<BlockPos> layer0 = List.of(pos);
        for (int d = 0; d < 15 - best && best < bound && !layer0.isEmpty(); d++) {
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos cell : layer0) {
                Integer light = lights.get(cell.m_121878_());
                if (light != null) {
                    best = Math.max(best, light - d);
                }
                for (Direction dir : Direction.values()) {
                    BlockPos n = cell.m_121945_(dir);
                    if (seen.add(n.m_121878_()) && (!m_8055_(n).canOcclude() || lights.containsKey(n.m_121878_()))) {
                        next.add(n);
                    }
                }
            }
            layer0 = next;
        }
        return best;
    }

    public int m_46803_(BlockPos pos) {
        return Math.max(m_45517_(LightLayer.BLOCK, pos), m_45517_(LightLayer.SKY, pos) - skyDarken());
    }

    /** No block with a collision shape in any cell the box touches. */
    public boolean m_45772_(AABB box) {
        // Any non-empty shape in a touched cell counts; Minecraft tests shapes against the box and
        // counts entities like boats.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Traces from the context's start to its end in 1/20-block steps and hits the first block with a
     * collision shape (visual and collider shapes are the same here).
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 delta = context.to().m_82546_(from);
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 20.0));
        BlockPos previous = BlockPos.m_274446_(from);
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_(i / (double) steps));
            BlockPos pos = BlockPos.m_274446_(point);
            if (pos.m_121878_() == previous.m_121878_()) {
                continue;
            }
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                // The point is the first sample inside the block, not the face crossing Minecraft
                // reports.
                return new BlockHitResult(point, enteredFace(previous, pos), pos, false);
            }
            previous = pos;
        }
        // A miss always faces up here; Minecraft takes the face from the ray's direction.
        return BlockHitResult.m_82426_(context.to(), Direction.UP, BlockPos.m_274446_(context.to()));
    }

    public BlockHitResult clip(ClipContext context) {
        return m_45547_(context);
    }

    private static Direction enteredFace(BlockPos from, BlockPos to) {
        if (to.m_123341_() != from.m_123341_()) {
            return to.m_123341_() > from.m_123341_() ? Direction.WEST : Direction.EAST;
        }
        if (to.m_123342_() != from.m_123342_()) {
            return to.m_123342_() > from.m_123342_() ? Direction.DOWN : Direction.UP;
        }
        return to.m_123343_() > from.m_123343_() ? Direction.NORTH : Direction.SOUTH;
    }

    // --- entities ---

    /** The entities in this level, players included. */
    public List<Entity> entityList() {
        return entities;
    }

    /** Adds an entity to the level and prints its spawn. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        Out.println("[spawn] " + entity.getType() + " #" + entity.m_19879_() + " @ " + coords(entity.m_20182_()));
        return true;
    }

    /** "x y z" with two decimals at most. */
    public static String coords(Vec3 pos) {
        return num(pos.f_82479_) + " " + num(pos.f_82480_) + " " + num(pos.f_82481_);
    }

    private static String num(double v) {
        double r = Math.round(v * 100.0) / 100.0;
        return r == Math.rint(r) ? Long.toString((long) r) : Double.toString(r);
    }

    public Entity m_6815_(int id) {
        for (Entity e : entityList()) {
            if (e.m_19879_() == id) {
                return e;
            }
        }
        return null;
    }

    public Player m_46003_(UUID uuid) {
        for (Entity e : entityList()) {
            if (e instanceof Player p && e.m_20148_().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** The nearest non-spectator player within {@code distance} (any distance when negative). */
    public Player m_45930_(Entity entity, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity e : entityList()) {
            if (e instanceof Player p && !p.m_5833_() && p.m_20280_(entity) <= bestSq) {
                best = p;
                bestSq = p.m_20280_(entity);
            }
        }
        return best;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entityList()) {
            // Spectators are dropped here; Minecraft returns them unless the filter drops them.
            if (type.isInstance(e) && !e.m_5833_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    // --- sounds and particles (the server level sends them; a client level plays and shows them) ---

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
