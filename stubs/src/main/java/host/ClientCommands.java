// Stand-in host: Dev's client (its level view, its player kept in step with Dev, its tick) and /frame, /click, /hover, /esc.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

final class ClientCommands {
    private ClientCommands() {}

    static void register(Host host) {
        host.dispatcher.register(Commands.m_82127_("frame").executes(ctx -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.f_91074_ != null) {
                follow(mc.f_91074_, host.dev); // where the server last put Dev (a teleport reaches the client at once)
            }
            mc.renderFrame(0);
            return 1;
        }));
        host.dispatcher.register(Commands.m_82127_("click")
                .then(Commands.m_82129_("button", StringArgumentType.greedyString()).executes(ctx -> {
                    click(StringArgumentType.getString(ctx, "button").trim());
                    return 1;
                })));
        host.dispatcher.register(Commands.m_82127_("hover").executes(ctx -> hover(host)));
        host.dispatcher.register(Commands.m_82127_("esc").executes(ctx -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen == null) {
                throw new CommandSyntaxException("No screen is open");
            }
            if (screen.m_6913_()) {
                screen.m_7379_();
            }
            return 1;
        }));
    }

    /** Presses the open screen's button with that text. */
    private static void click(String text) throws CommandSyntaxException {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) {
            throw new CommandSyntaxException("No screen is open");
        }
        for (AbstractWidget widget : mc.screen.widgets()) {
            if (widget instanceof Button button && button.getMessage().getString().equals(text)) {
                Out.println("[client] click \"" + text + "\"");
                button.onPress();
                return;
            }
        }
        throw new CommandSyntaxException("No button \"" + text + "\" on " + mc.screen.getClass().getSimpleName());
    }

    /** The held item's tooltip, as hovering over it shows: its name, then the lines its item adds. */
    private static int hover(Host host) throws CommandSyntaxException {
        Minecraft mc = Minecraft.getInstance();
        follow(mc.f_91074_, host.dev);
        ItemStack held = mc.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) {
            throw new CommandSyntaxException("Nothing is held");
        }
        List<Component> lines = new ArrayList<>(List.of(held.m_41786_()));
        held.item().m_7373_(held, mc.f_91073_, lines, new TooltipFlag() {});
        for (Component line : lines) {
            Out.println("[client] tooltip " + line.getString());
        }
        return lines.size();
    }

    /** Dev's client joins: a view of Dev's level, with a local player standing where Dev stands. */
    static void join(Host host) {
        ClientLevel level = new ClientLevel(() -> host.dev);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(host.dev.m_20148_(), "Dev"));
        level.setPlayer(player);
        follow(player, host.dev);
        Minecraft.getInstance().setWorld(level, player);
    }

    /**
     * One client tick: the local player takes Dev's place and turn from the server, the client ticks, and
     * a turn the client gave its player (a forced look) goes back to the server, as the movement packets do.
     */
    static void tick(Host host) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.f_91074_;
        if (player != null) {
            follow(player, host.dev);
            player.m_36335_().tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        ServerPlayer dev = host.dev;
        if (player != null && (player.m_146908_() != dev.m_146908_() || player.m_146909_() != dev.m_146909_())) {
            dev.m_146922_(player.m_146908_());
            dev.m_146926_(player.m_146909_());
            dev.m_5616_(player.m_146908_());
            Out.println(String.format("[client] look forced to %.1f %.1f", player.m_146908_(), player.m_146909_()));
        }
    }

    private static void follow(LocalPlayer player, ServerPlayer dev) {
        player.m_7678_(dev.m_20185_(), dev.m_20186_(), dev.m_20189_(), dev.m_146908_(), dev.m_146909_());
        player.m_5616_(dev.m_146908_());
        player.f_19797_ = dev.f_19797_;
        ClientUse.sync(player, dev);
    }
}
