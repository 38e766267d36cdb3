// Stand-in for Minecraft 1.20.1: BlockPlaceContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Placing a block by hand: where it goes, the face of the block that was clicked, who and with what. */
public class BlockPlaceContext {
    private final Level level;
    private final BlockPos pos;
    private final Direction face;
    private final Player player;
    private final ItemStack stack;

    private BlockPlaceContext(Level level, BlockPos pos, Direction face, Player player, ItemStack stack) {
        this.level = level;
        this.pos = pos;
        this.face = face;
        this.player = player;
        this.stack = stack;
    }

    /** A player clicking a face of a block with a stack: the clicked block is replaced if it can be, else its neighbour. */
    public static BlockPlaceContext clicked(Player player, ItemStack stack, BlockPos clicked, Direction face) {
        Level level = player.m_9236_();
        // Replaceability ignores the held item here; the game asks the block with the context, so
        // a slab can join a slab.
        BlockPos pos = level.m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(face);
        return new BlockPlaceContext(level, pos, face, player, stack);
    }

    public Level m_43725_() {
        return level;
    }

    public BlockPos m_8083_() {
        return pos;
    }

    public Direction m_43719_() {
        return face;
    }

    /** getPlayer (null when no one placed it) */
    public Player m_43723_() {
        return player;
    }

    /** getItemInHand */
    public ItemStack m_43722_() {
        return stack;
    }

    /** canPlace: the target position is loaded and holds a replaceable block. */
    public boolean m_7059_() {
        return level.m_46749_(pos) && level.m_8055_(pos).m_247087_();
    }
}
