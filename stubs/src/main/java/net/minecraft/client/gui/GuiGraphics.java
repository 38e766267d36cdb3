// Stand-in for Minecraft 1.20.1: GuiGraphics.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

/**
 * Draws the GUI in GUI pixels: each draw prints one "[frame]" line (positions through the pose);
 * fills are also painted into the frame buffer.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final float[] color = {1, 1, 1, 1};

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack m_280168_() {
        return this.pose;
    }

    /**
     * In this stub only blits read this colour, and they only log it as a tint, whereas Minecraft
     * makes it the shader colour.
     */
    public void m_280246_(float red, float green, float blue, float alpha) {
        this.color[0] = red;
        this.color[1] = green;
        this.color[2] = blue;
        this.color[3] = alpha;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Vector3f a = this.pose.transform(x1, y1, 0);
        Vector3f b = this.pose.transform(x2, y2, 0);
        host.Out.println(String.format("[frame] fill %d %d %d %d #%08x", (int) a.x, (int) a.y, (int) b.x, (int) b.y, argb));
        paint((int) Math.min(a.x, b.x), (int) Math.min(a.y, b.y), (int) Math.max(a.x, b.x), (int) Math.max(a.y, b.y), argb);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        m_280509_(x1, y1, x2, y2, argb);
    }

    /** Blends the colour over the frame buffer, GUI pixels scaled to window pixels. */
    private void paint(int x1, int y1, int x2, int y2, int argb) {
        NativeImage image = this.minecraft.getMainRenderTarget().image;
        int s = Minecraft.GUI_SCALE;
        float a = (argb >>> 24) / 255f;
        if (a == 0) {
            return;
        }
        for (int y = Math.max(0, y1 * s); y < Math.min(image.getHeight(), y2 * s); y++) {
            for (int x = Math.max(0, x1 * s); x < Math.min(image.getWidth(), x2 * s); x++) {
                int old = image.getPixelRGBA(x, y);
                int out = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int src = argb >> (16 - shift) & 0xFF; // ARGB red is at 16, the image's red at 0
                    int dst = old >> shift & 0xFF;
                    out |= Math.round(src * a + dst * (1 - a)) << shift;
                }
                image.setPixelRGBA(x, y, out);
            }
        }
    }

    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text.isEmpty()) {
            return x;
        }
        Vector3f at = this.pose.transform(x, y, 0);
        float scale = this.pose.scaleX();
        host.Out.println(String.format("[frame] text \"%s\" %d %d #%08x%s", text, (int) at.x, (int) at.y, argb,
                scale == 1 ? "" : String.format(" x%.1f", scale)));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        return m_280056_(font, text, x, y, argb, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int argb, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, argb, shadow);
    }

    /** Text centred on x, with shadow. */
    public void m_280137_(Font font, String text, int centerX, int y, int argb) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, argb, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int argb) {
        m_280137_(font, text.getString(), centerX, y, argb);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int argb) {
        m_280137_(font, text.toString(), centerX, y, argb);
    }

    /** Draws a width x height region of the texture, its u/v region of uWidth x vHeight stretched to fit. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // In this stub a blit only logs, ignoring u, v, uWidth, vHeight and the texture size and
        // painting nothing into the frame buffer, whereas Minecraft draws that stretched texture
        // region.
        this.minecraft.getTextureManager().exists(texture);
        Vector3f at = this.pose.transform(x, y, 0);
        boolean tinted = this.color[0] != 1 || this.color[1] != 1 || this.color[2] != 1 || this.color[3] != 1;
        host.Out.println(String.format("[frame] blit %s %d %d %dx%d%s", texture, (int) at.x, (int) at.y, width, height,
                tinted ? String.format(" tint %.2f %.2f %.2f %.2f", this.color[0], this.color[1], this.color[2], this.color[3]) : ""));
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        m_280411_(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }
}
