/*
 * Builds the task panel's widget tree under root id 37000 and exposes the ids that other code uses
 * to fill it. build() creates each widget through Widget's factory calls or the local helpers.
 * Each helper records an {id, x, y} triple in the shared PLACEMENTS list. Once everything exists,
 * the list becomes the root's children in the order it was filled. Fixed parts use small offsets
 * added to BASE, while per-row parts use absolute id ranges indexed by row or by well. text(int)
 * reads a label's current default text back from Widget.interfaceCache.
 */
package com.bribevex.graphics.widget.tasks;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/** <p>Geometry and ids for the task panel.</p> */
public final class TaskWidgets {

    private TaskWidgets() {}

    /**
     * Root id, and the value every offset constant is added to, so TITLE names widget 37003.
     */
    public static final int BASE = 37000;

    public static final int BACKDROP = 1, HEADER = 2, TITLE = 3;
    public static final int SKULL = 6;
    public static final int CLOCK_RAPID = 7, CLOCK_HOURLY = 8, CLOCK_DAILY = 9;
    private static final int RAPID_ICON = 36, HOURLY_ICON = 37, DAILY_ICON = 38;
    /**
     * Each button offset starts a block of four ids: the button, its hovered state, a further id
     * handed to addHoveredButton, and the label at offset + 3. CLAIM therefore uses 37012 to
     * 37015, and the next block must start at least four higher.
     */
    public static final int CLAIM = 12, CLAIM_ALL = 16, CLOSE = 20;
    public static final int FIGURE = 26, DETAIL = 27;
    public static final int DETAIL_TITLE = 30, DETAIL_BRIEF = 31, DETAIL_REWARD = 32,
            DETAIL_PROGRESS = 33, DEMO = 34;

    /**
     * Absolute ids indexed by row. ROW_BUTTON steps by four per row, so eight rows take 37400 to
     * 37431, and the row-indexed text ranges are 40 apart, which leaves room for the eight rows.
     */
    public static final int ROW_BUTTON = 37400, ROW_NAME = 37200, ROW_PROGRESS = 37240,
            ROW_BAND = 37280, ROW_WELL = 37500, ROW_REWARD = 37600, ROW_REWARD_TEXT = 37620;
    /**
     * Plate sprites behind the wells, indexed like ROW_WELL. Eight rows of three wells use 37560
     * to 37583, which stays below ROW_REWARD at 37600.
     */
    private static final int WELL_PLATE = 37560;
    public static final int ROWS = 8, WELLS = 3;

    private static final int W = 512, H = 334;
    private static final int LIST_X = 12, LIST_Y = 62;
    private static final int ROW_W = 300, ROW_H = 30;
    private static final int OFF_BAND = 8, OFF_NAME = 46, OFF_LINE2 = 12;
    private static final int CELL = 24, WELL_PAD = 6;
    private static final int REWARD_CELL = 16;
    private static final int FIGURE_X = 326, FIGURE_Y = 56, FIGURE_W = 176, FIGURE_H = 172;
    private static final int DETAIL_X = 320, DETAIL_Y = 230, DETAIL_W = 188, DETAIL_H = 68;
    private static final int BUTTON_W = 88, BUTTON_H = 26, BUTTON_Y = 302;
    private static final int ITEM_SCALE = 24;

    private static final int GOLD = 0xFF981F, GOLD_BRIGHT = 0xFFD257, PARCHMENT = 0xD8C9A8,
            WHITE = 0xFFFFFF;
    private static final int SMALL = 0, BOLD = 2, FANCY = 3;

    /**
     * Maps an offset constant to its widget id; for example, id(CLOSE) is 37020.
     */
    public static int id(int offset) {
        return BASE + offset;
    }

    /** Reads a panel label back out of the template. */
    static String text(int offset) {
        Widget w = Widget.interfaceCache[id(offset)];
        // Gives an empty string when the id has no widget yet or the widget has no default text,
        // so callers never receive null.
        return w != null && w.defaultText != null ? w.defaultText : "";
    }

    /**
     * Shared by build() and its helpers. Each entry is {widget id, x, y} for one child of the
     * root, and the list order becomes the child index order.
     */
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    public static void build() {
        // Clearing first stops a repeat call from carrying over placements from an earlier run.
        PLACEMENTS.clear();

        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        sprite(SKULL, 690, 34, 9);
        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);

        sprite(RAPID_ICON, 863, 12, 41);
        sprite(HOURLY_ICON, 853, 116, 39);
        sprite(DAILY_ICON, 858, 220, 39);
        text(CLOCK_RAPID, SMALL, GOLD, false, 35, 47);
        text(CLOCK_HOURLY, SMALL, GOLD, false, 143, 47);
        text(CLOCK_DAILY, SMALL, GOLD, false, 247, 47);

        for (int r = 0; r < ROWS; r++) {
            row(r);
        }

        canvas(FIGURE, 5418, FIGURE_W, FIGURE_H, FIGURE_X, FIGURE_Y);
        canvas(DETAIL, 5417, DETAIL_W, DETAIL_H, DETAIL_X, DETAIL_Y);

        data(DETAIL_TITLE);
        data(DETAIL_BRIEF);
        data(DETAIL_REWARD);
        data(DETAIL_PROGRESS);
        data(DEMO);

        button(CLAIM, "Claim the selected task", "Claim", 12, BUTTON_Y);
        button(CLAIM_ALL, "Claim everything finished", "Claim all", 108, BUTTON_Y);
        button(CLOSE, "Close", "Close", 410, BUTTON_Y);

        // The child count is taken from the list size, so everything placed on the root must be
        // recorded in PLACEMENTS before this point.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
        PLACEMENTS.clear();
    }

    /**
     * Lays out one list row at y = 62 + r * 30 (row 2 sits at y 122). The row gets a striped
     * select button with its hovered state, three text lines, a small reward item slot with its
     * caption, and three item wells at the right end.
     */
    private static void row(int r) {
        int y = LIST_Y + r * ROW_H;
        // Even rows use sprite 794 and odd rows use 795, so the row backgrounds alternate. Each
        // row takes ids ROW_BUTTON + 4r up to 4r + 2.
        Widget.addHoverButton(ROW_BUTTON + r * 4, r % 2 == 0 ? 794 : 795,
                ROW_W, ROW_H, "Select task", -1, ROW_BUTTON + r * 4 + 1, 1);
        Widget.addHoveredButton(ROW_BUTTON + r * 4 + 1, 796, ROW_W, ROW_H,
                ROW_BUTTON + r * 4 + 2);
        PLACEMENTS.add(new int[]{ROW_BUTTON + r * 4, LIST_X, y});
        PLACEMENTS.add(new int[]{ROW_BUTTON + r * 4 + 1, LIST_X, y});

        absText(ROW_BAND + r, SMALL, GOLD, LIST_X + OFF_BAND, y + 5);
        absText(ROW_NAME + r, BOLD, WHITE, LIST_X + OFF_NAME, y + 3);
        absText(ROW_PROGRESS + r, SMALL, PARCHMENT, LIST_X + OFF_LINE2, y + 17);

        Widget.addItemOnInterface(ROW_REWARD + r, BASE, new String[0]);
        // The item widget is read back from the cache right after creation so it can be shrunk to
        // a 16 scale with no padding. This relies on the previous call having put an entry at that
        // id.
        Widget reward = Widget.interfaceCache[ROW_REWARD + r];
        reward.itemScale = REWARD_CELL;
        reward.spritePaddingX = 0;
        reward.spritePaddingY = 0;
        // The bottom of the reward slot sits one pixel above the row's bottom edge: y + 30 - 16 -
        // 1 = y + 13.
        PLACEMENTS.add(new int[]{ROW_REWARD + r, 195,
                y + ROW_H - REWARD_CELL - 1});
        absText(ROW_REWARD_TEXT + r, SMALL, GOLD_BRIGHT, 212, y + 17);

        for (int i = 0; i < WELLS; i++) {
            // Wells pack against the row's right edge, less 6 pixels: x = 12 + 300 - 6 - 24 * (3 -
            // i), which gives 234, 258 and 282.
            well(r, i, LIST_X + ROW_W - WELL_PAD - CELL * (WELLS - i), y + 3);
        }
    }

    private static void well(int r, int i, int x, int y) {
        // Numbers the wells row by row, so the first well of row 1 is index 3. The plate is
        // recorded before the item, which puts it earlier in child order, and the item is inset
        // one pixel on each axis.
        int index = r * WELLS + i;
        Widget.addSpriteLoader(WELL_PLATE + index, 658);
        PLACEMENTS.add(new int[]{WELL_PLATE + index, x, y});
        Widget.addItemOnInterface(ROW_WELL + index, BASE, new String[0]);
        Widget slot = Widget.interfaceCache[ROW_WELL + index];
        slot.itemScale = ITEM_SCALE;
        slot.spritePaddingX = 0;
        slot.spritePaddingY = 0;
        PLACEMENTS.add(new int[]{ROW_WELL + index, x + 1, y + 1});
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[]{BASE + offset, x, y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(offset, x, y);
    }

    private static void absText(int id, int font, int color, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, false, false, false, true);
        PLACEMENTS.add(new int[]{id, x, y});
    }

    private static void canvas(int offset, int contentType, int width, int height, int x, int y) {
        // Builds the widget by hand rather than through a factory call, replacing any cached
        // entry. The widget is its own parent and gets type 6 with the given content type and
        // size, zero opacity and no animations.
        Widget.interfaceCache[BASE + offset] = new Widget();
        Widget w = Widget.interfaceCache[BASE + offset];
        w.id = BASE + offset;
        w.parent = w.id;
        w.type = 6;
        w.atActionType = 0;
        w.contentType = contentType;
        w.width = width;
        w.height = height;
        w.opacity = 0;
        w.hoverType = -1;
        w.defaultAnimationId = -1;
        w.secondaryAnimationId = -1;
        at(offset, x, y);
    }

    private static void data(int offset) {
        // These text widgets are created but never recorded in PLACEMENTS, so they are not
        // children of the root and can only be reached by id, for example through text(int).
        Widget.addText(BASE + offset, "", Widget.fonts, SMALL, 0, false, true);
    }

    private static void button(int offset, String tooltip, String label, int x, int y) {
        Widget.addHoverButton(BASE + offset, 650,
                BUTTON_W, BUTTON_H, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, BUTTON_H,
                BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);

        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        // The label is centred on the button: x + 88 / 2 = x + 44, and y + 26 / 2 - 5 = y + 8.
        at(offset + 3, x + BUTTON_W / 2, y + BUTTON_H / 2 - 5);
    }
}
