// Stand-in for Forge 47: ServerLifecycleHooks.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the host when its server starts and stops. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
