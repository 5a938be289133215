package com.bribevex.graphics.widget.vote;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the vote panel: the backdrop, a header, title and subtitle, the eight
 * roster rows, the refresh and close controls, a hint and a footer.
 */
public final class VoteWidgets {
    /**
     * Ids are BASE plus the offsets below, and raw ids from R_PLATE up. A button block takes four
     * ids, so CLOSE (8..11) and REFRESH (12..15) stay clear of the chrome offsets 1..6.
     */
    public static final int BASE = 41000;

    // Roster rows: row i uses each text id + i and its Vote plate at R_PLATE + i * STRIDE.
    public static final int ROWS = 8;
    /**
     * Each Vote plate takes four ids, so row 7's block is R_PLATE + 28 .. R_PLATE + 31.
     */
    public static final int STRIDE = 4;
    public static final int LABEL = 3; // label offset within a button block
    public static final int CLOSE = 8;

    /**
     * The text bases are 20 apart, so R_NAME + i stays below R_REWARD for up to 20 rows. The plate
     * blocks stay below R_NAME for that many rows too.
     */
    public static final int R_PLATE = 41100;
    public static final int R_NAME = 41200;
    public static final int R_REWARD = 41220;
    public static final int R_STATE = 41240;
    public static final int R_INDEX = 41260;

    // Component offsets relative to BASE.
    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int SUBTITLE = 4;
    public static final int HINT = 5;
    public static final int REFRESH = 12;
    public static final int FOOTER = 6;

    private static final int W = 512;
    private static final int H = 334;
    private static final int MARGIN = 30;

    // Roster rows: eight identical clusters laid out a fixed pitch apart.
    private static final int ROWS_Y = 56;
    /**
     * Row 7 starts at 56 + 7 * 28 = 252 and ends at 278, above the hint at y 284.
     */
    private static final int ROW_PITCH = 28;
    private static final int ROW_H = 26;
    private static final int INDEX_X = 46;   // right edge of the right-aligned row number
    private static final int TEXT_X = 54;    // x of the left-aligned name/reward text
    private static final int STATE_X = 382;  // x of the right-aligned state text
    /**
     * PLATE_X + BUTTON_W = 482 = W - MARGIN, so the Vote and Close plates mirror Refresh's left
     * margin.
     */
    private static final int PLATE_X = 394;  // x of the Vote-button plate
    private static final int NAME_Y = 2, REWARD_Y = 14, STATE_Y = 8, INDEX_Y = 8;
    private static final int BUTTON_Y = 304;
    private static final int BUTTON_W = 88;

    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    private VoteWidgets() {}

    public static void build() {
        // Clearing first lets build run again without doubling the child list.
        PLACEMENTS.clear();
        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;
        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        text(TITLE, FANCY, GOLD_BRIGHT, true, 256, 15);
        text(SUBTITLE, SMALL, PARCHMENT, true, 256, 37);
        for (int i = 0; i < ROWS; i++) {
            row(i, ROWS_Y + i * ROW_PITCH);
        }
        text(HINT, SMALL, DIM, true, 256, 284);
        button(BASE + REFRESH, "Refresh the roster", "Refresh", MARGIN, BUTTON_Y);
        text(FOOTER, SMALL, DIM, true, 256, 312);
        button(BASE + CLOSE, "Close", "Close", PLATE_X, BUTTON_Y);
        // Children are numbered in the order they were queued, so every placement must be queued
        // before this.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    // One roster row: a right-aligned number, the name over its reward, the
    // right-aligned state, and a Vote button.
    private static void row(int i, int y) {
        lineAt(R_INDEX + i, SMALL, DIM, false, true, INDEX_X, y + INDEX_Y);
        lineAt(R_NAME + i, BOLD, PARCHMENT, false, false, TEXT_X, y + NAME_Y);
        lineAt(R_REWARD + i, SMALL, DIM, false, false, TEXT_X, y + REWARD_Y);
        lineAt(R_STATE + i, SMALL, PARCHMENT, false, true, STATE_X, y + STATE_Y);
        button(R_PLATE + i * STRIDE, "Vote on this toplist", "Vote", PLATE_X, y);
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[] {BASE + offset, x, y});
    }

    private static void atId(int id, int x, int y) {
        PLACEMENTS.add(new int[] {id, x, y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(offset, x, y);
    }

    // A text line at a raw component id rather than an offset from BASE.
    private static void lineAt(int id, int font, int color, boolean centered, boolean rightAligned, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, centered, rightAligned, false, true);
        atId(id, x, y);
    }

    // A hover-button plate with a centred label, at a raw component id.
    private static void button(int id, String tooltip, String label, int x, int y) {
        // The hover plate is handed id + 2 as its own id, which is why the label sits at id + 3
        // (LABEL).
        Widget.addHoverButton(id, 650, BUTTON_W, 26, tooltip, -1, id + 1, 1);
        Widget.addHoveredButton(id + 1, 651, BUTTON_W, 26, id + 2);
        atId(id, x, y);
        atId(id + 1, x, y);
        Widget.addText(id + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        // x + 44 is the middle of the 88-wide plate, where the centred label is drawn.
        atId(id + 3, x + BUTTON_W / 2, y + 8);
    }
}
