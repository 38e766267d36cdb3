/*
 * Declares the mod's five blocks lazily through a Forge deferred register: three decals (drip,
 * puddle, smear), a wax note and a candle pile. Each is built by a supplier only when registration
 * runs, so the RegistryObject fields stay empty until then. The four decal and note blocks share
 * one property chain, which per its inline comment means no collision, no occlusion and instant
 * break. The candle pile keeps only one call of that trio, adds 0.3f and a constant light level.
 * All five use PushReaction.DESTROY, so a piston breaks them instead of moving them.
 */
package com.dalmetia.tallowman.registry;

import com.dalmetia.tallowman.block.CandlePileBlock;
import com.dalmetia.tallowman.block.FloorDecalBlock;
import com.dalmetia.tallowman.block.TallowDripBlock;
import com.dalmetia.tallowman.block.WallDecalBlock;
import com.dalmetia.tallowman.block.WaxNoteBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Content blocks: decals and scenery props.
 */
public final class ModBlocks {

    /**
     * The "tallowman" namespace prefixes every name below, so "tallow_drip" becomes
     * tallowman:tallow_drip. ModItems reuses these paths for the matching BlockItems, which is
     * allowed because blocks and items live in separate registries.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "tallowman");

    /** Tallow drip decal. */
    public static final RegistryObject<Block> TALLOW_DRIP = BLOCKS.register("tallow_drip",
            () -> new TallowDripBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283761_)
                    .m_60910_().m_60955_().m_60966_() // no collision, no occlusion, instant break
                    .m_60918_(SoundType.f_154653_)
                    .m_278166_(PushReaction.DESTROY)));

    /** Floor blood pool decal. */
    public static final RegistryObject<Block> BLOOD_PUDDLE = BLOCKS.register("blood_puddle",
            () -> new FloorDecalBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60910_().m_60955_().m_60966_()
                    .m_60918_(SoundType.f_56751_)
                    .m_278166_(PushReaction.DESTROY)));

    /** Wall blood smear decal. */
    public static final RegistryObject<Block> BLOOD_SMEAR = BLOCKS.register("blood_smear",
            () -> new WallDecalBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60910_().m_60955_().m_60966_()
                    .m_60918_(SoundType.f_56751_)
                    .m_278166_(PushReaction.DESTROY)));

    /** A heap of candles that gives off light. */
    public static final RegistryObject<Block> CANDLE_PILE = BLOCKS.register("candle_pile",
            () -> new CandlePileBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283761_)
                    .m_60955_().m_60978_(0.3f)
                    .m_60918_(SoundType.f_154653_)
                    .m_60953_(s -> 10) // light level
                    .m_278166_(PushReaction.DESTROY)));

    /** Wax note prop. */
    public static final RegistryObject<Block> WAX_NOTE = BLOCKS.register("wax_note",
            () -> new WaxNoteBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283919_)
                    .m_60910_().m_60955_().m_60966_()
                    .m_60918_(SoundType.f_56745_)
                    .m_278166_(PushReaction.DESTROY)));

    /**
     * Holder of static registry fields only; never instantiated.
     */
    private ModBlocks() {}
}
