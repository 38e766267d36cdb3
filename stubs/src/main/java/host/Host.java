// Stand-in host: what Forge and Minecraft do to start a single-player game, and Dev's console.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");

    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public ServerPlayer dev;
    private final List<Path> modRoots = new ArrayList<>();

    private Host() {}

    /** Starts the game with every mod on the class path, the working folder being {@code dir}. */
    public static Host start(Path dir) {
        Host host = new Host();
        FMLPaths.setGameDir(dir);
        try {
            host.boot(dir);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("The game could not start", e);
        }
        return host;
    }

    private void boot(Path dir) throws IOException, ReflectiveOperationException {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // 1. Each mod by its META-INF/mods.toml: its @Mod class, then its event bus subscribers.
        List<String> modIds = new ArrayList<>();
        // Mods are found here from every META-INF/mods.toml on the class path, not from a mods
        // folder as Forge finds them.
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/mods.toml"))) {
            Path toml = Path.of(URI(url));
            Path root = toml.getParent().getParent();
            modRoots.add(root);
            Config config;
            try (Reader r = Files.newBufferedReader(toml)) {
                config = new TomlParser().parse(r);
            }
            List<Config> mods = config.get("mods");
            for (Config mod : mods) {
                modIds.add(mod.get("modId"));
            }
            loadMods(root, modIds);
        }
        // 2. Registration, setup, attributes, creative tabs, the client's renderers and overlays.
        DeferredRegister.registerAll(modBus);
        for (String modId : modIds) {
            ModLoadingContext.get().loadConfigs(modId);
        }
        modBus.post(new FMLCommonSetupEvent());
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        attributes.attributes().forEach(AttributeSupplier::register);
        for (var tab : CreativeModeTabs.all()) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            CreativeModeTabs.contents(tab).addAll(event.entries());
            LOGGER.info("Creative tab {}: {}", tab.m_135782_(), event.entries());
        }
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterGuiOverlaysEvent());
        // 4. The mods' data.
        for (Path root : modRoots) {
            loadAdvancements(root);
        }
        LootCommands.loadModifiers();
        // 5. The overworld, flat, with the seed of server.properties.
        ServerLifecycleHooks.setCurrentServer(server);
        ServerLevel overworld = new ServerLevel(server, Level.f_46428_, new RegistryAccess(), seed(dir));
        overworld.setDayTime(1000);
        Dimensions.load(modRoots, server, overworld); // and one level per data dimension
        // 6. Commands, then Dev logs in; the client opens its title screen.
        GameCommands.register(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        de.maxhenkel.voicechat.plugins.VoiceServer.load(server, modRoots, getClass().getClassLoader());
        dev = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        // Dev always appears at 0.5 64 0.5 here, not at a spot around the world spawn as a player
        // joining Minecraft does.
        dev.m_7678_(0.5, 64, 0.5, 0, 0);
        server.m_6846_().players().add(dev);
        overworld.m_7967_(dev);
        SimpleChannel.localPlayer = () -> dev;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        ClientCommands.join(this);
        Minecraft.getInstance().m_91152_(new TitleScreen());
    }

    private static java.net.URI URI(URL url) throws IOException {
        try {
            java.net.URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (java.nio.file.FileSystemAlreadyExistsException ignored) {
                    // already open
                }
            }
            return uri;
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Constructs the @Mod classes found under the root and registers their event bus subscribers. */
    private void loadMods(Path root, List<String> modIds) throws IOException, ReflectiveOperationException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                classes.add(Class.forName(name, false, getClass().getClassLoader()));
            }
        }
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && modIds.contains(mod.value())) {
                c.getConstructor().newInstance();
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && modIds.contains(sub.modid())) {
                sub.bus().bus().register(c);
            }
        }
    }

    /** data/<ns>/advancements/<path>.json, each with the names of its criteria. */
    private void loadAdvancements(Path root) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path rel = data.relativize(p);
                if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("advancements")
                        || !p.toString().endsWith(".json")) continue;
                String path = rel.subpath(2, rel.getNameCount()).toString().replaceAll("\\.json$", "");
                JsonObject json;
                try (InputStream in = Files.newInputStream(p)) {
                    json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                server.m_129889_().add(new Advancement(new ResourceLocation(rel.getName(0).toString(), path),
                        new HashSet<>(json.getAsJsonObject("criteria").keySet())));
            }
        }
    }

    /** level-seed from server.properties: a number, or any other text by its hash; else 0. */
    private static long seed(Path dir) throws IOException {
        Path file = dir.resolve("server.properties");
        // A missing server.properties gives seed 0 in this stub, while Minecraft starts a new
        // world with a random seed.
        if (!Files.exists(file)) return 0;
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            props.load(r);
        }
        String seed = props.getProperty("level-seed", "").trim();
        // An empty level-seed also gives 0 here, unlike Minecraft, which picks a random seed when
        // level-seed is blank.
        if (seed.isEmpty()) return 0;
        try {
            return Long.parseLong(seed);
        } catch (NumberFormatException e) {
            return seed.hashCode();
        }
    }

    /** One game tick: the server with its players, then Dev's client. */
    public void tick() {
        server.tick();
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().players())) {
            // Only the END phase is posted for each player here, whereas Forge posts a START event
            // before each player's tick and an END event after it.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        ClientCommands.tick(this);
    }

    /** One console line as Dev; returns the lines it printed. */
    public List<String> run(String line) {
        return run(dev, line);
    }

    /** One console line as the player: a command when it starts with '/', else a chat message. */
    public synchronized List<String> run(ServerPlayer player, String line) {
        List<String> printed = new ArrayList<>();
        Out.listen(printed::add);
        try {
            if (line.startsWith("/")) {
                // Every player's commands run at permission level 4 here, while Minecraft gives
                // each player the level of their operator status.
                dispatcher.execute(line.substring(1), new CommandSourceStack(player, 4));
            } else if (!line.isBlank()) {
                if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player))) {
                    Out.println("[chat] <" + player.m_36316_().getName() + "> " + line);
                }
            }
        } catch (CommandSyntaxException e) {
            Out.println("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            Out.println("[error] " + e);
            e.printStackTrace(System.out);
        } finally {
            Out.listen(null);
        }
        return printed;
    }
}
