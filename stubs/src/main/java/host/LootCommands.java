// Stand-in host: /loot <table>, the stand-in's loot tables and Forge's global loot modifiers (loaded from data/).
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.ForgeRegistries;

final class LootCommands {
    /** The vanilla loot tables the stand-in knows, each a few plain items (or none). */
    private static final Map<String, List<Item>> TABLES = Map.of(
            "minecraft:chests/simple_dungeon", List.of(Items.f_42500_, Items.f_42583_),
            "minecraft:chests/abandoned_mineshaft", List.of(Items.f_42000_),
            "minecraft:chests/stronghold_library", List.of(),
            "minecraft:chests/village/village_plains_house", List.of(Items.f_41870_),
            "minecraft:chests/spawn_bonus_chest", List.of(Items.f_42500_),
            "minecraft:entities/pig", List.of(Items.f_42485_),
            "minecraft:entities/zombie", List.of(Items.f_42583_));

    /** The global loot modifiers, in the order global_loot_modifiers.json lists them. */
    static final List<IGlobalLootModifier> MODIFIERS = new ArrayList<>();

    private LootCommands() {}

    static void register(Host host) {
        // /loot takes only a table here and gives to the player who ran it, unlike Minecraft's
        // /loot, which names a target and a source such as loot <table>.
        host.dispatcher.register(Commands.m_82127_("loot")
                .then(Commands.m_82129_("table", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    List<ItemStack> loot = roll(p, StringArgumentType.getString(ctx, "table"));
                    for (ItemStack stack : loot) {
                        if (!p.m_150109_().m_36054_(stack)) {
                            p.m_36176_(stack, false);
                        }
                    }
                    p.m_213846_(Component.m_237113_("Gave " + loot.size() + " stack(s) to " + p.m_36316_().getName()));
                    return loot.size();
                })));
    }

    /** Rolls a table: its own items, then every global loot modifier in turn. */
    static List<ItemStack> roll(ServerPlayer player, String table) throws CommandSyntaxException {
        ResourceLocation id = new ResourceLocation(table.contains(":") ? table : "minecraft:" + table);
        // A known table gives the same fixed items on every roll here, one of each, whereas
        // vanilla loot tables roll random pools with weights and counts.
        List<Item> items = TABLES.get(id.toString());
        if (items == null) {
            throw new CommandSyntaxException("Unknown loot table: " + id);
        }
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (Item item : items) {
            loot.add(new ItemStack(item));
        }
        LootContext context = new LootContext(id, player.m_9236_().f_46441_);
        for (IGlobalLootModifier modifier : MODIFIERS) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }

    /**
     * As Forge does: every data/forge/loot_modifiers/global_loot_modifiers.json on the class path names
     * modifiers ("entries"; "replace": true drops those named before); each is read from
     * data/<ns>/loot_modifiers/<path>.json and decoded by the codec registered under its "type".
     */
    static void loadModifiers() throws IOException {
        MODIFIERS.clear();
        ClassLoader loader = LootCommands.class.getClassLoader();
        Set<String> entries = new LinkedHashSet<>();
        for (URL url : Collections.list(loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json"))) {
            JsonObject global = read(url).getAsJsonObject();
            if (global.has("replace") && global.get("replace").getAsBoolean()) {
                entries.clear();
            }
            for (JsonElement e : global.getAsJsonArray("entries")) {
                entries.add(new ResourceLocation(e.getAsString()).toString());
            }
        }
        for (String entry : entries) {
            ResourceLocation id = new ResourceLocation(entry);
            String file = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
            URL url = loader.getResource(file);
            if (url == null) {
                Out.println("[error] Missing loot modifier " + id + " (" + file + ")");
                continue;
            }
            try {
                JsonObject json = read(url).getAsJsonObject();
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                Codec<? extends IGlobalLootModifier> codec =
                        ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type);
                if (codec == null) {
                    throw new JsonParseException("no loot modifier serializer " + type);
                }
                MODIFIERS.add(codec.decode(json));
            } catch (RuntimeException e) {
                Out.println("[error] Could not load loot modifier " + id + ": " + e.getMessage());
            }
        }
    }

    private static JsonElement read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }
}
