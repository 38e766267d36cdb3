// Stand-in for Forge 47: PlayerWakeUpEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerWakeUpEvent extends PlayerEvent {
    /**
     * Forge's also takes two wake-up flags.
     */
    public PlayerWakeUpEvent(Player player) {
        super(player);
    }
}
