// Stand-in for Minecraft 1.20.1: Items.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, by their SRG names. */
public class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    /** torch */
    public static final Item f_42000_ = block("torch", "Torch", Blocks.f_50081_);
    /** soul_torch */
    public static final Item f_42053_ = block("soul_torch", "Soul Torch", Blocks.f_50139_);
    /** lantern */
    public static final Item f_42778_ = block("lantern", "Lantern", Blocks.f_50681_);
    /** soul_lantern */
    public static final Item f_42779_ = block("soul_lantern", "Soul Lantern", Blocks.f_50682_);
    /** white_wool */
    public static final Item f_41870_ = register("white_wool", "White Wool", new Item(new Item.Properties()));
    /** bone */
    public static final Item f_42500_ = register("bone", "Bone", new Item(new Item.Properties()));
    /** rotten_flesh */
    public static final Item f_42583_ = register("rotten_flesh", "Rotten Flesh", new Item(new Item.Properties().food()));
    /** porkchop */
    public static final Item f_42485_ = register("porkchop", "Raw Porkchop", new Item(new Item.Properties().food()));
    /** written_book: named by the "title" in its tag */
    public static final Item f_42615_ = register("written_book", "Written Book",
            new Item(new Item.Properties().m_41487_(16)) {
                @Override
                public Component m_7626_(ItemStack stack) {
                    return stack.m_41783_() != null && stack.m_41783_().m_128441_("title")
                            ? Component.m_237113_(stack.m_41783_().m_128461_("title")) : super.m_7626_(stack);
                }
            });

    /** splash_potion: /give gives it untagged; {@link SplashPotionItem#water()} is the splash water bottle */
    public static final SplashPotionItem SPLASH_POTION = (SplashPotionItem) register("splash_potion", "Splash Potion",
            new SplashPotionItem(new Item.Properties().m_41487_(1)));

    /** lead: used on a farm animal, leashes it to the player */
    public static final Item LEAD = register("lead", "Lead", new Item(new Item.Properties()));

    private static Item block(String path, String name, Block block) {
        return register(path, name, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String path, String name, Item item) {
        item.name = name;
        item.setId(new ResourceLocation("minecraft", path));
        return item;
    }

    /** Indexes an item by its id (Item.setId calls this, for mod items too). */
    static void index(Item item) {
        BY_ID.put(item.id().toString(), item);
    }

    /** An item by id ("bone" means "minecraft:bone"), or null. */
    public static Item byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }
}
