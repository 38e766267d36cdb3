/*
 * Draws a photo stack as a centered card sized from the screen height, with the photo's texture
 * under a dark cover that fades as development rises, and a caption read from the stack's tag. The
 * age counter and the one-shot whispered flag tie m_86600_ to m_88315_. A fully developed phantom
 * photo plays a whisper once, after 80 counts. Only after that does the picture start flickering
 * red.
 */
package com.dalmetia.tallowman.camera;

import com.dalmetia.tallowman.registry.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Full view of a polaroid photo: the card, the picture fading in while it develops, and its caption. */
@OnlyIn(Dist.CLIENT)
public class PhotoScreen extends Screen {
    private final ItemStack stack;
    /**
     * Incremented on each m_86600_ call. It delays the whisper and paces the red flicker.
     */
    private int age;
    /**
     * Keeps the whisper to one play per screen, and must be set before the red flicker can start.
     */
    private boolean whispered;

    public PhotoScreen(ItemStack stack) {
        super(Component.m_237115_("item.tallowman.polaroid_photo"));
        this.stack = stack;
    }

    @Override
    public void m_86600_() {
        this.age++;
        if (!this.whispered && this.age >= 80 && (PolaroidPhotoItem.flags(this.stack) & PolaroidPhotoItem.FLAG_PHANTOM) != 0
                && PolaroidPhotoItem.developed(this.stack, this.f_96541_.f_91073_) >= 1.0f) {
            this.whispered = true;
            this.f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(ModSounds.WHISPER_TURN.get(), 1.0f, 0.9f));
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        Minecraft mc = Minecraft.m_91087_();
        CompoundTag tag = this.stack.m_41783_();
        ResourceLocation tex = CameraClient.texture(this.stack);

        // The picture side is the screen height minus 70, kept within 96..192. For example, height
        // 240 gives img 170, border 10, a bottom strip of 40 and a 190 by 220 card.
        int img = Math.min(this.f_96544_ - 70, 192);
        img = Math.max(img, 96);
        int border = Math.max(6, img / 16);
        int bottom = border * 4;
        int cardW = img + border * 2;
        int cardH = img + border + bottom;
        int x = (this.f_96543_ - cardW) / 2;
        int y = (this.f_96544_ - cardH) / 2;

        // This translucent black rectangle is offset down and right and drawn before the card, so
        // it shows as the card's shadow.
        graphics.m_280509_(x + 3, y + 4, x + cardW + 3, y + cardH + 4, 0x66000000);
        graphics.m_280509_(x, y, x + cardW, y + cardH, 0xFFEDE8DA);

        int ix = x + border;
        int iy = y + border;
        graphics.m_280509_(ix - 1, iy - 1, ix + img + 1, iy + img + 1, 0xFFB8B0A0);

        float dev = PolaroidPhotoItem.developed(this.stack, mc.f_91073_);
        if (tex != null) {
            graphics.m_280163_(tex, ix, iy, 0.0f, 0.0f, img, img, img, img);
        }
        // The cover stays opaque for the first 8% of development, then falls linearly and is eased
        // by smoothstep. For example, dev 0.31 gives progress 0.25 and cover 0.75, eased to
        // 0.84375, which is alpha 215.
        float cover = 1.0f - Mth.m_14036_((dev - 0.08f) / 0.92f, 0.0f, 1.0f);
        cover = cover * cover * (3.0f - 2.0f * cover);
        if (cover > 0.0f) {
            int alpha = (int) (cover * 255);
            graphics.m_280509_(ix, iy, ix + img, iy + img, (alpha << 24) | 0x3A3D34);
        }
        if ((PolaroidPhotoItem.flags(this.stack) & PolaroidPhotoItem.FLAG_PHANTOM) != 0 && dev >= 1.0f
                && this.whispered && this.age / 3 % 23 == 0) {
            graphics.m_280509_(ix, iy, ix + img, iy + img, 0x40600000);
        }

        if (tag != null) {
            int cy = iy + img + border / 2 + 2;
            String line = "Day " + tag.m_128454_(PolaroidPhotoItem.TAG_DAY);
            graphics.m_280056_(this.f_96547_, line, ix + 2, cy, 0xFF4A4438, false);
            if (dev >= 1.0f) {
                List<String> subjects = PolaroidPhotoItem.subjects(this.stack);
                if ((PolaroidPhotoItem.flags(this.stack) & PolaroidPhotoItem.FLAG_PHANTOM) != 0) {
                    // The phantom text replaces the subject name, and its wording depends only on
                    // whether any subject was recorded.
                    Component who = Component.m_237113_(subjects.isEmpty() ? "who is that" : "who is that behind it");
                    graphics.m_280614_(this.f_96547_, who, ix + 2, cy + 11, 0xFF6A1010, false);
                } else if (!subjects.isEmpty()) {
                    Component who = PolaroidPhotoItem.subjectName(subjects.get(0));
                    graphics.m_280614_(this.f_96547_, who, ix + 2, cy + 11, 0xFF4A4438, false);
                }
            } else {
                graphics.m_280056_(this.f_96547_, "developing...", ix + 2, cy + 11, 0xFF8A8270, false);
            }
        }
        // Runs after the custom drawing, so anything the base screen renders sits above the card.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
