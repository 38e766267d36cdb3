/*
 * Holds fixed texts and turns them into book item stacks. journalPage, fieldNote and note all go
 * through book, which writes title, author, generation, resolved and pages onto the stack's tag.
 * book relies on paginate, which packs blank-line-separated paragraphs into pages using
 * estimateLines as a rough line count. Journal indexes wrap with floorMod, so any int, negative or
 * large, picks a page, while field notes come from an immutable map keyed by entity id.
 */
package com.dalmetia.tallowman.lore;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** In-world writing: journal pages, notes, whispers, signs and field notes. */
public final class Lore {

    /** Diary pages of the journal; a random one is added to found loot. */
    public static final String[] JOURNAL = {
        "Day 1.\n\nThe village asks for more light. The nights are longer than they were.\n\nI have tallow enough for a month, if the cows hold.",
        "Day 9.\n\nThe cows did not hold. Something takes them at night and leaves only the fat behind.\n\nGenerous of it.\n\nI have made two hundred candles.",
        "Day 11.\n\nElias Thorne came to the shop. He is thin. Everyone is thin, but Elias is thin the way a fence is thin.\n\nHe asked if I had anything to eat. I gave him a candle by mistake.\n\nHe ate it.",
        "Day 14.\n\nA candle lit itself tonight. I did not touch it.\n\nThe flame leaned toward my bed as if it were listening.",
        "Day 20.\n\nThe children say a tall man walks the fields at night with a light on his head.\n\nHe does not come closer when they look at him.\n\nOnly when they look away.",
        "Day 23.\n\nI counted my candles.\n\n\nTwo hundred and one.",
        "Day 30.\n\nThe torches in the square keep going out. Not blown out. Snuffed.\n\nThere is wax on the stone where they stood. It is still warm.",
        "Day 31.\n\nI understand now. It does not hate the light.\n\nIt is jealous of it.\n\nEvery flame that is not its own is a theft.",
        "Day 34.\n\nMira did not come home. In her doorway there is a candle.\n\nThe wax is the colour of her hair.",
        "Day 38.\n\nIt came in daylight. It sat in the middle of the lane eating Thorne's last pig, with its back to the whole village, and nobody went out.\n\nAt dusk it got up and walked into the trees.\n\nThen the candles in my window lit themselves.",
        "Day 40.\n\nIt wants a wick that never burns out. It told me so, in my own voice, from the room I had just left.\n\nA heart burns for a long time if you are careful.",
        "Day 37.\n\nThe flock is gone. Elias is gone.\n\nSomething pale knelt in the far field tonight with a lamb in its hands. It had horns now. It looked at my lantern and stopped chewing.\n\nIt was not him. It was what he left behind when the tall one took his fat.",
        "Day 41.\n\nWater. It is the only thing it runs from.\n\nKeep a bucket by the bed.\n\nDo not sleep in the dark.\nDo not sleep in the light either.",
        "Day ?\n\nThe village is quiet now. I am writing by the last candle, and I know whose it is.\n\nIf you are reading this, it has already counted you.",
        "HE IS TALLER\nWHEN YOU\nDON'T LOOK\n\nHE IS TALLER\nWHEN YOU\nDON'T LOOK\n\nHE IS TALLER",
    };

    /** Notes by stage; the first two stages have none. */
    public static final String[] STAGE_NOTES = {
        "",
        "",
        "I saw your light from very far away.",
        "So many torches.\n\nYou are greedy with your light.",
        "Your heart would make a good wick.",
    };

    public static final String DEATH_NOTE = "Aldous made me.\nI made Aldous.\n\nSomeone will make me again.";

    public static final String[] WHISPERS = {
        "...warm...", "your light is so warm", "don't turn around",
        "i counted your torches", "one more", "it's dark behind you", "let me hold it", "you left the door open",
        "aldous made me. i made aldous.", "i can see your flame from here", "look away. just for a second.",
        "two hundred and two", "something is eating in the field", "he's so hungry. let him in.",
    };

    /** Sign texts, four lines each. */
    public static final String[][] SIGNS = {
        {"DON'T", "LOOK", "AWAY", ""},
        {"I WAS", "HERE", "", ""},
        {"COUNT", "YOUR", "TORCHES", ""},
        {"THE WICK", "NEEDS A", "HEART", ""},
        {"", "BEHIND", "YOU", ""},
        {"201", "202", "203", "..."},
    };

    /**
     * Each entry is a single paragraph with no newlines; the longest, 84 characters, estimates to
     * (84 + 18) / 19 = 5 lines, so paginate keeps any of them on one page.
     */
    public static final String[] WALL_NOTES = {
        "If you are reading this, you have already stopped moving. Thank you.",
        "Don't read this out loud. He can hear paper.",
        "Every word on this page is a candle. You just lit them all.",
        "There is a room with no windows. He is waiting for you there.",
        "Mira wants to play hide and seek. You're it.",
        "Turn around slowly. Slowly.",
        "He only counts the ones who read the notes. Now he's counting you.",
        "I nailed this here so you would stand still in the light. He likes you in the light.",
    };

    public static final String[] SELF_LINES = {
        "is someone there", "i can hear breathing",
        "who keeps putting out my torches", "it's so warm in here", "don't look behind me", "i'm not alone am i",
        "i let him in",
    };

    /** Field notes keyed by entity id (or "phantom"): title, then text. */
    public static final Map<String, String[]> FIELD_NOTES = Map.of(
        "tallowman:tallow_man",
        new String[]{"Field Notes: The Tallow Man",
            "Polaroid no. 3.\n\nThe flash stopped him. Not for long. Three seconds, maybe four, and he stood there smoking like a blown-out wick.\n\nHe wants light. He can't stand light that's GIVEN.\n\nKeep the camera loaded. It is the only thing I have that he hates."},
        "tallowman:mira",
        new String[]{"Field Notes: Mira",
            "Polaroid no. 9.\n\nA little girl in a nightdress. She posed for it. She laughed when the flash went off and then she wasn't there.\n\nWhen the print came up, it was a candle. Pale wax.\n\nThe wax was the colour of her hair."},
        "tallowman:aldous",
        new String[]{"Field Notes: Aldous Wren",
            "Polaroid no. 14.\n\nThe old chandler. He asked me to put the camera away.\n\nIn the print he is not alone. There is a hand on his shoulder. It is very long and it is dripping."},
        "tallowman:gaunt",
        new String[]{"Field Notes: The Gaunt",
            "Polaroid no. 21. Taken at night, from the treeline.\n\nIt was kneeling over one of the sheep. The flash caught its eyes and it went still, and so did I.\n\nYou can barely see it with your own eyes. Film sees it fine.\n\nThe village called it Elias. It is what the Tallow Man leaves after he takes the fat: skin, bone, horns, hunger. It doesn't eat the fat. It can't. It takes the meat, and HE comes for what's left.\n\nDon't walk the fields with food in your pockets.\n\nHe walks in daylight. He doesn't need the dark. The tall one has the night; this one has the day. When the sun goes down he gets up from whatever he's eating and walks into the trees, and that's when you should start counting your torches."},
        "phantom",
        new String[]{"Field Notes: The Extra Figure",
            "Polaroid no. 30.\n\nThere was nobody in the field when I took this. I'd swear to it.\n\nHe's in the print. Standing just past the fence, facing the camera. Facing me.\n\nI've started taking a photo before I go anywhere. Just to check."}
    );

    /**
     * A key not among the five map entries gives ItemStack.f_41583_ instead of a book, and a null
     * key throws, since maps built by Map.of reject null lookups; a known entry supplies the title
     * at index 0 and the body at index 1, under a fixed author.
     */
    public static ItemStack fieldNote(String key) {
        String[] note = FIELD_NOTES.get(key);
        return note == null ? ItemStack.f_41583_ : book(note[0], "R. Hale", note[1]);
    }

    /** A journal page item (written book) for diary index {@code i}, cycling. */
    public static ItemStack journalPage(int i) {
        // floorMod keeps the index in range for any int: with the 15 entries, 16 maps to 1 and -1
        // maps to 14.
        int idx = Math.floorMod(i, JOURNAL.length);
        // The title shows a one-based position, so index 14 reads (15/15); the number follows
        // array order, not the day written in the text.
        return book("Journal of Aldous Wren (" + (idx + 1) + "/" + JOURNAL.length + ")", "Aldous Wren", JOURNAL[idx]);
    }

    public static ItemStack randomJournalPage(RandomSource random) {
        // The bound is JOURNAL.length, so the floorMod in journalPage leaves the drawn index
        // unchanged.
        return journalPage(random.m_188503_(JOURNAL.length));
    }

    /** An anonymous note. */
    public static ItemStack note(String text) {
        // Goes through the same book path as the other texts, with a fixed title and the literal
        // author "???".
        return book("A Note in Wax", "???", text);
    }

    public static ItemStack book(String title, String author, String text) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        // Title and author are stored as plain strings; the page bodies below go in as serialized
        // text components instead.
        tag.m_128359_("title", title);
        tag.m_128359_("author", author);
        tag.m_128405_("generation", 3); // tattered — cannot be copied
        tag.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        // Each page from paginate becomes one list entry: the text is wrapped with
        // Component.m_237113_, coloured DARK_GRAY, serialized with Component.Serializer.m_130703_
        // and stored as a StringTag.
        for (String page : paginate(text)) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Component.m_237113_(page).m_130940_(ChatFormatting.DARK_GRAY))));
        }
        // An empty text leaves this list empty, because paginate returns no pages for it.
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Packs paragraphs onto book pages of about 13 lines each. A paragraph is
     * never split; one that does not fit starts a new page.
     */
    private static java.util.List<String> paginate(String text) {
        java.util.List<String> pages = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Splitting on a blank line makes the paragraphs; a run of three newlines leaves the third
        // at the start of the next paragraph, where estimateLines counts it as an extra empty
        // line.
        for (String para : text.split("\n\n")) {
            // The page so far is re-estimated from its full text each time, so the blank lines
            // already inserted between paragraphs count as one line each.
            int curLines = cur.length() == 0 ? 0 : estimateLines(cur.toString());
            // The +1 is the blank line that would separate the new paragraph. Example: a page at
            // 10 lines plus a 3-line paragraph gives 14, over 13, so the page is closed first; the
            // cur.length() check stops an empty page from being emitted, so an oversized paragraph
            // still lands on a page of its own.
            if (cur.length() > 0 && curLines + estimateLines(para) + 1 > 13) {
                pages.add(cur.toString());
                cur.setLength(0);
            }
            // No separator goes before the first paragraph of a page.
            if (cur.length() > 0) {
                cur.append("\n\n");
            }
            cur.append(para);
        }
        // Flushes the last page; an empty text leaves cur empty, so no page is added.
        if (cur.length() > 0) pages.add(cur.toString());
        return pages;
    }

    /** Rough line count, at about 19 characters per wrapped line. */
    private static int estimateLines(String text) {
        int lines = 0;
        // Each line costs its length divided by 19, rounded up, with a minimum of 1: 19 characters
        // is 1 line, 20 is 2, an empty line is 1. The -1 limit keeps trailing empty strings, so a
        // text ending in a newline counts that last empty line too.
        for (String l : text.split("\n", -1)) lines += Math.max(1, (l.length() + 18) / 19);
        return lines;
    }

    /**
     * Only static members are used; the private constructor stops instances being made.
     */
    private Lore() {}
}
