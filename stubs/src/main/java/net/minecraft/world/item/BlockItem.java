// Stand-in for Minecraft 1.20.1: BlockItem.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item that places its block. */
public class BlockItem extends net.minecraft.world.item.Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    public Block block() {
        return block;
    }

    /** "block.<namespace>.<path>" */
    @Override
    public String descriptionId() {
        return "block." + String.valueOf(id()).replace(':', '.');
    }
}
