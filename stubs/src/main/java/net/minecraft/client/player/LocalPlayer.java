// Stand-in for Minecraft 1.20.1: LocalPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.level.Level;

/** The client's own player, in the client's level. */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }
}
