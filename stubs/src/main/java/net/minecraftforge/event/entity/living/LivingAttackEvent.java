// Stand-in for Forge 47: LivingAttackEvent.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent extends net.minecraftforge.eventbus.api.Event {
}
