// Stand-in for Minecraft 1.20.1: ServerLevel.
package net.minecraft.server.level;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A level on the server: it belongs to a MinecraftServer, has a seed and a spawn point, and ticks. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    /**
     * Fixed here; the game takes the spawn from the level's saved data.
     */
    private final BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    /** The new level registers itself with the server. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registries, long seed) {
        super(dimension, false, registries, seed);
        this.server = server;
        this.seed = seed;
        server.addLevel(this);
    }

    public long m_7328_() {
        return seed;
    }

    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    /** One tick: time advances and every entity (players included) that is still here ticks. */
    public void tick() {
        advanceTime();
        for (Entity entity : new ArrayList<>(entityList())) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.m_8119_();
            }
        }
    }

    /** Sends the sound to every player in range (16 blocks, more when loud) but {@code except}. */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (Entity e : entityList()) {
            if (e instanceof ServerPlayer p && p != except
                    && distanceSq(p, x, y, z) <= range * range) {
                p.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(sound), source, x, y, z,
                        volume, pitch, f_46441_.m_188505_()));
            }
        }
    }

    /** Sends the particles to the players within 32 blocks; returns how many players they were sent to. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (Entity e : entityList()) {
            // Only counts the players; nothing is sent, unlike the game, which sends each one a
            // particle packet.
            if (e instanceof ServerPlayer && distanceSq(e, x, y, z) <= 32.0 * 32.0) {
                sent++;
            }
        }
        return sent;
    }

    private static double distanceSq(Entity e, double x, double y, double z) {
        double dx = e.m_20185_() - x;
        double dy = e.m_20186_() - y;
        double dz = e.m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
