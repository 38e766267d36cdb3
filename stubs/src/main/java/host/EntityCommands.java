// Stand-in host: console commands /summon <entity> <x> <y> <z> [{Age:n,CustomName:"name"}] (and the farm animal types) and /attack (Dev hits what is in the crosshair).
package host;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Registers the farm animal types, /summon to place a new entity, and /attack to hit the entity or
 * break the block in the player's crosshair.
 */
public final class EntityCommands {
    /** How far a player reaches to hit an entity (survival, creative), and to break a block. */
    static final double ENTITY_REACH = 3.0;
    static final double CREATIVE_ENTITY_REACH = 6.0;
    static final double BLOCK_REACH = 4.5;

    private EntityCommands() {}

    static void register(Host host) {
        for (EntityType<?> farm : List.of(Cow.TYPE, Pig.TYPE, Sheep.TYPE, Chicken.TYPE)) { // the farm animals
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(farm.toString()), farm);
            AttributeSupplier.register(farm, new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_,
                    farm == Sheep.TYPE ? Sheep.HEALTH : farm == Chicken.TYPE ? Chicken.HEALTH : Cow.HEALTH).m_22265_());
        }
        // The coordinates here must be given as plain numbers. The game also accepts ~ relative
        // positions and summons at the sender's place when none are given, but both fail here.
        host.dispatcher.register(Commands.m_82127_("summon")
                .then(Commands.m_82129_("entity", StringArgumentType.word())
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> summon(ctx, ""))
                                                .then(Commands.m_82129_("nbt", StringArgumentType.greedyString())
                                                        .executes(ctx -> summon(ctx, StringArgumentType.getString(ctx, "nbt")))))))));
        host.dispatcher.register(Commands.m_82127_("attack")
                .executes(ctx -> attack(ctx.getSource().m_81375_())));
    }

    /** A new entity of the type at the position, in the player's level. */
    private static int summon(CommandContext<CommandSourceStack> ctx, String nbt) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        String id = StringArgumentType.getString(ctx, "entity");
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id.contains(":") ? id : "minecraft:" + id));
        if (type == null) {
            throw new CommandSyntaxException("Unknown entity '" + id + "'");
        }
        ServerLevel level = p.m_284548_();
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        entity.m_7678_(DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"),
                DoubleArgumentType.getDouble(ctx, "z"), 0.0F, 0.0F);
        // Only Age and CustomName are taken from the tag text and other tags are ignored, whereas
        // the game's /summon reads the whole compound.
        Matcher m = Pattern.compile("Age:(-?\\d+)").matcher(nbt); // {Age:-24000}: a baby
        if (m.find() && entity instanceof AgeableMob a) a.setAge(Integer.parseInt(m.group(1)));
        m = Pattern.compile("CustomName:'?\"?([^\"',}]+)").matcher(nbt); // {CustomName:"Bessie"}: a name tag's name
        if (m.find()) entity.setCustomName(Component.m_237113_(m.group(1)));
        level.m_7967_(entity);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Summoned new ").m_7220_(entity.getDisplayName()), false);
        return 1;
    }

    /**
     * A left click: the nearest pickable entity the look ray meets within reach, before any block, is hit
     * with the player's attack damage; with none, the block in the crosshair within reach is broken
     * (the break event may cancel it).
     */
    static int attack(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20252_(1.0F);
        BlockHitResult block = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(BLOCK_REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        double blockDist = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : Math.sqrt(block.m_82450_().m_82557_(eye));
        double reach = Math.min(blockDist, p.m_7500_() ? CREATIVE_ENTITY_REACH : ENTITY_REACH);
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        Entity target = null;
        double best = reach;
        for (Entity e : level.getEntities(p, p.m_20191_().m_82400_(reach + 2.0), e -> e.m_6087_())) {
            var at = e.m_20191_().m_82371_(eye, end);
            if (at.isPresent() && Math.sqrt(at.get().m_82557_(eye)) <= best) {
                best = Math.sqrt(at.get().m_82557_(eye));
                target = e;
            }
        }
        if (target != null) {
            float damage = (float) p.m_21133_(Attributes.f_22281_);
            // The hit uses the attack damage attribute alone, without the enchantment bonus,
            // critical hit or attack-cooldown scaling the game applies.
            return target.m_6469_(p.m_269291_().playerAttack(p), damage) ? 1 : 0;
        }
        if (block.m_6662_() != HitResult.Type.MISS && !p.m_5833_()) {
            return breakBlock(p, level, block.m_82425_()) ? 1 : 0;
        }
        return 0;
    }

    /** The break event, then the block turns to air; a survival player gets its item dropped. */
    private static boolean breakBlock(ServerPlayer p, ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p))) {
            return false;
        }
        // The block goes at once, unlike survival mining in the game. Its drop is the block's own
        // item rather than what its loot table gives.
        level.m_7471_(pos, false);
        if (!p.m_7500_() && state.m_60734_().item() != null) {
            level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level, pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, new ItemStack(state.m_60734_().item())));
        }
        return true;
    }

    /** Whether the server would send the entity to this player (its per-player visibility, m_6459_). */
    public static boolean sentTo(Entity entity, UUID player) {
        if (ServerLifecycleHooks.getCurrentServer() == null) {
            return true;
        }
        List<ServerPlayer> players = ServerLifecycleHooks.getCurrentServer().m_6846_().players();
        for (ServerPlayer sp : players) {
            if (sp.m_20148_().equals(player)) {
                return entity.m_6459_(sp);
            }
        }
        return true;
    }
}
