// Stand-in for Minecraft 1.20.1: Pig.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Registers no goals, unlike Minecraft's pig.
 */
public class Pig extends Animal {
    /** minecraft:pig, registered by the host for /summon; 10 health. */
    public static final EntityType<Pig> TYPE = new EntityType<>("minecraft:pig", Pig::new,
            net.minecraft.world.entity.MobCategory.CREATURE, new net.minecraft.world.entity.EntityDimensions(0.9F, 0.9F), false);
    public static final double HEALTH = 10;

    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }
}
