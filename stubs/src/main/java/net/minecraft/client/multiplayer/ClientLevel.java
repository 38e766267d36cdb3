// Stand-in for Minecraft 1.20.1: ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import host.Out;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The client's view of its player's level: blocks, light and time read through from the server level the
 * player is in; the entities are the local player and those the server sends to that player.
 */
public class ClientLevel extends Level {
    private final Supplier<ServerPlayer> server;
    private LocalPlayer player;

    public ClientLevel(Supplier<ServerPlayer> server) {
        super(server.get().m_9236_().m_46472_(), true, server.get().m_9236_().m_9598_(), server.get().m_284548_().m_7328_());
        this.server = server;
    }

    public void setPlayer(LocalPlayer player) {
        this.player = player;
    }

    private Level source() {
        return this.server.get().m_9236_();
    }

    @Override
    public ResourceKey<Level> m_46472_() {
        return source().m_46472_();
    }

    @Override
    public long m_46467_() {
        return source().m_46467_();
    }

    @Override
    public long m_46468_() {
        return source().m_46468_();
    }

    @Override
    public boolean m_46461_() {
        return source().m_46461_();
    }

    @Override
    public boolean m_46758_(BlockPos pos) {
        return source().m_46758_(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return source().m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return source().m_7702_(pos);
    }

    @Override
    public boolean m_45527_(BlockPos pos) {
        return source().m_45527_(pos);
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return source().m_45517_(layer, pos);
    }

    @Override
    public int m_46803_(BlockPos pos) {
        return source().m_46803_(pos);
    }

    /** Each client tick, blocks at random spots around the player (more often the nearer) show their particles. */
    public void animateTick(BlockPos at) {
        for (int i = 0; i < 667; i++) {
            for (int r : new int[] {16, 32}) {
                RandomSource random = f_46441_;
                BlockPos pos = at.m_7918_(random.m_188503_(r) - random.m_188503_(r),
                        random.m_188503_(r) - random.m_188503_(r), random.m_188503_(r) - random.m_188503_(r));
                BlockState state = m_8055_(pos);
                state.m_60734_().m_214162_(state, this, pos, random);
            }
        }
    }

    /** A particle the client shows. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Only printed here; Minecraft hands the particle to its particle engine.
        Out.println("[particle] " + particle.id() + " @ " + Level.coords(new Vec3(x, y, z)));
    }

    /** The local player, then every entity of the server level that is sent to the player (not the player itself). */
    @Override
    public List<Entity> entityList() {
        ServerPlayer dev = this.server.get();
        List<Entity> seen = new ArrayList<>();
        if (this.player != null) {
            seen.add(this.player);
        }
        for (Entity e : source().entityList()) {
            if (e != dev && !e.m_213877_() && e.m_6459_(dev)) {
                seen.add(e);
            }
        }
        return seen;
    }
}
