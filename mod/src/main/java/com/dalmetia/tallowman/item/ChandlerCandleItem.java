package com.dalmetia.tallowman.item;

import net.minecraft.world.item.Item;

/**
 * The candle Aldous the chandler hands out, one per soul.
 */
public class ChandlerCandleItem extends Item {

    /**
     * Adds no behaviour of its own. Its stack limit of 16 is set where it is registered in
     * ModItems.
     */
    public ChandlerCandleItem(Item.Properties properties) {
        super(properties);
    }
}
