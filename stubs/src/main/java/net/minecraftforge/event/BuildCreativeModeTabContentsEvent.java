// Stand-in for Forge 47: BuildCreativeModeTabContentsEvent.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

/** Fired once per tab; the items accepted are the tab's extra contents. */
public class BuildCreativeModeTabContentsEvent extends net.minecraftforge.eventbus.api.Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemLike> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * Unlike Forge, which turns the item into a one-count ItemStack, this stub keeps the ItemLike
     * itself.
     */
    public void accept(Supplier<? extends ItemLike> item) {
        entries.add(item.get());
    }

    public List<ItemLike> entries() {
        return entries;
    }
}
