// Stand-in for Forge 47: ServerChatEvent.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ServerChatEvent extends net.minecraftforge.eventbus.api.Event {
    private final ServerPlayer player;

    /**
     * Forge's constructor also takes the raw text and message.
     */
    public ServerChatEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
