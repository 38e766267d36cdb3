// Stand-in host: the game's own console commands (/tick, /time, ...), run as Dev through Brigadier.
package host;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;

/**
 * Registers the other command groups, /tick n, and /time set or add.
 */
final class GameCommands {
    private GameCommands() {}

    static void register(Host host) {
        WorldCommands.register(host);
        EntityCommands.register(host);
        ClientCommands.register(host);
        VoiceCommands.register(host);
        LootCommands.register(host);
        host.dispatcher.register(Commands.m_82127_("tick")
                .then(Commands.m_82129_("n", IntegerArgumentType.integer(1, 1_000_000)).executes(ctx -> {
                    int n = IntegerArgumentType.getInteger(ctx, "n");
                    for (int i = 0; i < n; i++) host.tick();
                    return n;
                })));
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        String[] names = {"day", "noon", "night", "midnight"};
        int[] times = {1000, 6000, 13000, 18000};
        for (int i = 0; i < names.length; i++) {
            int t = times[i];
            set.then(Commands.m_82127_(names[i]).executes(ctx -> setTime(host, t, false)));
        }
        set.then(Commands.m_82129_("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                .executes(ctx -> setTime(host, IntegerArgumentType.getInteger(ctx, "time"), false)));
        host.dispatcher.register(Commands.m_82127_("time").then(set)
                .then(Commands.m_82127_("add").then(Commands.m_82129_("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                        .executes(ctx -> setTime(host, IntegerArgumentType.getInteger(ctx, "time"), true)))));
    }

    /** Sets (or adds to) the day time of every level, as /time does. */
    private static int setTime(Host host, long time, boolean add) {
        long now = 0;
        for (ServerLevel level : host.server.levels()) {
            now = add ? level.m_46468_() + time : time;
            level.setDayTime(now);
        }
        // Only Dev gets this reply, and /time add shows the full sum, where the game shows it
        // modulo 24000.
        host.dev.m_213846_(net.minecraft.network.chat.Component.m_237113_("Set the time to " + now));
        return (int) now;
    }
}
