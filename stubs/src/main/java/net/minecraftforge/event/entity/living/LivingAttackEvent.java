// Stand-in for Forge 47: LivingAttackEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired before an entity is hurt; canceling it stops the attack. */
@Cancelable
public class LivingAttackEvent extends net.minecraftforge.eventbus.api.Event {
    /**
     * Carries no damage source or amount, unlike Forge's event.
     */
    private final LivingEntity entity;

    public LivingAttackEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
