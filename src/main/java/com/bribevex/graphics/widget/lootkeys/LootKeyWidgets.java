/*
 * Builds a loot-key panel under root id BASE by registering child widgets (sprites, texts, hover
 * buttons and item slots) through Widget helpers, while each helper records the child's id and
 * position in PLACEMENTS. build() runs the sections in order, then sizes the root's child list to
 * PLACEMENTS.size() and attaches entry i as child i. Fixed parts use ids of BASE plus an offset,
 * while list rows and loot slots use their own absolute id ranges. PLACEMENTS is static state that
 * build() clears first.
 */
package com.bribevex.graphics.widget.lootkeys;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public final class LootKeyWidgets {

    /**
     * Offsets such as TITLE are added to this, so the title widget is 67003.
     */
    public static final int BASE = 67000;

    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int SUBTITLE = 4;
    public static final int COUNT = 5;
    public static final int SKULL = 6;

    /**
     * A button uses four ids from its offset: CLAIM is 67012, its hovered state 67013, 67014 is
     * passed to the hovered button, and its label is 67015. This is why the button offsets step by
     * 4.
     */
    public static final int CLAIM = 12;                                    //  base + 12, +1 hovered, +3 label
    public static final int CLAIM_ALL = 16;
    public static final int TOGGLE = 20;
    public static final int CLOSE = 24;

    public static final int KEY_TITLE = 30;
    public static final int KEY_VALUE = 31;
    public static final int KEY_MORE = 32;

    /**
     * Row r uses ROW_BUTTON + 4r and the next id for hover, so row 11 is 67444 and 67445. Its
     * texts use ROW_NAME + r and the like, and 12 rows stay within each 40-id range.
     */
    public static final int ROW_BUTTON = 67400;                            //  + 4r, hovered at +1
    public static final int ROW_NAME = 67200;
    public static final int ROW_VALUE = 67240;
    public static final int ROW_AGE = 67280;
    public static final int ROWS = 12;

    /**
     * Items take 67500 to 67523 and their wells take 67524 to 67547.
     */
    public static final int SLOT_WELL = 67500;                             //  + i for the item, well sprite at + SLOTS + i
    public static final int SLOTS = 24;                                    //  6 wide by 4 deep

    private static final int W = 512;
    private static final int H = 334;

    private static final int LIST_X = 20;
    private static final int LIST_Y = 66;
    private static final int ROW_W = 222;
    private static final int ROW_H = 18;

    private static final int OFF_NAME = 8;
    private static final int OFF_AGE = 118;
    private static final int OFF_VALUE = 214;                              //  right-aligned

    private static final int PANE_X = 254;
    private static final int GRID_X = 256;
    private static final int GRID_Y = 100;
    private static final int CELL_W = 38;
    private static final int CELL_H = 38;
    private static final int GRID_COLS = 6;

    private static final int BUTTON_W = 88;
    private static final int BUTTON_H = 26;
    private static final int BUTTON_Y = 300;

    private static final int ITEM_SCALE = 32;

    private static final int GOLD = 0xff981f;
    private static final int GOLD_BRIGHT = 0xffd257;
    private static final int PARCHMENT = 0xd8c9a8;
    private static final int DIM = 0x9a8d72;
    private static final int WHITE = 0xffffff;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    /**
     * Each entry is {widget id, x, y}, and its index in the list becomes its child index.
     */
    private static final List<int[]> PLACEMENTS = new ArrayList<int[]>();

    /**
     * Builds the whole panel.
     */
    public static void build() {
        // Clearing first stops a second build from adding a second copy of every entry.
        PLACEMENTS.clear();

        Widget root = Widget.addTabInterface(BASE);

        root.width = W;
        root.height = H;

        /*
         * The sheet, and what it is.
         */
        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        sprite(SKULL, 690, 34, 9);

        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
        text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 37);

        /*
         * The key list.
         */
        for (int r = 0; r < ROWS; r++) {
            row(r);
        }

        /*
         * The selected key's details, right of the list.
         */
        text(KEY_TITLE, BOLD, GOLD_BRIGHT, false, PANE_X, 66);
        text(KEY_VALUE, SMALL, PARCHMENT, false, PANE_X, 82);

        for (int i = 0; i < SLOTS; i++) {
            well(i);
        }

        text(KEY_MORE, SMALL, DIM, false, PANE_X, 258);

        /*
         * The footer: the key count and the buttons.
         */
        text(COUNT, SMALL, GOLD, false, LIST_X, BUTTON_Y - 12);

        button(CLAIM, "Open the selected key", "Claim", LIST_X, BUTTON_Y);
        button(CLAIM_ALL, "Open every key held", "Claim all", LIST_X + 96, BUTTON_Y);
        button(TOGGLE, "Turn loot keys on or off", "Capture", LIST_X + 192, BUTTON_Y);
        button(CLOSE, "Close", "Close", LIST_X + 384, BUTTON_Y);

        // The child count is set from the finished list before any child(i, ...) call fills it.
        root.totalChildren(PLACEMENTS.size());

        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);

            root.child(i, p[0], p[1], p[2]);
        }
    }

    /**
     * One row of the list.
     */
    private static void row(int r) {
        // Row 3 sits at 66 + 3 * 18 = 120. The twelve rows end at y 282, above the count text at
        // 288.
        int y = LIST_Y + r * ROW_H;

        /*
         * The whole row is the select button.
         */
        Widget.addHoverButton(ROW_BUTTON + r * 4, r % 2 == 0 ? 794 : 795, ROW_W, ROW_H, "Select key", -1, ROW_BUTTON + r * 4 + 1, 1);
        Widget.addHoveredButton(ROW_BUTTON + r * 4 + 1, 796, ROW_W, ROW_H, ROW_BUTTON + r * 4 + 2);

        // The plain and hovered states of a row are placed at the same point. Even rows use sprite
        // 794 and odd rows use 795.
        PLACEMENTS.add(new int[]{ROW_BUTTON + r * 4, LIST_X, y});
        PLACEMENTS.add(new int[]{ROW_BUTTON + r * 4 + 1, LIST_X, y});

        int ty = y + 4;

        absText(ROW_NAME + r, BOLD, WHITE, false, LIST_X + OFF_NAME, ty);
        absText(ROW_AGE + r, SMALL, DIM, false, LIST_X + OFF_AGE, ty);
        absText(ROW_VALUE + r, SMALL, GOLD_BRIGHT, true, LIST_X + OFF_VALUE, ty);
    }

    /**
     * One loot slot: an item over a well sprite.
     */
    private static void well(int index) {
        // Slot 7 falls in column 1, row 1, so it sits at (256 + 38, 100 + 38) = (294, 138). The 24
        // slots fill 6 columns and 4 rows.
        int x = GRID_X + (index % GRID_COLS) * CELL_W;
        int y = GRID_Y + (index / GRID_COLS) * CELL_H;

        // The well sprite is registered and placed before its item, so its child index is lower.
        Widget.addSpriteLoader(SLOT_WELL + SLOTS + index, 658);

        PLACEMENTS.add(new int[]{SLOT_WELL + SLOTS + index, x, y});

        Widget.addItemOnInterface(SLOT_WELL + index, BASE, new String[0]);

        Widget slot = Widget.interfaceCache[SLOT_WELL + index];

        slot.itemScale = ITEM_SCALE;
        slot.spritePaddingX = 0;
        slot.spritePaddingY = 0;

        // The item is inset 2 px inside its 38 px cell.
        PLACEMENTS.add(new int[]{SLOT_WELL + index, x + 2, y + 2});
    }

    /**
     * Turns an offset into an absolute id by adding BASE before recording the placement.
     */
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

    /**
     * A text widget with an absolute id rather than an offset from the base.
     */
    private static void absText(int id, int font, int color, boolean right, int x, int y) {
        // Here the flag goes into the argument after the one that text() fills with its centred
        // flag.
        Widget.addText(id, "", Widget.fonts, font, color, false, right, false, true);
        PLACEMENTS.add(new int[]{id, x, y});
    }

    /**
     * A labelled button.
     */
    private static void button(int offset, String tooltip, String label, int x, int y) {
        Widget.addHoverButton(BASE + offset, 650, BUTTON_W, BUTTON_H, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, BUTTON_H, BASE + offset + 2);

        at(offset, x, y);
        at(offset + 1, x, y);

        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);

        // The label is anchored at the button's middle, 44 px across, and 8 px down (26 / 2 - 5).
        at(offset + 3, x + BUTTON_W / 2, y + BUTTON_H / 2 - 5);
    }

    private LootKeyWidgets() {
    }
}
