// Stand-in for Minecraft 1.20.1: CreativeModeTabs.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla creative tabs the mod adds to. */
public class CreativeModeTabs {
    /** spawn_eggs */
    public static final ResourceKey<CreativeModeTab> f_256731_ = key("spawn_eggs");
    /** natural_blocks */
    public static final ResourceKey<CreativeModeTab> f_256776_ = key("natural_blocks");
    /** tools_and_utilities */
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");

    private static final Map<ResourceKey<CreativeModeTab>, List<Object>> CONTENTS = new HashMap<>();

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.m_135785_(ResourceKey.createRegistryKey("creative_mode_tab"),
                new ResourceLocation("minecraft", path));
    }

    /** Every tab, in order (BuildCreativeModeTabContentsEvent fires once for each). */
    public static List<ResourceKey<CreativeModeTab>> all() {
        // Only three of the game's tabs exist here.
        return List.of(f_256731_, f_256776_, f_256869_);
    }

    /** What a tab shows, as filled by BuildCreativeModeTabContentsEvent. */
    public static List<Object> contents(ResourceKey<CreativeModeTab> tab) {
        return CONTENTS.computeIfAbsent(tab, t -> new ArrayList<>());
    }
}
