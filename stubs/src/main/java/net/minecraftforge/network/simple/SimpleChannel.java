// Stand-in for Forge 47: SimpleChannel.
package net.minecraftforge.network.simple;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A mod's packet channel. Client and server share the process: a packet is encoded into a
 * FriendlyByteBuf, decoded from it and handed to its consumer on the receiving side.
 */
public class SimpleChannel {
    /**
     * The server player of the in-process client, set by the host. Packets to other players
     * are printed but reach no client here; with none set, every player counts as local.
     */
    public static Supplier<ServerPlayer> localPlayer = () -> null;

    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The id is ignored, though Forge uses it as the packet's discriminator; messages are keyed by
     * class alone, so adding a class again replaces its builder.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = localPlayer.get();
        for (ServerPlayer p : target.players()) {
            boolean reaches = local == null || local == p;
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null,
                    reaches ? "" : " (to " + p.m_36316_().getName() + ")", reaches);
        }
    }

    public <M> void sendToServer(M message) {
        // The handler's getSender is whatever localPlayer gives, null by default; in Forge it is
        // the server player of the sending client.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, localPlayer.get(), "", true);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender, String suffix,
            boolean handle) {
        MessageBuilder<M> m = (MessageBuilder<M>) messages.get(message.getClass());
        if (m == null || m.direction != direction) {
            throw new IllegalArgumentException(name + ": no " + direction + " message "
                    + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        m.encoder.accept(message, buf);
        M received = m.decoder.apply(buf);
        host.Out.println("[packet] " + describe(received) + suffix);
        if (handle) {
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            // Unlike Forge, the handler runs synchronously inside send or sendToServer, before it
            // returns.
            m.consumer.accept(received, () -> context);
        }
    }

    /** The class's simple name and each field as name=value (arrays by type and length). */
    private static String describe(Object message) {
        StringBuilder sb = new StringBuilder(message.getClass().getSimpleName());
        for (Field f : message.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object v = f.get(message);
                sb.append(' ').append(f.getName()).append('=').append(v != null && v.getClass().isArray()
                        ? v.getClass().getComponentType().getSimpleName() + "[" + Array.getLength(v) + "]" : v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, NetworkDirection direction) {
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler; the stand-in delivers on the main thread already. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            messages.put(type, this);
        }
    }
}
