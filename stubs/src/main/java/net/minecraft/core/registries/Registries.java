// Stand-in for Minecraft 1.20.1: Registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Three of the game's many registry keys.
 */
public class Registries {
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.createRegistryKey("block");
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.createRegistryKey("dimension");
    public static final ResourceKey<Registry<DamageType>> f_268580_ = ResourceKey.createRegistryKey("damage_type");
}
