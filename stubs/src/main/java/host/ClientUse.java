// Stand-in host: the client's half of /use, and the client player's copy of Dev's inventory, game mode and sneaking.
package host;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ClientUse {
    private ClientUse() {}

    /**
     * What the server sends the client about its own player: the slots that differ become copies of the
     * server's stacks, the selected slot, the game mode and sneaking.
     */
    static void sync(LocalPlayer player, ServerPlayer dev) {
        copySlots(dev.m_150109_().items, player.m_150109_().items);
        copySlots(dev.m_150109_().offhand, player.m_150109_().offhand);
        player.m_150109_().selected = dev.m_150109_().selected;
        if (!player.gameMode().equals(dev.gameMode())) {
            player.setGameMode(dev.gameMode());
        }
        player.setShiftKeyDown(dev.isShiftKeyDown());
    }

    private static void copySlots(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            ItemStack s = from.get(i);
            ItemStack c = to.get(i);
            if (s.item() != c.item() || s.m_41613_() != c.m_41613_()
                    || !Objects.equals(String.valueOf(s.m_41783_()), String.valueOf(c.m_41783_()))) {
                to.set(i, s.m_41619_() ? ItemStack.f_41583_ : s.copy());
            }
        }
    }

    /**
     * The client uses the held item first, as the game does before the server hears of it: only for the
     * player whose client this is, and not while the item cools down on the client.
     */
    static void use(ServerPlayer dev) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || SimpleChannel.localPlayer.get() != dev) {
            return;
        }
        sync(player, dev);
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_() || player.m_36335_().isOnCooldown(held.item())) {
            return;
        }
        InteractionResultHolder<ItemStack> result = held.item().m_7203_(mc.f_91073_, player, InteractionHand.MAIN_HAND);
        if (result.object() != held) {
            player.m_150109_().items.set(player.m_150109_().selected, result.object());
        }
    }
}
