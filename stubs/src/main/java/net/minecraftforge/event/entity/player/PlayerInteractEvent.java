// Stand-in for Forge 47: PlayerInteractEvent.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
}
