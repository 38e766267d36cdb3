/*
 * Holds all of the mod's lore text as static constants and turns entries into book item stacks.
 * The indexed helpers (journalPage, miraPage, halePage, serverLog) wrap their index with floorMod
 * and pass book() a title numbered "(n/total)". randomLoreBook picks among these sources with one
 * weighted roll, and fieldNote looks up FIELD_NOTES by an entity id string. book() fills the
 * stack's tag and hands the text to paginate, which splits on blank lines and packs the pieces
 * using estimateLines' character-based line estimate. No state is shared: every member is static
 * and the constants are only read here.
 */
package com.dalmetia.tallowman.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The journal and the notes.
 *
 * Lore text for the journal, diaries, notes, signs and whispers, plus helpers
 * that turn it into written books.
 */
public final class Lore {

    /**
     * Chronological journal pages of Aldous Wren.
     */
    public static final String[] JOURNAL = {
        // 1 -- baseline
        """
        Day 1.

        The village asks for more light. The nights are longer than they were.

        I have tallow enough for a month, if the cows hold.""",
        // 2 -- Edith appears, subtle tension
        """
        Day 2.

        Edith says I work too late. She says the shop smells of the slaughterhouse and the bed smells of the shop.

        She is right. Tallow does not wash out. It gets into the grain of the wood, and into you.

        I told her the village needs light. She said the village needs sleep.""",
        // 3 -- first customer weirdness (Corwin, mine)
        """
        Day 4.

        Old Corwin from the mine bought forty candles and paid in silver he must have been saving for years.

        I asked him what he needed so many for. He said: so it can see we're still awake.

        I did not ask what it was.""",
        // 4 -- mine trouble
        """
        Day 6.

        The men from the mine came for candles again. Twice what they took last week.

        They say it isn't the dark they mind. It's what's in it. Little lights, six of them, out past the end of the lamplight, the way a cat's eyes catch a lantern. They call it Eyeshine.

        It never comes into the light. It just watches. It is always watching.""",
        // 5 -- the cows are taken
        """
        Day 9.

        The cows did not hold. Something takes them at night and leaves only the fat behind.

        Generous of it.

        I have made two hundred candles.""",
        // 6 -- Elias Thorne
        """
        Day 11.

        Elias Thorne came to the shop. He is thin. Everyone is thin, but Elias is thin the way a fence is thin.

        He asked if I had anything to eat. I gave him a candle by mistake.

        He ate it.""",
        // 7 -- a candle lights itself
        """
        Day 14.

        A candle lit itself tonight. I did not touch it.

        The flame leaned toward my bed as if it were listening.""",
        // 8 -- Edith notices things
        """
        Day 17.

        Edith woke me. She said someone was standing at the foot of the bed.

        There was nobody. But the candle on the dresser had burned down to nothing in a single night, and it was a twelve-hour candle.

        And the wax had run uphill.""",
        // 9 -- the children's tall man
        """
        Day 20.

        The children say a tall man walks the fields at night with a light on his head.

        He does not come closer when they look at him.

        Only when they look away.""",
        // 10 -- first tally mention
        """
        Day 23.

        I counted my candles.


        Two hundred and one.""",
        // 11 -- the moulds
        """
        Day 26.

        I tried to stop making them. I put the moulds away.

        In the morning the moulds were back on the bench and full. Two hundred of them, cooling.

        I did not pour them. My hands smelled of tallow when I woke.""",
        // 12 -- Corwin's disappearance
        """
        Day 28.

        The mine is closed. Corwin went down alone with a lantern to fetch his tools and the others heard him call up the shaft.

        He said: 'they're all lit up down here. All their eyes.'

        Then the lantern went out.

        They did not go down after him.""",
        // 13 -- snuffed torches
        """
        Day 30.

        The torches in the square keep going out. Not blown out. Snuffed.

        There is wax on the stone where they stood. It is still warm.""",
        // 14 -- jealous of the light
        """
        Day 31.

        I understand now. It does not hate the light.

        It is jealous of it.

        Every flame that is not its own is a theft.""",
        // 15 -- Edith is gone
        """
        Day 33.

        Edith is gone.

        There is a candle on her side of the bed. It is the most beautiful one I have ever made.

        I did not make it.

        I cannot bring myself to light it, and I cannot bring myself to throw it away.""",
        // 16 -- Mira
        """
        Day 34.

        Mira did not come home. In her doorway there is a candle.

        The wax is the colour of her hair.""",
        // 17 -- Mira's mother
        """
        Day 35.

        Mira's mother came to the shop with her eyes red and asked me to make a candle for the window, so Mira can find her way home.

        I made it. I made it well.

        When I put it in her hands it was already warm.""",
        // 18 -- Elias becomes thing
        """
        Day 37.

        The flock is gone. Elias is gone.

        Something pale knelt in the far field tonight with a lamb in its hands. It had horns now. It looked at my lantern and stopped chewing.

        It was not him. It was what he left behind when the tall one took his fat.""",
        // 19 -- Gaunt by day
        """
        Day 38.

        It came in daylight. It sat in the middle of the lane eating Thorne's last pig, with its back to the whole village, and nobody went out.

        At dusk it got up and walked into the trees.

        Then the candles in my window lit themselves.""",
        // 20 -- counting
        """
        Day 39.

        I have started counting again. Every night. The torches in the square, the candles in the windows, the lanterns at the mine.

        There are always fewer in the morning.

        Tonight I counted the people.""",
        // 21 -- the wick
        """
        Day 40.

        It wants a wick that never burns out. It told me so, in my own voice, from the room I had just left.

        A heart burns for a long time if you are careful.""",
        // 22 -- water
        """
        Day 41.

        Water. It is the only thing it runs from.

        Keep a bucket by the bed.

        Do not sleep in the dark.
        Do not sleep in the light either.""",
        // 23 -- last dated page
        """
        Day ?

        The village is quiet now. I am writing by the last candle, and I know whose it is.

        If you are reading this, it has already counted you.""",
        // 24 -- finale
        """
        HE IS TALLER
        WHEN YOU
        DON'T LOOK

        HE IS TALLER
        WHEN YOU
        DON'T LOOK

        HE IS TALLER""",
    };

    public static final String[] STAGE_NOTES = {
        "",
        "",
        "I saw your light from very far away.",
        "So many torches.\n\nYou are greedy with your light.",
        "Your heart would make a good wick.",
    };

    public static final String DEATH_NOTE = """
        Aldous made me.
        I made Aldous.

        Someone will make me again.""";

    // --- whispers ---

    public static final String[] WHISPERS = {
        "...warm...",
        "your light is so warm",
        "don't turn around",
        "i counted your torches",
        "one more",
        "it's dark behind you",
        "let me hold it",
        "you left the door open",
        "aldous made me. i made aldous.",
        "i can see your flame from here",
        "look away. just for a second.",
        "two hundred and two",
        "something is eating in the field",
        "he's so hungry. let him in.",
    };

    // --- signs ---

    public static final String[][] SIGNS = {
        { "DON'T", "LOOK", "AWAY", "" },
        { "I WAS", "HERE", "", "" },
        { "COUNT", "YOUR", "TORCHES", "" },
        { "THE WICK", "NEEDS A", "HEART", "" },
        { "", "BEHIND", "YOU", "" },
        { "201", "202", "203", "..." },
    };

    // --- wall notes ---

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
        "is someone there",
        "i can hear breathing",
        "who keeps putting out my torches",
        "it's so warm in here",
        "don't look behind me",
        "i'm not alone am i",
        "i let him in",
    };

    /**
     * The Polaroid field log, keyed by entity id: a title and one text per
     * photographable entity, signed by R. Hale when built into a book.
     */
    public static final Map<String, String[]> FIELD_NOTES = Map.of(
        "tallowman:tallow_man", new String[] {
            "Field Notes: The Tallow Man",
            """
            Polaroid no. 3.

            The flash stopped him. Not for long. Three seconds, maybe four, and he stood there smoking like a blown-out wick.

            He wants light. He can't stand light that's GIVEN.

            Keep the camera loaded. It is the only thing I have that he hates."""
        },
        "tallowman:mira", new String[] {
            "Field Notes: Mira",
            """
            Polaroid no. 9.

            A little girl in a nightdress. She posed for it. She laughed when the flash went off and then she wasn't there.

            When the print came up, it was a candle. Pale wax.

            The wax was the colour of her hair."""
        },
        "tallowman:aldous", new String[] {
            "Field Notes: Aldous Wren",
            """
            Polaroid no. 14.

            The old chandler. He asked me to put the camera away.

            In the print he is not alone. There is a hand on his shoulder. It is very long and it is dripping."""
        },
        "tallowman:gaunt", new String[] {
            "Field Notes: The Gaunt",
            """
            Polaroid no. 21. Taken at night, from the treeline.

            It was kneeling over one of the sheep. The flash caught its eyes and it went still, and so did I.

            You can barely see it with your own eyes. Film sees it fine.

            The village called it Elias. It is what the Tallow Man leaves after he takes the fat: skin, bone, horns, hunger. It doesn't eat the fat. It can't. It takes the meat, and HE comes for what's left.

            Don't walk the fields with food in your pockets.

            He walks in daylight. He doesn't need the dark. The tall one has the night; this one has the day. When the sun goes down he gets up from whatever he's eating and walks into the trees, and that's when you should start counting your torches."""
        },
        "tallowman:eyeshine", new String[] {
            "Field Notes: Eyeshine",
            """
            Polaroid no. 26. The old mine under the village.

            The flash lit up the whole tunnel and it was RIGHT THERE. Ten feet from me. Black and wet as the rock, low on bent-back legs, a long neck, six eyes, and it had been there the whole time. Its jaw opens SIDEWAYS.

            It screamed at the light and went off up the wall on all fours.

            It doesn't want your candles. It wants you to put them out. It hates light like it hurts.

            It's never once come into the lamplight. Keep your torches close, and don't look up."""
        },
        "phantom", new String[] {
            "Field Notes: The Extra Figure",
            """
            Polaroid no. 30.

            There was nobody in the field when I took this. I'd swear to it.

            He's in the print. Standing just past the fence, facing the camera. Facing me.

            I've started taking a photo before I go anywhere. Just to check."""
        }
    );

    // =====================================================================
    // The puzzle sources: hand-kept books you can READ (written-book items,
    // pages split from the text here at paragraph breaks where possible).
    // =====================================================================

    /** Mira's diary, one entry per book. */
    public static final String[] MIRA_DIARY = {
        """
        My name is Mira and I am 8 and this is my diary.

        Mr Wren the candle man gave me a candle for my window. It smells like the barn but Mum says it is a nice thing to have.

        I am not scared of the dark. Only of the tall man.""",
        """
        The tall man stood at the end of the lane again. He doesn't walk when you look. He waits.

        I looked for a long time. My eyes got tired and wet.

        When I blinked he was at the gate.""",
        """
        He waved at me.

        He has very long fingers. They drip.

        I waved back. I don't know why I did that. Mum says never wave at strangers.""",
        """
        He said he can make me a candle that never goes out so I will never have to be in the dark again.

        He said he just needs something to make it from.

        I said OK.""",
        """
        I am going to follow him tonight. He says it isn't far. He says there is a room with no windows where it is always warm.

        I will leave my candle in the doorway so Mum knows where I went.""",
        """
        it is warm here

        it is so warm

        i can't feel my hands any more but i can see them dripping

        if you find this don't follow me. i'll come and get you. i'll hum so you know it's me.

        don't follow me""",
    };

    /** R. Hale's field notebook, one entry per book. */
    public static final String[] HALE_NOTEBOOK = {
        """
        R. HALE. FIELD NOTEBOOK. 1987.

        Came up the valley looking for a village that's on the old survey maps and nowhere else. Locals call it 'two hundred and one', after something in a story nobody will finish telling.

        Brought the instant camera. The light here is strange. Everything photographs a little wrong.""",
        """
        Found it. Twenty-odd houses, roofs mostly in. Every window has a candle in it. Every single one.

        None of them are lit, but all the wicks are black. Someone has been lighting them.

        The chandler's shop is the only building with a lock. It is locked from the inside.""",
        """
        Night one. I set up in the schoolhouse. Twice I heard something walk the length of the lane and stop outside.

        I took a photo through the window at the noise. Nothing in the frame.

        In the print, the lane is full of people. All of them have candles for heads.""",
        """
        Day three. A goat screamed in the field at noon. There are no goats here. There are no animals here at all.

        The thing in the field was sitting with its back to me eating something red. It had horns and it was wearing what was left of a shirt.

        I didn't take the photo. I'm ashamed of that.""",
        """
        Went into the old mine with every torch I had. Eyes, everywhere past the edge of the light. Hundreds, I thought, then realised it was six, moving, always six.

        I used the flash. I saw it. I won't describe it. I came up the ladder faster than I have ever done anything.""",
        """
        Last entry. My candle has gone out three times tonight and I didn't blow on it.

        If you find this notebook: the seed is the village. The village is the seed. You can't leave it by walking. I've tried.

        He's counting my torches.

        There's one less.""",
    };

    /** "server_log_201.txt": a multiplayer world's log, one part per book. */
    public static final String[] SERVER_LOG = {
        """
        server_log_201.txt

        [19:02:11] Server started
        [19:02:40] Wren joined the game
        [19:03:02] <Wren> hello?
        [19:03:15] <Wren> is anyone else on
        [19:05:48] <Wren> theres a guy standing on the hill
        [19:05:51] <Wren> he doesnt have a nametag""",
        """
        [19:09:30] <Wren> my torches keep going out
        [19:09:44] <Wren> im not breaking them
        [19:12:02] <Wren> theres wax on the floor where they were
        [19:14:57] <Wren> ok he is closer
        [19:15:01] <Wren> only when i look away
        [19:15:03] <Wren> dont look away""",
        """
        [19:21:40] <Wren> i built a house with no windows so he cant look in
        [19:22:12] <Wren> theres knocking
        [19:22:13] <Wren> on the inside
        [19:22:58] Wren left the game
        [19:22:58] Wren joined the game
        [19:22:59] Wren joined the game
        [19:23:00] Wren joined the game""",
        """
        [19:23:31] <Wren> it's warm in here
        [19:23:32] <Wren> come in
        [19:23:32] <Wren> come in
        [19:23:33] <Wren> come in

        [19:40:00] There are 201 of a max of 1 players online: Wren, Wren, Wren, Wren, Wren, Wren, Wren, Wren, Wren, Wren, ...""",
    };

    /** 'RULES FOR SEED 201'. Includes a rule 11 that disowns itself. */
    public static final String RULES = """
        RULES FOR SEED 201
        (found nailed to a door. the nails are wax.)

        1. Count your torches every night. If there are fewer, do not go looking for the rest.

        2. If something stands at the edge of your light, do not look away. Do not look too long either.

        3. If you hear your name, DO NOT ANSWER. Not in your head, not out loud, not in chat.

        4. If there is knocking at your door at night, do not open it. Nobody you know knocks.

        5. Never sleep in the dark.

        6. Keep water close. It is the only thing he runs from.

        7. If you see a little girl with a candle, do not follow her, whatever she hums.

        8. In daylight, if something is eating in the field, walk away slowly. Do not let it see you watching.

        9. Underground, do not look up.

        10. If a photograph shows someone who wasn't there, leave. Now.

        11. There is no rule 11. If you remember a rule 11, it was not written by me.""";

    public static ItemStack miraPage(int index) {
        // floorMod keeps any int, negatives included, inside the array. With six entries, -1
        // becomes 5 and the title reads "(6/6)". The number shown is one-based.
        index = Math.floorMod(index, MIRA_DIARY.length);
        return book("Mira's Diary (" + (index + 1) + "/" + MIRA_DIARY.length + ")", "Mira", MIRA_DIARY[index]);
    }

    public static ItemStack halePage(int index) {
        // Wraps the same way as miraPage. The author is "R. Hale", the same signature fieldNote
        // uses.
        index = Math.floorMod(index, HALE_NOTEBOOK.length);
        return book("Field Notebook (" + (index + 1) + "/" + HALE_NOTEBOOK.length + ")", "R. Hale", HALE_NOTEBOOK[index]);
    }

    public static ItemStack serverLog(int index) {
        // There are four parts, so index 5 wraps to 1 and is titled "(2/4)".
        index = Math.floorMod(index, SERVER_LOG.length);
        return book("server_log_201.txt (" + (index + 1) + "/" + SERVER_LOG.length + ")", "Server", SERVER_LOG[index]);
    }

    public static ItemStack rules() {
        // RULES is a single text, so no index is taken. Its eleven numbered paragraphs far exceed
        // 13 estimated lines, so book() spreads them over several pages.
        return book("RULES FOR SEED 201", "???", RULES);
    }

    /** Weighted pick across all the lore books. */
    public static ItemStack randomLoreBook(RandomSource rng) {
        // One roll picks the source, then the chosen helper draws its own index from the same rng.
        // Every branch except the rules therefore consumes two draws. The bands are below 0.55
        // journal, then 0.15 each for Mira and Hale, 0.10 for the server log, and the rest for the
        // rules. For example, r = 0.72 fails 0.55 and 0.70 and passes 0.85, giving a Hale notebook
        // entry.
        float r = rng.m_188501_();
        if (r < 0.55f) return randomJournalPage(rng);            // the bulk of the books
        // Each bound is the target array's length. Any value outside that range would still be
        // wrapped by the helper's floorMod.
        if (r < 0.70f) return miraPage(rng.m_188503_(MIRA_DIARY.length));
        if (r < 0.85f) return halePage(rng.m_188503_(HALE_NOTEBOOK.length));
        if (r < 0.95f) return serverLog(rng.m_188503_(SERVER_LOG.length));
        return rules();
    }

    /** Returns the field note for a registry id, or EMPTY if it has none. */
    public static ItemStack fieldNote(String registryId) {
        // Lookup is by exact string. The keys are namespaced ids, except "phantom". Maps from
        // Map.of throw NullPointerException for a null key, so a null id never reaches the
        // empty-stack return.
        String[] note = FIELD_NOTES.get(registryId);
        if (note == null) return ItemStack.f_41583_;
        // Every entry shown holds the title at index 0 and the body at index 1. An entry shorter
        // than two elements would fail here.
        return book(note[0], "R. Hale", note[1]);
    }

    /** A single journal page as a written book (the index wraps around). */
    public static ItemStack journalPage(int index) {
        // There are 24 entries, so index 24 wraps to 0 and is titled "(1/24)", and index -1 gives
        // "(24/24)".
        int i = Math.floorMod(index, JOURNAL.length);
        return book("Journal of Aldous Wren (" + (i + 1) + "/" + JOURNAL.length + ")",
            "Aldous Wren", JOURNAL[i]);
    }

    public static ItemStack randomJournalPage(RandomSource rng) {
        // The bound is the journal length, and journalPage wraps the result again with floorMod.
        return journalPage(rng.m_188503_(JOURNAL.length));
    }

    public static ItemStack note(String text) {
        // The title and the "???" author are fixed. Only the text varies, and it is paginated like
        // any other book.
        return book("A Note in Wax", "???", text);
    }

    /** Builds a written-book stack, paginated by estimated line count. */
    public static ItemStack book(String title, String author, String text) {
        // The stack is created first, then its tag gets title, author, generation and resolved,
        // and last the page list.
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", title);
        tag.m_128359_("author", author);
        tag.m_128405_("generation", 3); // 3 = tattered
        tag.m_128379_("resolved", true);
        ListTag pages = new ListTag();
        // Each page becomes a dark-gray text component, is serialized by Component.Serializer, and
        // is stored as a string tag in paginate's order.
        for (String page : paginate(text)) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237113_(page).m_130940_(ChatFormatting.DARK_GRAY))));
        }
        // Empty text leaves paginate's result empty, so the book is stored with no pages.
        tag.m_128365_("pages", pages);
        return book;
    }

    /** Greedy pagination at about 13 estimated lines per page. */
    private static List<String> paginate(String text) {
        // The cap is in estimated lines, not rendered lines. Whole paragraphs are first held to
        // maxLines - 1 = 12, and page packing then caps each page at 13.
        final int maxLines = 13;
        List<String> pages = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        List<String> paras = new ArrayList<>();
        // Text blocks end lines with \n, so a blank line between paragraphs is "\n\n". A triple
        // newline, as in the Day 23 journal entry, leaves a leading "\n" on the next piece, so the
        // extra blank line survives onto the page.
        for (String para : text.split("\n\n")) {
            // A paragraph of up to 12 estimated lines passes through whole; anything taller is
            // split at its single newlines.
            if (estimateLines(para) <= maxLines - 1) {
                paras.add(para);
            } else {
                // paragraph too tall for one page: split on single newlines.
                StringBuilder chunk = new StringBuilder();
                for (String line : para.split("\n")) {
                    // A chunk is closed only when it already has text and adding the next line
                    // would exceed 12 estimated lines. A single line over 228 characters (more
                    // than 12 estimated lines) still becomes a chunk on its own, so one chunk can
                    // exceed the limit.
                    if (chunk.length() > 0 && estimateLines(chunk + "\n" + line) > maxLines - 1) {
                        paras.add(chunk.toString());
                        chunk.setLength(0);
                    }
                    if (chunk.length() > 0) chunk.append("\n");
                    chunk.append(line);
                }
                // Flushes the last chunk; without this the paragraph's tail would be dropped.
                if (chunk.length() > 0) paras.add(chunk.toString());
            }
        }
        // Second pass: greedily packs the pieces onto pages, joining pieces with a blank line.
        for (String para : paras) {
            // The whole page is re-estimated each time. Blank lines already on the page count as
            // one line each.
            int lines = cur.length() == 0 ? 0 : estimateLines(cur.toString());
            // The cost of adding a piece is the page's lines, plus the piece's lines, plus 1 for
            // the new blank separator. For example, a page of 8 lines and a 4-line piece gives 13,
            // which is not over 13, so the piece joins; a 5-line piece gives 14 and starts a new
            // page. The first piece on an empty page is never checked, so an oversized piece gets
            // a page to itself.
            if (cur.length() > 0 && lines + estimateLines(para) + 1 > maxLines) {
                pages.add(cur.toString());
                cur.setLength(0);
            }
            if (cur.length() > 0) cur.append("\n\n");
            cur.append(para);
        }
        // Flushes the last page; only non-empty text becomes a page.
        if (cur.length() > 0) pages.add(cur.toString());
        return pages;
    }

    private static int estimateLines(String text) {
        int lines = 0;
        // The -1 limit keeps trailing empty strings, so a trailing "\n" still counts a final line.
        // Each empty line counts as 1.
        for (String l : text.split("\n", -1)) {
            // Integer division that rounds up: 19 characters give (19 + 18) / 19 = 1, 20 give 2,
            // and 40 give 58 / 19 = 3.
            lines += Math.max(1, (l.length() + 18) / 19); // ~19 chars per line
        }
        return lines;
    }

    /**
     * A private constructor stops instantiation from outside; everything is reached statically.
     */
    private Lore() {}
}
