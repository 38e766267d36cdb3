// Stand-in for Minecraft 1.20.1: Monster.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The game's darkness spawn checks and hostile swim and hurt sounds are absent here.
 */
public abstract class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** Health, speed, knockback resistance, armor and attack damage at their defaults; follow range 16. */
    public static AttributeSupplier.Builder m_33035_() {
        // Unlike the game, armor toughness and attack knockback are not added.
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, Attributes.f_22276_.defaultValue())
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.defaultValue())
                .m_22268_(Attributes.f_22278_, Attributes.f_22278_.defaultValue())
                .m_22268_(Attributes.f_22284_, Attributes.f_22284_.defaultValue())
                .m_22268_(Attributes.f_22281_, Attributes.f_22281_.defaultValue());
    }

    /** A monster nearby keeps players from sleeping. */
    public boolean m_6935_(Player player) {
        return true;
    }

    @Override
    public boolean m_8028_() {
        return true;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }
}
