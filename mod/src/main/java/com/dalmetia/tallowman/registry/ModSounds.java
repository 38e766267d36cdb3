/*
 * Declares every sound event the mod plays through a Forge deferred register. Each field goes
 * through one helper, so a sound's registry name and its sound location are always the same
 * "tallowman:<name>" id. The groups cover general horror cues, two music loops, camera clicks, and
 * per-creature sets for the Gaunt and Eyeshine. Fields are built lazily at registration time and
 * are empty before then.
 */
package com.dalmetia.tallowman.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    /**
     * Static fields initialize top to bottom, so SOUNDS must be declared above the fields that
     * call register; moving it below would leave it null during their initialization.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tallowman");

    /**
     * The field name and the registered string are kept in step by hand; a typo here changes the
     * id, not just the label.
     */
    public static final RegistryObject<SoundEvent> SCREAM = register("scream");
    public static final RegistryObject<SoundEvent> STINGER = register("stinger");
    public static final RegistryObject<SoundEvent> WHISPER = register("whisper");
    public static final RegistryObject<SoundEvent> FOOTSTEPS = register("footsteps");
    public static final RegistryObject<SoundEvent> SNUFF = register("snuff");
    public static final RegistryObject<SoundEvent> BREATH = register("breath");
    public static final RegistryObject<SoundEvent> HISS = register("hiss");
    public static final RegistryObject<SoundEvent> HEARTBEAT = register("heartbeat");

    public static final RegistryObject<SoundEvent> GIGGLE = register("giggle");
    public static final RegistryObject<SoundEvent> HUM = register("hum");
    public static final RegistryObject<SoundEvent> MUTTER = register("mutter");
    /**
     * heartbeat_close is its own id, separate from heartbeat, so the two can carry different sound
     * files.
     */
    public static final RegistryObject<SoundEvent> HEARTBEAT_CLOSE = register("heartbeat_close");
    public static final RegistryObject<SoundEvent> DRONE = register("drone");
    public static final RegistryObject<SoundEvent> PAPER = register("paper");
    /**
     * The whisper variants are distinct ids, each needing its own sound definition under the same
     * name.
     */
    public static final RegistryObject<SoundEvent> WHISPER_WARM = register("whisper_warm");
    public static final RegistryObject<SoundEvent> WHISPER_TORCHES = register("whisper_torches");
    public static final RegistryObject<SoundEvent> WHISPER_TURN = register("whisper_turn");
    public static final RegistryObject<SoundEvent> WHISPER_FLAME = register("whisper_flame");
    public static final RegistryObject<SoundEvent> LAUGH = register("laugh");
    public static final RegistryObject<SoundEvent> KNOCK = register("knock");
    public static final RegistryObject<SoundEvent> DRAG = register("drag");

    /* Music: a calm ambient loop and a chase loop. */
    public static final RegistryObject<SoundEvent> MUSIC_AMBIENT = register("music_ambient");
    /**
     * The two music loops are ordinary sound events; nothing here sets them to loop.
     */
    public static final RegistryObject<SoundEvent> MUSIC_CHASE = register("music_chase");

    /** Polaroid camera: the shutter and the empty click. */
    public static final RegistryObject<SoundEvent> CAMERA_SHUTTER = register("camera_shutter");
    /**
     * Paired with CAMERA_SHUTTER; both follow the camera_ prefix convention.
     */
    public static final RegistryObject<SoundEvent> CAMERA_EMPTY = register("camera_empty");

    /** Gaunt sounds. */
    public static final RegistryObject<SoundEvent> GAUNT_SCREECH = register("gaunt_screech");
    public static final RegistryObject<SoundEvent> GAUNT_CHEW = register("gaunt_chew");
    /**
     * Gaunt sounds share the gaunt_ prefix, which makes them easy to find among the sound
     * definitions.
     */
    public static final RegistryObject<SoundEvent> GAUNT_SCRAMBLE = register("gaunt_scramble");

    /** Eyeshine sounds. */
    public static final RegistryObject<SoundEvent> EYESHINE_SCREAM = register("eyeshine_scream");
    public static final RegistryObject<SoundEvent> EYESHINE_SKITTER = register("eyeshine_skitter");
    public static final RegistryObject<SoundEvent> EYESHINE_BREATH = register("eyeshine_breath");
    /**
     * Last of the four eyeshine_ ids.
     */
    public static final RegistryObject<SoundEvent> EYESHINE_CLICK = register("eyeshine_click");

    /**
     * The lambda captures name, so each supplier builds its own ResourceLocation when registration
     * runs. For example, "drag" yields tallowman:drag for both the registry entry and the sound.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("tallowman", name)));
    }

    /**
     * Static holder only; never instantiated.
     */
    private ModSounds() {}
}
