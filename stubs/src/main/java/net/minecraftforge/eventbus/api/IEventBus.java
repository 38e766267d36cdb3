// Stand-in for Forge 47: IEventBus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
