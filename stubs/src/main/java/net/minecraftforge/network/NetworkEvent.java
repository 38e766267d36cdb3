// Stand-in for Forge 47: NetworkEvent.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
    /** A packet's arrival; on the server, the player who sent it. */
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Ignored here, unlike Forge.
         */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
