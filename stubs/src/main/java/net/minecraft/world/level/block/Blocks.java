// Stand-in for Minecraft 1.20.1: Blocks.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.Tags;

/** The vanilla blocks the mod names (SRG names) and those needed to build a scene (plain names). */
public class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_()));
    public static final Block STONE = register("stone", new Block(Properties.m_284310_()));
    public static final Block DIRT = register("dirt", new Block(Properties.m_284310_().m_60918_(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.m_284310_().m_60918_(SoundType.GRASS)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.m_284310_().m_60918_(SoundType.WOOD))
            .tag(BlockTags.f_13106_));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.m_284310_().m_60955_().m_60918_(SoundType.GRASS))
            .tag(BlockTags.f_13035_));
    public static final Block GLASS = register("glass", new Block(Properties.m_284310_().m_60955_().m_60918_(SoundType.GLASS))
            .tag(Tags.Blocks.GLASS));
    /**
     * Only a facing here, while the game's bed also has part and occupied properties and fills two
     * blocks.
     */
    public static final Block RED_BED = register("red_bed", new Facing(wood().shape(0, 0, 0, 16, 9, 16)));
    public static final Block CHEST = register("chest", new Facing(wood().shape(1, 0, 1, 15, 14, 15)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(wood().m_60955_(), true));
    /** iron_door */
    public static final Block f_50166_ = register("iron_door", new DoorBlock(Properties.m_284310_().m_60955_(), false));
    /** torch */
    public static final Block f_50081_ = register("torch", new Block(torch(14)));
    /** wall_torch */
    public static final Block f_50082_ = register("wall_torch", new Facing(torch(14)));
    /** soul_torch */
    public static final Block f_50139_ = register("soul_torch", new Block(torch(10)));
    /** soul_wall_torch */
    public static final Block f_50140_ = register("soul_wall_torch", new Facing(torch(10)));
    /** lantern */
    public static final Block f_50681_ = register("lantern", new Block(lantern(15)));
    /** soul_lantern */
    public static final Block f_50682_ = register("soul_lantern", new Block(lantern(10)));
    /**
     * Light is a fixed 3 when lit, while the game gives three per candle in the block.
     */
    public static final Block CANDLE = register("candle", new AbstractCandleBlock(Properties.m_284310_().m_60955_()
            .m_60918_(SoundType.f_154653_).shape(7, 0, 7, 9, 6, 9).m_60953_(lit(3))) {}
            .tag(BlockTags.f_144265_));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(wood().m_60955_()
            .shape(0, 0, 0, 16, 7, 16).m_60953_(lit(15))));
    /** carved_pumpkin */
    public static final Block f_50143_ = register("carved_pumpkin", new CarvedPumpkinBlock(wood()));
    /** jack_o_lantern */
    public static final Block f_50144_ = register("jack_o_lantern", new CarvedPumpkinBlock(wood().m_60953_(s -> 15)));
    /** oak_sign */
    public static final Block f_50153_ = register("oak_sign", new StandingSignBlock(wood().m_60910_()));
    /** chain */
    public static final Block f_50184_ = register("chain", new Block(Properties.m_284310_().m_60955_()
            .m_60918_(SoundType.CHAIN).shape(6.5, 0, 6.5, 9.5, 16, 9.5)));
    /** cobweb */
    public static final Block f_50033_ = register("cobweb", new Block(Properties.m_284310_().m_60910_()));
    /** blackstone */
    public static final Block f_50730_ = register("blackstone", new Block(Properties.m_284310_()));
    /** polished_blackstone_bricks */
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(Properties.m_284310_()));
    /** cracked_polished_blackstone_bricks */
    public static final Block f_50736_ = register("cracked_polished_blackstone_bricks", new Block(Properties.m_284310_()));
    /** gilded_blackstone */
    public static final Block f_50741_ = register("gilded_blackstone", new Block(Properties.m_284310_()));
    /** polished_blackstone */
    public static final Block f_50745_ = register("polished_blackstone", new Block(Properties.m_284310_()));

    /** fire: hurts whatever stands in it by 1 (in_fire) */
    public static final Block FIRE = register("fire", new Block(Properties.m_284310_().m_60910_().m_60953_(s -> 15)) {
        @Override
        public void m_7892_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                            net.minecraft.world.entity.Entity entity) {
            // Only deals the damage here, while the game's fire also sets a non-immune entity
            // burning.
            entity.m_6469_(level.damageSources().inFire(), 1.0F);
        }
    });
    /** water: the world's one fluid */
    public static final Block WATER = register("water", new Block(Properties.m_284310_().m_60910_()));

    private static Properties wood() {
        return Properties.m_284310_().m_60918_(SoundType.WOOD);
    }

    private static Properties torch(int light) {
        return wood().m_60910_().m_60966_().m_60953_(s -> light);
    }

    private static Properties lantern(int light) {
        return Properties.m_284310_().m_60955_().m_60918_(SoundType.LANTERN).shape(5, 0, 5, 11, 7, 11)
                .m_60953_(s -> light);
    }

    private static java.util.function.ToIntFunction<BlockState> lit(int light) {
        return s -> s.m_61143_(BlockStateProperties.f_61443_) ? light : 0;
    }

    private static Block register(String path, Block block) {
        block.setId(new ResourceLocation("minecraft", path));
        return block;
    }

    /** Indexes a block by its id (Block.setId calls this, for mod blocks too). */
    static void index(Block block) {
        BY_ID.put(block.id().toString(), block);
    }

    /** A block by id ("stone" means "minecraft:stone"), or null. */
    public static Block byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }

    /** A block with a horizontal facing (default north, its first value). */
    private static class Facing extends Block {
        Facing(Properties properties) {
            super(properties);
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(BlockStateProperties.f_61374_);
        }
    }
}
