// Stand-in for Minecraft 1.20.1: Cow.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Registers no goals, unlike Minecraft's cow.
 */
public class Cow extends Animal {
    /** minecraft:cow, registered by the host for /summon; 10 health. */
    public static final EntityType<Cow> TYPE = new EntityType<>("minecraft:cow", Cow::new,
            net.minecraft.world.entity.MobCategory.CREATURE, new net.minecraft.world.entity.EntityDimensions(0.9F, 1.4F), false);
    public static final double HEALTH = 10;

    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
