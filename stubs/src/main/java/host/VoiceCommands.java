// Stand-in host: console commands for voice chat and other players (/speak, /wait, /voice, /join, /leave, /as).
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.maxhenkel.voicechat.plugins.Opus;
import de.maxhenkel.voicechat.plugins.VoiceServer;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

final class VoiceCommands {
    private VoiceCommands() {}

    /** Speech levels in dBFS (RMS): talking, whispering, shouting. */
    static final double TALK_DB = -26, WHISPER_DB = -34, LOUD_DB = -10;

    static void register(Host host) {
        var ms = Commands.m_82129_("ms", IntegerArgumentType.integer(20, 60_000));
        host.dispatcher.register(Commands.m_82127_("speak").then(ms
                .executes(ctx -> speak(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "ms"), TALK_DB, false))
                .then(Commands.m_82127_("whisper").executes(ctx ->
                        speak(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "ms"), WHISPER_DB, true)))
                .then(Commands.m_82127_("loud").executes(ctx ->
                        speak(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "ms"), LOUD_DB, false)))));
        // Real time passes (voice chat counts pauses in real time); the game does not tick.
        host.dispatcher.register(Commands.m_82127_("wait").then(Commands.m_82129_("ms", IntegerArgumentType.integer(1, 60_000))
                .executes(ctx -> {
                    try {
                        Thread.sleep(IntegerArgumentType.getInteger(ctx, "ms"));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 1;
                })));
        host.dispatcher.register(Commands.m_82127_("voice")
                .then(Commands.m_82127_("on").executes(ctx -> voice(ctx.getSource().m_81375_(), true)))
                .then(Commands.m_82127_("off").executes(ctx -> voice(ctx.getSource().m_81375_(), false))));
        host.dispatcher.register(Commands.m_82127_("join").then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> join(host, StringArgumentType.getString(ctx, "name")))));
        host.dispatcher.register(Commands.m_82127_("leave").then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> leave(host, StringArgumentType.getString(ctx, "name")))));
        host.dispatcher.register(Commands.m_82127_("as").then(Commands.m_82129_("name", StringArgumentType.word())
                .then(Commands.m_82129_("command", StringArgumentType.greedyString()).executes(ctx -> {
                    ServerPlayer p = online(host, StringArgumentType.getString(ctx, "name"));
                    String line = StringArgumentType.getString(ctx, "command");
                    return host.dispatcher.execute(line.startsWith("/") ? line.substring(1) : line,
                            new CommandSourceStack(p, 4));
                }))));
    }

    /**
     * The player talks for {@code ms}: their client makes a 20 ms frame of their voice at the level,
     * Opus-encodes it and sends it as a microphone packet, one every 20 ms, to the voice chat's thread,
     * which receives each before the next is sent.
     */
    private static int speak(ServerPlayer player, int ms, double db, boolean whisper) {
        VoiceServer voice = VoiceServer.get();
        Opus.Encoder encoder = voice.createEncoder();
        int frames = Math.max(1, ms / 20);
        // The player's own voice: a fundamental of 100 to 219 Hz by name, five harmonics, a slow vibrato.
        double f0 = 100 + Math.floorMod(player.m_36316_().getName().hashCode(), 120);
        double amp = 32768 * Math.pow(10, db / 20) / Math.sqrt((1 + 1 / 4.0 + 1 / 9.0 + 1 / 16.0 + 1 / 25.0) / 2);
        double phase = 0;
        long start = System.nanoTime();
        try {
            for (int f = 0; f < frames; f++) {
                short[] pcm = new short[VoiceServer.FRAME];
                for (int i = 0; i < pcm.length; i++) {
                    double t = (f * VoiceServer.FRAME + i) / 48000.0;
                    phase += 2 * Math.PI * f0 * (1 + 0.03 * Math.sin(2 * Math.PI * 5 * t)) / 48000.0;
                    double v = 0;
                    for (int k = 1; k <= 5; k++) v += Math.sin(k * phase) / k;
                    pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(amp * v)));
                }
                byte[] opus = encoder.encode(pcm);
                long wait = start + f * 20_000_000L - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                // Each send is waited on here before the next frame is made, so the voice thread
                // handles the packets strictly one by one, while the real client sends its
                // microphone packets over the network without waiting for them.
                voice.send(player, opus, whisper).get();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
        return frames;
    }

    /** The player turns their voice chat on or off, as with the voice chat's button in the game. */
    private static int voice(ServerPlayer player, boolean on) {
        VoiceServer.get().setDisabled(player, !on);
        return 1;
    }

    /** A second player joins beside Dev, facing the same way. */
    private static int join(Host host, String name) throws CommandSyntaxException {
        for (ServerPlayer p : host.server.m_6846_().players()) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) {
                throw new CommandSyntaxException(name + " is already in the game");
            }
        }
        ServerPlayer p = new ServerPlayer(host.server, host.dev.m_284548_(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // A joined player appears one block east of Dev with Dev's yaw here, not around the world
        // spawn as a player logging in to Minecraft would.
        p.m_7678_(host.dev.m_20185_() + 1, host.dev.m_20186_(), host.dev.m_20189_(), host.dev.m_146908_(), 0);
        host.server.m_6846_().players().add(p);
        host.dev.m_284548_().m_7967_(p);
        // Only Dev is told of the join here, whereas Minecraft sends the joined message to every
        // player online.
        host.dev.m_213846_(Component.m_237113_(name + " joined the game"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return 1;
    }

    /** A joined player leaves the game. */
    private static int leave(Host host, String name) throws CommandSyntaxException {
        ServerPlayer p = online(host, name);
        if (p == host.dev) throw new CommandSyntaxException("Dev is the console's player and stays");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        host.server.m_6846_().players().remove(p);
        p.m_9236_().entityList().remove(p);
        // As with joining, only Dev gets the left message here, while Minecraft tells every
        // player.
        host.dev.m_213846_(Component.m_237113_(name + " left the game"));
        return 1;
    }

    private static ServerPlayer online(Host host, String name) throws CommandSyntaxException {
        for (ServerPlayer p : host.server.m_6846_().players()) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        }
        throw new CommandSyntaxException("No player named " + name);
    }
}
