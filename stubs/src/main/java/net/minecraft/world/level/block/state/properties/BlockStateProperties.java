// Stand-in for Minecraft 1.20.1: BlockStateProperties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    /** lit */
    public static final BooleanProperty f_61443_ = BooleanProperty.create("lit");
    /** facing, horizontal */
    public static final DirectionProperty f_61374_ = DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
}
