// Stand-in for Forge 47: PlayerEvent.
package net.minecraftforge.event.entity.player;

public class PlayerEvent extends net.minecraftforge.eventbus.api.Event {
}
