// Stand-in for Forge 47: FMLCommonSetupEvent.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends net.minecraftforge.eventbus.api.Event {
    /** Work for the main thread: the stand-in's loading already runs there, so it runs now. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
