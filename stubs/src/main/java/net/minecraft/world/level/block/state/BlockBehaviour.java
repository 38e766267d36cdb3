// Stand-in for Minecraft 1.20.1: BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /** The full cube; a block whose outline is this very shape is solid on every face. */
    public static final VoxelShape FULL = Shapes.m_83048_(0, 0, 0, 1, 1, 1);
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** The outline shape; a full cube unless the block says otherwise. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.shape != null ? properties.shape : FULL;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** The state after the neighbour in direction dir changed; unchanged by default. */
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** entityInside: an entity's box overlaps this block; nothing by default. */
    public void m_7892_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
    }

    public boolean hasCollision() {
        return properties.hasCollision;
    }

    public boolean canOcclude() {
        return properties.canOcclude;
    }

    public SoundType soundType() {
        return properties.soundType;
    }

    public int lightEmission(BlockState state) {
        return properties.lightEmission.applyAsInt(state);
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        VoxelShape shape;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            // The colour is dropped here, while the game's properties keep it as the block's map
            // colour.
            return this;
        }

        /** No collision (and so no occlusion). */
        public Properties m_60910_() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties m_60955_() {
            canOcclude = false;
            return this;
        }

        /** Breaks instantly. */
        public Properties m_60966_() {
            return m_60978_(0.0f);
        }

        public Properties m_60978_(float strength) {
            // The strength is dropped here, while the game's properties store it as destroy time
            // and explosion resistance.
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            soundType = sound;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            lightEmission = light;
            return this;
        }

        public Properties m_278166_(PushReaction reaction) {
            // The push reaction is dropped here, while the game's properties keep it for pistons.
            return this;
        }

        /** Outline in pixels (0..16), for the vanilla blocks that are not full cubes. */
        public Properties shape(double x1, double y1, double z1, double x2, double y2, double z2) {
            shape = net.minecraft.world.level.block.Block.m_49796_(x1, y1, z1, x2, y2, z2);
            return this;
        }
    }
}
