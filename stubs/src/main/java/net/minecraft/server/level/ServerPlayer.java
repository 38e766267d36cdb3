// Stand-in for Minecraft 1.20.1: ServerPlayer.
package net.minecraft.server.level;

import java.util.List;

import com.mojang.authlib.GameProfile;

import host.Out;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A player on the server: its connection, advancements and respawn point; its lines reach the console. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;             // server
    public ServerGamePacketListenerImpl f_8906_;      // connection
    private PlayerAdvancements advancements = new PlayerAdvancements(this);
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** The console's player is the first on the server; every other player is named in its lines. */
    @Override
    protected boolean isConsolePlayer() {
        List<ServerPlayer> players = f_8924_.m_6846_().players();
        return players.isEmpty() || players.get(0) == this;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    /** The bed or anchor the player respawns at, or null for the world spawn. */
    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos) {
        respawnDimension = dimension;
        respawnPosition = pos;
    }

    /** After respawn: the new player keeps the old one's advancements, respawn point and game mode. */
    public void restoreFrom(ServerPlayer old) {
        // The game's version also takes a keep-everything flag and copies inventory and
        // experience; this stub copies neither.
        advancements = old.advancements;
        advancements.setPlayer(this);
        setRespawnPosition(old.respawnDimension, old.respawnPosition);
        setGameMode(old.gameMode());
    }

    @Override
    public void m_213846_(Component message) {
        tell("[chat]", message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        tell(actionBar ? "[actionbar]" : "[chat]", message.getString());
    }

    @Override
    public boolean m_7292_(MobEffectInstance effect) {
        boolean added = super.m_7292_(effect);
        if (added) {
            tell("[effect]", effect.getEffect() + " " + effect.getAmplifier() + " " + effect.getDuration());
        }
        return added;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        Out.println("[death] " + source.m_6157_(this).getString());
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        m_8999_(m_284548_(), x, y, z, m_146908_(), m_146909_());
    }

    /** Moves the player, into another level when {@code level} is not the current one. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        Level from = m_9236_();
        if (level != from) {
            m_9236_().entityList().remove(this);
            setLevel(level);
            level.entityList().add(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        m_5616_(yRot);
        Out.println("[teleport] " + describe() + " " + level.m_46472_().m_135782_() + " " + Level.coords(new Vec3(x, y, z)));
        if (level != from) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
    }
}
