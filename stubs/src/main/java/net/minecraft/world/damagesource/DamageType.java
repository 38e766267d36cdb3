// Stand-in for Minecraft 1.20.1: DamageType.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its message id (as in data/<ns>/damage_type/<name>.json). */
public class DamageType {
    private final String msgId;

    public DamageType(String msgId) {
        this.msgId = msgId;
    }

    public String msgId() {
        return msgId;
    }
}
