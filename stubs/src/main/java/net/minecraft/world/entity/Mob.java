// Stand-in for Minecraft 1.20.1: Mob.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A living entity with goals, a navigation, a look control, a target and ambient sounds. */
public abstract class Mob extends LivingEntity {
    protected int f_21364_;                                  // xpReward
    protected final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private Entity leashHolder;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    protected void m_8099_() {
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    /**
     * The target is dropped in this stub, unlike Minecraft, where it is stored for getTarget.
     */
    public void m_6710_(LivingEntity target) {
    }

    /** A melee hit with this mob's attack damage. */
    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    public boolean m_21523_() {
        return leashHolder != null;
    }

    public boolean m_6573_(Player player) {
        return !m_21523_();
    }

    public boolean m_6785_(double distance) {
        return true;
    }

    public boolean m_8028_() {
        return false;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A held lead leashes a mob that can be leashed to the player; else the mob's own interaction. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        net.minecraft.world.item.ItemStack held = player.m_21120_(hand);
        if (held.m_150930_(net.minecraft.world.item.Items.LEAD) && m_6573_(player)) {
            leashHolder = player;
            held.m_41774_(1);
            return InteractionResult.SUCCESS;
        }
        return m_6071_(player, hand);
    }

    protected SoundEvent m_7515_() {
        return null;
    }

    public int m_8100_() {
        return 80;
    }

    /** On the server: goals, then the navigation's step, then the look control; then the living entity's move. */
    @Override
    public void m_8107_() {
        if (!m_9236_().f_46443_ && !m_21224_()) {
            f_21345_.tick();
            navigation.tick();
            lookControl.tick();
        }
        super.m_8107_();
    }

    /** Now and then (at least every m_8100_() ticks on average) the ambient sound plays. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && m_6084_() && f_19796_.m_188503_(1000) < ambientSoundTime++) {
            ambientSoundTime = -m_8100_();
            playSoundHere(m_7515_(), m_6121_(), m_6100_());
        }
    }
}
