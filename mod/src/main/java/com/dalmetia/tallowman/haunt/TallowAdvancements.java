package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowMan;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Grants the mod's own advancements.
 */
public final class TallowAdvancements {

    private TallowAdvancements() {
    }

    /** Grants a tallowman advancement and its root, logging any failure at debug level. */
    public static void grant(ServerPlayer player, String path) {
        try {
            if (player.f_8924_ == null) return;
            Advancement adv = player.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("tallowman", path));
            if (adv == null) return;
            // The root is granted first.
            Advancement root = player.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("tallowman", "root"));
            if (root != null && !player.m_8960_().m_135996_(root).m_8193_()) {
                player.m_8960_().m_135988_(root, "done");
            }
            if (!player.m_8960_().m_135996_(adv).m_8193_()) {
                player.m_8960_().m_135988_(adv, "done");
            }
        } catch (Exception e) {
            TallowMan.LOGGER.debug("Couldn't grant advancement {}", path, e);
        }
    }
}
