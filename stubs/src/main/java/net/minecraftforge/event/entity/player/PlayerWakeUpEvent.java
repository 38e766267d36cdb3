// Stand-in for Forge 47: PlayerWakeUpEvent.
package net.minecraftforge.event.entity.player;

public class PlayerWakeUpEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
}
