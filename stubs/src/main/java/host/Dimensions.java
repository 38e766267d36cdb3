// Stand-in host: the mods' data dimensions and damage types (data/<ns>/dimension, dimension_type, damage_type).
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads the mods' data damage types into the overworld's registry, then makes one level per data
 * dimension file, with flat-generator layers as its ground.
 */
final class Dimensions {
    private Dimensions() {}

    /**
     * Registers each data damage type in the overworld's registries, then makes one ServerLevel per data
     * dimension (sharing those registries and the seed), its ground from a flat generator's layers.
     */
    static void load(List<Path> roots, MinecraftServer server, ServerLevel overworld) throws IOException {
        Registry<DamageType> damageTypes = overworld.m_9598_().m_175515_(Registries.f_268580_);
        for (Path root : roots) {
            for (Path file : files(root, "damage_type")) {
                JsonObject json = read(file);
                // Only message_id is read, though the game's damage type also takes exhaustion,
                // scaling and other fields from this file.
                damageTypes.register(ResourceKey.m_135785_(Registries.f_268580_, id(root, file)),
                        new DamageType(json.get("message_id").getAsString()));
            }
        }
        for (Path root : roots) {
            for (Path file : files(root, "dimension")) {
                JsonObject json = read(file);
                ResourceLocation id = id(root, file);
                ServerLevel level = new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, id),
                        overworld.m_9598_(), overworld.m_7328_());
                level.setDayTime(overworld.m_46468_());
                JsonObject generator = json.getAsJsonObject("generator");
                // Generators other than minecraft:flat give no layers, and only a flat generator's
                // layers are read, while the game also reads its biome and structure settings.
                if (generator != null && "minecraft:flat".equals(generator.get("type").getAsString())) {
                    level.setLayers(layers(generator.getAsJsonObject("settings").getAsJsonArray("layers")));
                }
            }
        }
    }

    /** {"block": id, "height": n} entries, bottom first. */
    private static List<BlockState> layers(JsonArray json) {
        List<BlockState> layers = new ArrayList<>();
        for (JsonElement e : json) {
            JsonObject layer = e.getAsJsonObject();
            Block block = Blocks.byId(layer.get("block").getAsString());
            if (block == null) {
                throw new IllegalArgumentException("Unknown block in a flat layer: " + layer.get("block"));
            }
            for (int i = 0; i < layer.get("height").getAsInt(); i++) {
                layers.add(block.m_49966_());
            }
        }
        return layers;
    }

    /** data/<ns>/<folder>/**.json under the root, in name order. */
    private static List<Path> files(Path root, String folder) throws IOException {
        Path data = root.resolve("data");
        List<Path> found = new ArrayList<>();
        if (!Files.isDirectory(data)) return found;
        try (Stream<Path> all = Files.walk(data)) {
            all.filter(p -> {
                Path rel = data.relativize(p);
                return rel.getNameCount() >= 3 && rel.getName(1).toString().equals(folder)
                        && p.toString().endsWith(".json");
            }).sorted().forEach(found::add);
        }
        return found;
    }

    /** <ns>:<path below the folder, without .json>. */
    private static ResourceLocation id(Path root, Path file) {
        Path rel = root.resolve("data").relativize(file);
        String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/').replaceAll("\\.json$", "");
        return new ResourceLocation(rel.getName(0).toString(), path);
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
