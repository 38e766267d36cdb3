// Stand-in for Forge 47: ForgeSpawnEggItem.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;

public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;

    /** The type is a supplier, resolved when the egg is used (after registration). */
    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor,
            int highlightColor, Item.Properties props) {
        super(props);
        this.type = type;
    }

    /** Used on a block face: its creature stands on that face; one egg is used up unless instabuild. */
    public InteractionResult useOn(BlockPlaceContext context) {
        // This also runs client-side, while Minecraft's spawn egg spawns only on the server.
        Mob mob = type.get().m_20615_(context.m_43725_());
        BlockPos pos = context.m_8083_();
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        context.m_43725_().m_7967_(mob);
        if (!context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
