// Stand-in for Minecraft 1.20.1: Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: profile, inventory, abilities, item cooldowns and game mode. */
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>("minecraft:player", (type, level) -> null,
            MobCategory.MISC, new EntityDimensions(0.6F, 1.8F), false);

    static {
        // a player's own base values: a bare hand hits for 1
        net.minecraft.world.entity.ai.attributes.AttributeSupplier.register(TYPE,
                new net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder()
                        .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 1.0)
                        .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.1).m_22265_());
    }

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private String gameMode = "survival";

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    @Override
    public String describe() {
        return profile.getName();
    }

    @Override
    public Component getDisplayName() {
        return Component.m_237113_(profile.getName());
    }

    /** Whether this player's lines are the console's own (Dev's); other players are named in theirs. */
    protected boolean isConsolePlayer() {
        return true;
    }

    /** Prints one console line about this player, e.g. tell("[chat]", "hello"). */
    public void tell(String prefix, String text) {
        Out.println(prefix + " " + (isConsolePlayer() ? "" : "(" + profile.getName() + ") ") + text);
    }

    /** The "[item] +count id "name"" line for items given or dropped to this player. */
    void itemLine(ItemStack stack) {
        if (!m_9236_().f_46443_) {
            tell("[item]", "+" + stack.m_41613_() + " " + stack.item() + " \"" + stack.m_41786_().getString() + "\"");
        }
    }

    /** aiStep: the player's inventory and item cooldowns tick too. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        inventory.m_36068_();
        cooldowns.tick();
    }

    @Override
    protected float eyeHeight() {
        return 1.62F;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return m_150109_();
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public ItemStack getMainHandItem() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    public ItemStack getOffhandItem() {
        return m_21206_();
    }

    /** "survival", "creative" or "spectator". */
    public void setGameMode(String mode) {
        gameMode = mode;
        abilities.f_35937_ = mode.equals("creative");
    }

    public String gameMode() {
        return gameMode;
    }

    public boolean m_7500_() {
        return gameMode.equals("creative");
    }

    @Override
    public boolean m_5833_() {
        return gameMode.equals("spectator");
    }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || m_7500_() || m_5833_();
    }

    /** Shows a message in the chat, or above the hotbar; the server player sends it to the client. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    /** Throws the stack from the eyes in the look direction, as when the inventory is full. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(m_20252_(1.0F).m_82490_(0.3));
        itemLine(stack);
        m_9236_().m_7967_(item);
        return item;
    }
}
