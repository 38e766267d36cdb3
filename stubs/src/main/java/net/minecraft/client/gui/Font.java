// Stand-in for Minecraft 1.20.1: Font.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The default font, measured as a fixed 6 pixels per character. */
public class Font {
    /** One laid-out line of text. */
    public record Line(String text) implements FormattedCharSequence {
        @Override
        public String toString() {
            return this.text;
        }
    }

    public int m_92895_(String text) {
        return text.length() * 6;
    }

    /** Word-wraps the text into lines no wider than maxWidth (a longer word keeps its own line). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && m_92895_(next) > maxWidth) {
                lines.add(new Line(line));
                next = word;
            }
            line = next;
        }
        lines.add(new Line(line));
        return lines;
    }
}
