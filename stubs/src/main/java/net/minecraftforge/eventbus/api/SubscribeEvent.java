// Stand-in for Forge 47: SubscribeEvent.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
