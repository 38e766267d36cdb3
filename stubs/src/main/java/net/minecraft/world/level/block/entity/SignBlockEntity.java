// Stand-in for Minecraft 1.20.1: SignBlockEntity.
package net.minecraft.world.level.block.entity;

public class SignBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
}
