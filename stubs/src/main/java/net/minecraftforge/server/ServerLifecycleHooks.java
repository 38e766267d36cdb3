// Stand-in for Forge 47: ServerLifecycleHooks.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
