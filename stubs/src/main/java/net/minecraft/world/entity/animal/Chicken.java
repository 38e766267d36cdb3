// Stand-in for Minecraft 1.20.1: Chicken.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's Chicken, it lays no eggs and has no goals.
 */
public class Chicken extends Animal {
    /** minecraft:chicken, registered by the host for /summon; 4 health. */
    public static final EntityType<Chicken> TYPE = new EntityType<>("minecraft:chicken", Chicken::new,
            net.minecraft.world.entity.MobCategory.CREATURE, new net.minecraft.world.entity.EntityDimensions(0.4F, 0.7F), false);
    public static final double HEALTH = 4;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
    }
}
