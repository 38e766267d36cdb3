// Stand-in for Minecraft 1.20.1: SoundType.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** How a block sounds; the stand-in keeps the step sound, its volume and pitch. */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType CHAIN = new SoundType("chain");
    /** wool */
    public static final SoundType f_56745_ = new SoundType("wool");
    /** slime_block */
    public static final SoundType f_56751_ = new SoundType("slime_block");
    /** candle */
    public static final SoundType f_154653_ = new SoundType("candle");

    private final float volume;
    private final float pitch;
    /**
     * Only a step sound is kept, built from the type's name, while the game's SoundType also
     * carries break, place, hit and fall sounds.
     */
    private final SoundEvent stepSound;

    private SoundType(String name) {
        this.volume = 1.0f;
        this.pitch = 1.0f;
        this.stepSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".step"));
    }

    public float m_56773_() {
        return volume;
    }

    public float m_56774_() {
        return pitch;
    }

    public SoundEvent m_56776_() {
        return stepSound;
    }
}
