// Stand-in for Minecraft 1.20.1: BlockState.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with one value for each of its properties. States are shared: each exists once. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** Whether placing a block here replaces this one: of the stand-in's blocks, only air. */
    public boolean m_247087_() {
        // The game also lets placement replace blocks marked replaceable, such as water and fire,
        // which here are never replaced.
        return m_60795_();
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<Property<?>, Comparable<?>> wanted = new LinkedHashMap<>(values);
        wanted.put(property, value);
        BlockState s = block.stateDefinition().state(wanted);
        if (s == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        return s;
    }

    /** This state with `name` set to the value written `value`, or null when the block has no such value. */
    public BlockState with(String name, String value) {
        Property<?> p = block.stateDefinition().property(name);
        return p == null ? null : with(p, value);
    }

    private <T extends Comparable<T>> BlockState with(Property<T> p, String value) {
        return p.parse(value).map(v -> m_61124_(p, v)).orElse(null);
    }

    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return block.m_7898_(this, level, pos);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.hasCollision() ? block.m_5940_(this, level, pos, null) : Shapes.m_83040_();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return m_60812_(level, pos);
    }

    /** Whether the face is a full solid square (here: a colliding block whose outline is the full cube). */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // The face is ignored, so a block here is sturdy on all six faces or none. The game checks
        // the shape of the given face, so a slab-like block can be sturdy on one side only.
        return block.hasCollision() && block.m_5940_(this, level, pos, null) == BlockBehaviour.FULL;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return m_60783_(level, pos, face);
    }

    public SoundType m_60827_() {
        return block.soundType();
    }

    public int lightEmission() {
        return block.lightEmission(this);
    }

    public boolean canOcclude() {
        return block.canOcclude();
    }

    public Map<Property<?>, Comparable<?>> values() {
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        // Prints the bare id before the brackets, as in minecraft:candle[lit=false], while the
        // game prints the block's own text, Block{minecraft:candle}, there.
        if (values.isEmpty()) return String.valueOf(block.id());
        return block.id() + values.entrySet().stream()
                .map(e -> e.getKey().name() + "=" + ((Property) e.getKey()).valueName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
