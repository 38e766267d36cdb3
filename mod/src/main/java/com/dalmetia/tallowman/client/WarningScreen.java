/*
 * Stands in front of the title screen until the player dismisses it once. onOpen swaps any opening
 * TitleScreen for a WarningScreen that keeps the original screen. Either button stores the
 * flashing choice, marks the warning as seen, and opens the kept screen. Escape does not close it,
 * so pressing a button is the only way on.
 */
package com.dalmetia.tallowman.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The content warning, shown before the title screen until dismissed. Also
 * where the accessibility choice is made (reduced flashing).
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "tallowman",
        bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class WarningScreen extends Screen {

    /**
     * The screen to open after dismissal; when onOpen builds this screen, it is the title screen
     * that was intercepted.
     */
    private final Screen next;
    /**
     * Ticks since the screen opened; the title flicker is its only use.
     */
    private int age;

    public WarningScreen(Screen next) {
        super(Component.m_237113_("Seed 201"));
        this.next = next;
    }

    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening event) {
        // Once the seen flag is set, title screens open untouched.
        if (event.getNewScreen() instanceof TitleScreen && !ClientPrefs.warningSeen()) {
            event.setNewScreen(new WarningScreen(event.getNewScreen()));
        }
    }

    @Override
    protected void m_7856_() {
        // Two 200-pixel buttons, centred 46 pixels below mid-height and 24 pixels apart.
        int w = 200;
        int y = this.f_96544_ / 2 + 46;
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("I understand. Let me in."),
                b -> close(false)).m_252987_(this.f_96543_ / 2 - w / 2, y, w, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Play with reduced flashing"),
                b -> close(true)).m_252987_(this.f_96543_ / 2 - w / 2, y + 24, w, 20).m_253136_());
    }

    private void close(boolean reduceFlashing) {
        // The flag is set before the next screen opens, so when the title screen opens again
        // onOpen lets it through instead of wrapping it once more.
        ClientPrefs.setReduceFlashing(reduceFlashing);
        ClientPrefs.setWarningSeen();
        Minecraft.m_91087_().m_91152_(next);
    }

    @Override
    public void m_86600_() {
        age++;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF050303);

        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 - 78;
        // Title flickers like a candle fault.
        int flick = (age / 3) % 17 == 0 ? 0x88 : 0xFF;
        g.m_280653_(this.f_96547_, Component.m_237113_("THE TALLOW MAN"), cx, y, flick << 24 | 0xE8D9B0);
        y += 22;

        String text = "This mod contains jumpscares, sudden loud sounds, flashing lights "
                + "and screen shake. It watches you play. It does not stop.\n\n"
                + "The Tallow Man owns the night. Something else owns the day.\n\n"
                + "Headphones recommended. Play in the dark.";
        // The double line breaks leave empty parts between paragraphs. Each part is wrapped to 320
        // pixels or to the screen width less 40, whichever is smaller, and each wrapped line moves
        // down 10 pixels.
        for (String para : text.split("\n")) {
            List<FormattedCharSequence> lines = this.f_96547_.m_92923_(
                    Component.m_237113_(para), Math.min(320, this.f_96543_ - 40));
            for (FormattedCharSequence line : lines) {
                g.m_280364_(this.f_96547_, line, cx, y, 0xFFB8A890);
                y += 10;
            }
        }

        g.m_280653_(this.f_96547_, Component.m_237113_("Made by Candlewright"), cx, this.f_96544_ - 14, 0xFF6A5A48);
        // The superclass draws the buttons over the text.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return false; // reading a warning is not optional
    }
}
