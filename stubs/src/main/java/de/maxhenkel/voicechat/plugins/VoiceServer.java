// Stand-in for Simple Voice Chat 2.5 (the mod): its voice server, plugin loader, plugin events and player connections.
package de.maxhenkel.voicechat.plugins;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The voice server: loads the plugins, gives each logged-in player a voice connection, receives their
 * microphone packets on its own thread and hands them to the plugins' events.
 */
public final class VoiceServer implements VoicechatServerApi, EventRegistration {
    private static final Logger LOGGER = LoggerFactory.getLogger("voicechat");
    /** One 20 ms frame of 48 kHz mono audio. */
    public static final int FRAME = 960;
    private static VoiceServer instance;

    final MinecraftServer server;
    private final Map<Class<?>, List<Consumer<Object>>> events = new ConcurrentHashMap<>();
    private final Map<UUID, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, VolumeCategory> categories = new ConcurrentHashMap<>();
    final List<Opus.Decoder> openDecoders = new CopyOnWriteArrayList<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VoiceChatPacketProcessingThread");
        t.setDaemon(true);
        return t;
    });

    private VoiceServer(MinecraftServer server) {
        this.server = server;
    }

    /** The running voice server, or null before the start. */
    public static VoiceServer get() {
        return instance;
    }

    /**
     * Starts the voice server for the game: every class under the mod roots annotated
     * {@code @ForgeVoicechatPlugin} is constructed, initialized and asked for its events, then the
     * server-started event fires.
     */
    public static VoiceServer load(MinecraftServer server, List<Path> modRoots, ClassLoader loader)
            throws IOException, ReflectiveOperationException {
        VoiceServer voice = new VoiceServer(server);
        instance = voice;
        MinecraftForge.EVENT_BUS.register(voice);
        // The mod finds plugins in Forge's annotation scan data; here every .class file under each
        // root is loaded by name, without initializing it, to check the annotation.
        for (Path root : modRoots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> c = Class.forName(name, false, loader);
                    if (!c.isAnnotationPresent(ForgeVoicechatPlugin.class)) continue;
                    if (!VoicechatPlugin.class.isAssignableFrom(c)) {
                        LOGGER.warn("{} is annotated @ForgeVoicechatPlugin but is no VoicechatPlugin", name);
                        continue;
                    }
                    VoicechatPlugin plugin = (VoicechatPlugin) c.getConstructor().newInstance();
                    LOGGER.info("Loading plugin {}", plugin.getPluginId());
                    plugin.initialize(voice);
                    plugin.registerEvents(voice);
                }
            }
        }
        voice.fire(VoicechatServerStartedEvent.class, () -> voice);
        return voice;
    }

    // ---- events ----

    @Override
    @SuppressWarnings("unchecked")
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        events.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) onEvent);
    }

    /** Hands the event to each plugin listening for it; a plugin's failure is logged, as the mod does. */
    <T> void fire(Class<T> type, T event) {
        for (Consumer<Object> c : events.getOrDefault(type, List.of())) {
            try {
                c.accept(event);
            } catch (RuntimeException e) {
                LOGGER.error("Plugin failed on {}", type.getSimpleName(), e);
            }
        }
    }

    record Player(net.minecraft.server.level.ServerPlayer mc) implements ServerPlayer {
        @Override
        public UUID getUuid() {
            return mc.m_20148_();
        }
    }

    static final class Connection implements VoicechatConnection {
        private final Player player;
        volatile boolean connected = true;
        /** The player turned voice chat off: they neither talk nor hear. */
        volatile boolean disabled;

        Connection(Player player) {
            this.player = player;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isDisabled() {
            return disabled;
        }

        @Override
        public ServerPlayer getPlayer() {
            return player;
        }
    }

    record Packet(byte[] getOpusEncodedData, boolean isWhispering) implements MicrophonePacket {
    }

    record MicEvent(VoicechatConnection getSenderConnection, MicrophonePacket getPacket, VoicechatServerApi getVoicechat)
            implements MicrophonePacketEvent {
    }

    /** A player joining the game connects to voice chat. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p) {
            // Each logged-in player counts as connected at once here; in the mod a player is
            // connected only after their client's voice chat has joined the voice server.
            connections.put(p.m_20148_(), new Connection(new Player(p)));
        }
    }

    /** A player leaving disconnects: the plugins hear of it. */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        Connection c = connections.remove(id);
        if (c == null) return;
        c.connected = false;
        fire(PlayerDisconnectedEvent.class, () -> id);
    }

    /** The game server stopping stops the voice server: its thread ends once the packets it has are handled. */
    @SubscribeEvent
    public void onStopping(ServerStoppingEvent event) throws InterruptedException {
        thread.shutdown();
        thread.awaitTermination(10, TimeUnit.SECONDS);
    }

    /** The player's client turns their voice chat off or on. */
    public void setDisabled(net.minecraft.server.level.ServerPlayer player, boolean disabled) {
        Connection c = connections.get(player.m_20148_());
        if (c != null) c.disabled = disabled;
    }

    /** A microphone packet from the player's client, received on the voice chat's thread. */
    public Future<?> send(net.minecraft.server.level.ServerPlayer player, byte[] opus, boolean whispering) {
        UUID id = player.m_20148_();
        // Packets arrive by this call here, where the mod receives them from the client over UDP.
        return thread.submit(() -> receive(id, opus, whispering));
    }

    private void receive(UUID sender, byte[] opus, boolean whispering) {
        Connection c = connections.get(sender);
        if (c == null || !c.connected || c.disabled) return; // no voice chat, or off: the packet goes nowhere
        fire(MicrophonePacketEvent.class, new MicEvent(c, new Packet(opus, whispering), this));
    }

    // ---- the server API ----

    @Override
    public VoicechatConnection getConnectionOf(UUID playerUuid) {
        return connections.get(playerUuid);
    }

    @Override
    public OpusDecoder createDecoder() {
        Opus.Decoder d = new Opus.Decoder(this);
        openDecoders.add(d);
        return d;
    }

    @Override
    public Opus.Encoder createEncoder() {
        return new Opus.Encoder();
    }

    /** The decoders made and not yet closed. */
    public List<Opus.Decoder> openDecoders() {
        return List.copyOf(openDecoders);
    }

    record Level(net.minecraft.server.level.ServerLevel mc) implements ServerLevel {
    }

    record Pos(double x, double y, double z) implements Position {
    }

    @Override
    public ServerLevel fromServerLevel(Object serverLevel) {
        return new Level((net.minecraft.server.level.ServerLevel) serverLevel);
    }

    @Override
    public Position createPosition(double x, double y, double z) {
        return new Pos(x, y, z);
    }

    @Override
    public LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position) {
        return new Audio.Locational(channelId, (Level) level, (Pos) position);
    }

    @Override
    public AudioPlayer createAudioPlayer(AudioChannel channel, OpusEncoder encoder, short[] audio) {
        // Only a locational channel works here, as the cast shows; the mod's player also plays
        // through entity and static channels.
        return new Audio.Player(this, (Audio.Locational) channel, (Opus.Encoder) encoder, audio);
    }

    record Category(String id, String name, String description) implements VolumeCategory {
    }

    @Override
    public VolumeCategory.Builder volumeCategoryBuilder() {
        return new VolumeCategory.Builder() {
            private String id, name, description;

            @Override
            public VolumeCategory.Builder setId(String id) {
                this.id = id;
                return this;
            }

            @Override
            public VolumeCategory.Builder setName(String name) {
                this.name = name;
                return this;
            }

            @Override
            public VolumeCategory.Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            @Override
            public VolumeCategory build() {
                return new Category(id, name, description);
            }
        };
    }

    @Override
    public void registerVolumeCategory(VolumeCategory category) {
        Category c = (Category) category;
        // Only stored and logged; the mod also sends the category to the clients so they show a
        // volume slider for it.
        categories.put(c.id(), c);
        LOGGER.info("Registered volume category {} \"{}\"", c.id(), c.name());
    }
}
