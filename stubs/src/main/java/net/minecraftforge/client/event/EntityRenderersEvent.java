// Stand-in for Forge 47: EntityRenderersEvent.
package net.minecraftforge.client.event;

public class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
}
