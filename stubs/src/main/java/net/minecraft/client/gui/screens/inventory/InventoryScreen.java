// Stand-in for Minecraft 1.20.1: InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

public class InventoryScreen extends net.minecraft.client.gui.screens.Screen {
    private InventoryScreen() {
        super(Component.m_237115_("container.crafting"));
    }

    /** Draws the entity as a portrait with its feet at x y, scaled, turned by the pose. */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose,
                                 @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
        // Unlike the game, this stub prints each portrait, ignores cameraOrientation (which the
        // game uses to override the camera), and neither toggles shadows nor flushes buffers.
        host.Out.println("[frame] portrait #" + entity.m_19879_() + " " + x + " " + y + " scale " + scale);
        PoseStack stack = graphics.m_280168_();
        stack.m_85836_();
        stack.m_252880_(x, y, 50);
        stack.m_85841_(scale, scale, -scale);
        stack.mulPose(pose);
        Minecraft mc = Minecraft.m_91087_();
        mc.getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 1, stack, mc.renderBuffers().bufferSource(), 0xF000F0);
        stack.m_85849_();
    }
}
