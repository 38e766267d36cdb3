// Stand-in for Minecraft 1.20.1: Abilities.
package net.minecraft.world.entity.player;

/** What a player's game mode allows. */
public class Abilities {
    public boolean f_35937_; // instabuild: creative, items are not used up
}
