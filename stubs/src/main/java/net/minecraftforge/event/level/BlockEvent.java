// Stand-in for Forge 47: BlockEvent.
package net.minecraftforge.event.level;

public class BlockEvent extends net.minecraftforge.eventbus.api.Event {
}
