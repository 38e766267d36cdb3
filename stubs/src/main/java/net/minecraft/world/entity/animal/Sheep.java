// Stand-in for Minecraft 1.20.1: Sheep.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Registers no goals, unlike Minecraft's sheep.
 */
public class Sheep extends Animal {
    /** minecraft:sheep, registered by the host for /summon; 8 health. */
    public static final EntityType<Sheep> TYPE = new EntityType<>("minecraft:sheep", Sheep::new,
            net.minecraft.world.entity.MobCategory.CREATURE, new net.minecraft.world.entity.EntityDimensions(0.9F, 1.3F), false);
    public static final double HEALTH = 8;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
