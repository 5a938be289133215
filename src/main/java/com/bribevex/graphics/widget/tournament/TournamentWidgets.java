/*
 * Builds the tournament panel under root id 48000: a header, four tabs, a caption card, a well
 * holding two scrolling sub-interfaces (a bracket and a table of rows), status lines and five
 * buttons. build() calls helpers that create widgets and record {id, x, y} in the shared
 * PLACEMENTS list, then turns that list into the root's children in insertion order. bracket() and
 * table() each build their own container and fill its child slots directly with a running counter.
 * Public constants expose the id ranges that other code fills with names, seeds, rows and labels.
 */
package com.bribevex.graphics.widget.tournament;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/** <p>Geometry and ids for the tournament panel.</p> */
public final class TournamentWidgets {

    private TournamentWidgets() {}

    public static final int BASE = 48000;

    public static final int BACKDROP = 1, HEADER = 2, TITLE = 3, SUBTITLE = 4;
    public static final int CARD = 5, CAPTION = 6, CAPTION_RIGHT = 7, WELL = 8;
    public static final int STATUS = 9, HINT = 10, HEADER_ICON = 11, WATCH_ICON = 12;

    /** Tab buttons; LABEL is the offset of a tab's label within its block. */
    public static final int TAB_BASE = 20, TAB_STRIDE = 4, MAX_TABS = 4, TAB_NOTE_BASE = 52, LABEL = 3;

    /**
     * Each button uses a block of four offsets in the same way as a tab, with its label at + 3.
     */
    public static final int SIGN_UP = 60, WITHDRAW = 64, TRAVEL = 68, WATCH = 72, CLOSE = 76;

    public static final int BRACKET = 90, TABLE = 92;

    /**
     * Absolute ranges 100 apart, each indexed by node number 0 to 14.
     */
    public static final int NODE_BUTTON = 48100, NODE_HOVER_BOX = 48200,
            NODE_HOVER_IMAGE = 48300, NODE_SEED_A = 48400, NODE_NAME_A = 48500,
            NODE_SEED_B = 48600, NODE_NAME_B = 48700;
    public static final int ROUND_HEAD = 48800, ROUND_LABEL = 48810;
    /**
     * Row ranges are 30 apart, which is enough for MAX_ROWS of 22.
     */
    public static final int ROW_PLATE = 48850, ROW_LEFT = 48880, ROW_MIDDLE = 48910, ROW_RIGHT = 48940;

    public static final int MAX_NODES = 15, COLUMNS = 4;
    /**
     * Node counts per bracket column, and the index of each column's first node. Each offset is
     * the sum of the counts before it, and the counts total MAX_NODES.
     */
    public static final int[] COLUMN_NODES = {8, 4, 2, 1};
    public static final int[] COLUMN_OFFSET = {0, 8, 12, 14};
    public static final int MAX_ROWS = 22;

    private static final int W = 512;
    /**
     * PANEL_W = 512 - 60 = 452.
     */
    private static final int PANEL_X = 30, PANEL_W = W - PANEL_X * 2;

    private static final int TAB_Y = 58, TAB_W = 104, TAB_H = 24, TAB_PITCH = 110;
    private static final int CARD_Y = 86, WELL_Y = 108;
    private static final int VIEW_X = 32, VIEW_Y = 110, VIEW_W = 448, VIEW_H = 164;

    private static final int NODE_W = 104, NODE_H = 34, COLUMN_PITCH = 112;
    private static final int HEAD_H = 14, GRID_H = 352;

    public static final int ROW_PITCH = 26;
    /**
     * Scroll height of the bracket view. The lowest first-column node starts at 16 + 7 * 44 = 324
     * and ends at 358, inside this 368.
     */
    public static final int BRACKET_EXTENT = 368;

    private static final int BUTTON_Y = 300, BUTTON_W = 88, BUTTON_PITCH = 94;

    private static final int GOLD = 0xFF981F, GOLD_BRIGHT = 0xFFD257, PARCHMENT = 0xD8C9A8,
            DIM = 0x9A8D72;
    private static final int SMALL = 0, BOLD = 2, FANCY = 3;

    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    public static void build() {
        // Clears entries left over from an earlier run before recording new ones.
        PLACEMENTS.clear();

        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = 334;

        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        sprite(HEADER_ICON, 854, 34, 14);
        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
        text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 36);

        for (int i = 0; i < MAX_TABS; i++) {
            tab(i);
        }

        sprite(CARD, TournamentSprites.CARD_WIDE, PANEL_X, CARD_Y);
        text(CAPTION, BOLD, GOLD_BRIGHT, false, PANEL_X + 8, CARD_Y + 4);
        textRight(CAPTION_RIGHT, SMALL, PARCHMENT, PANEL_X + PANEL_W - 8, CARD_Y + 5);

        sprite(WELL, TournamentSprites.WELL_WIDE, PANEL_X, WELL_Y);
        bracket();
        // Both views are placed at the same point and follow the well sprite in child order.
        at(BRACKET, VIEW_X, VIEW_Y);
        table();
        at(TABLE, VIEW_X, VIEW_Y);

        text(STATUS, SMALL, PARCHMENT, true, W / 2, BUTTON_Y - 22);
        text(HINT, SMALL, DIM, true, W / 2, BUTTON_Y - 12);

        button(SIGN_UP, "Sign up", "Sign up", 30, BUTTON_Y);
        button(WITHDRAW, "Withdraw", "Withdraw", 30 + BUTTON_PITCH, BUTTON_Y);
        button(TRAVEL, "Travel to the arena", "Travel", 30 + BUTTON_PITCH * 2, BUTTON_Y);
        button(WATCH, "Watch a live bout", "Watch", 30 + BUTTON_PITCH * 3, BUTTON_Y);
        // The icon sits at x 317, five pixels into the WATCH button at 30 + 3 * 94 = 312. It is
        // recorded after that button.
        sprite(WATCH_ICON, 866, 317, BUTTON_Y + 2);
        button(CLOSE, "Close", "Close", 30 + BUTTON_PITCH * 4, BUTTON_Y);

        // The child count comes from the list size, so every root placement must be recorded
        // before this line.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] placement = PLACEMENTS.get(i);
            root.child(i, placement[0], placement[1], placement[2]);
        }
    }

    // Each column spreads its nodes over the same grid height, so later rounds sit further apart.
    private static void bracket() {
        Widget list = Widget.addTabInterface(BASE + BRACKET);
        // Each column adds a head and a label, and each node adds six children, giving 8 + 90 = 98
        // slots. Changing what a node places means changing this count, or the child indexes will
        // run past it.
        int children = COLUMNS * 2 + MAX_NODES * 6;
        list.totalChildren(children);
        int child = 0;

        for (int c = 0; c < COLUMNS; c++) {
            int x = c * COLUMN_PITCH;
            Widget.addSpriteLoader(ROUND_HEAD + c, TournamentSprites.ROUND_HEAD);
            Widget.addText(ROUND_LABEL + c, "", Widget.fonts, SMALL, GOLD, true, true);
            list.child(child++, ROUND_HEAD + c, x, 0);
            list.child(child++, ROUND_LABEL + c, x + NODE_W / 2, 2);
        }

        for (int c = 0; c < COLUMNS; c++) {
            int x = c * COLUMN_PITCH;
            int nodes = COLUMN_NODES[c];
            // Integer division of 352 gives pitches of 44, 88, 176 and 352 for the four columns.
            int pitch = GRID_H / nodes;
            for (int m = 0; m < nodes; m++) {
                int i = COLUMN_OFFSET[c] + m;
                // For example, column 1 with m = 1 is node 9, placed at x 112 and y = 14 + 2 + 88
                // = 104.
                int y = HEAD_H + 2 + m * pitch;

                // The hover image id is passed here but is not placed as a child.
                Widget.addHoverButton(NODE_BUTTON + i, TournamentSprites.NODE,
                        NODE_W, NODE_H, "Watch", 0, NODE_HOVER_BOX + i, 1);
                Widget.addHoveredButton(NODE_HOVER_BOX + i, TournamentSprites.NODE,
                        NODE_W, NODE_H, NODE_HOVER_IMAGE + i);

                Widget.addText(NODE_SEED_A + i, "", Widget.fonts, SMALL, DIM, true, true);
                Widget.addText(NODE_NAME_A + i, "", Widget.fonts, SMALL, PARCHMENT, false, true);
                Widget.addText(NODE_SEED_B + i, "", Widget.fonts, SMALL, DIM, true, true);
                Widget.addText(NODE_NAME_B + i, "", Widget.fonts, SMALL, PARCHMENT, false, true);

                list.child(child++, NODE_BUTTON + i, x, y);
                list.child(child++, NODE_HOVER_BOX + i, x, y);
                // Seeds are centred at x + 10 and names start at x + 21. The second contestant's
                // line sits 17 pixels below the first.
                list.child(child++, NODE_SEED_A + i, x + 10, y + 4);
                list.child(child++, NODE_NAME_A + i, x + 21, y + 4);
                list.child(child++, NODE_SEED_B + i, x + 10, y + 21);
                list.child(child++, NODE_NAME_B + i, x + 21, y + 21);
            }
        }

        list.width = VIEW_W;
        list.height = VIEW_H;
        list.scrollMax = BRACKET_EXTENT;
    }

    private static void table() {
        Widget list = Widget.addTabInterface(BASE + TABLE);
        // Four children per row: a plate and three text columns, 88 slots in all.
        list.totalChildren(MAX_ROWS * 4);
        int child = 0;

        for (int r = 0; r < MAX_ROWS; r++) {
            int y = r * ROW_PITCH;
            // Even rows use sprite 659 and odd rows use 660, so the row plates alternate.
            Widget.addSpriteLoader(ROW_PLATE + r,
                    r % 2 == 0 ? 659 : 660);
            Widget.addText(ROW_LEFT + r, "", Widget.fonts, SMALL, PARCHMENT, false, true);
            Widget.addText(ROW_MIDDLE + r, "", Widget.fonts, SMALL, PARCHMENT, false, true);
            Widget.addText(ROW_RIGHT + r, "", Widget.fonts, SMALL, GOLD_BRIGHT, false, true);
            // The flag is set on the cached widget after addText has created it.
            Widget.interfaceCache[ROW_RIGHT + r].rightAlignedText = true;

            list.child(child++, ROW_PLATE + r, 0, y);
            list.child(child++, ROW_LEFT + r, 8, y + 7);
            list.child(child++, ROW_MIDDLE + r, 60, y + 7);
            // The right column is anchored at x = 452 - 14 = 438, inside the 448-wide view.
            list.child(child++, ROW_RIGHT + r, PANEL_W - 14, y + 7);
        }

        list.width = VIEW_W;
        list.height = VIEW_H;
        // The scroll extent is the full stack of rows: 22 * 26 = 572.
        list.scrollMax = MAX_ROWS * ROW_PITCH;
    }

    private static void tab(int index) {
        // Tab 2 gets offset 28 and x = 30 + 220 = 250. Tabs are 104 wide on a 110 pitch, which
        // leaves 6 pixels between them.
        int id = TAB_BASE + index * TAB_STRIDE;
        int x = PANEL_X + index * TAB_PITCH;
        Widget.addHoverButton(BASE + id, 654, TAB_W, TAB_H, "Select", 0, BASE + id + 1, 1);
        Widget.addHoveredButton(BASE + id + 1, 655, TAB_W, TAB_H, BASE + id + 2);
        at(id, x, TAB_Y);
        at(id + 1, x, TAB_Y);
        text(id + LABEL, SMALL, GOLD, true, x + TAB_W / 2, TAB_Y + 3);
        text(TAB_NOTE_BASE + index, SMALL, DIM, true, x + TAB_W / 2, TAB_Y + 13);
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[]{BASE + offset, x, y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, true);
        at(offset, x, y);
    }

    private static void textRight(int offset, int font, int color, int x, int y) {
        // Right alignment is set on the cache entry after creation, so x is where the text ends
        // rather than where it starts.
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, false, true, false, true);
        Widget.interfaceCache[BASE + offset].rightAlignedText = true;
        at(offset, x, y);
    }

    /**
     * The buttons are 88 by 26, with the label centred at x + 44 and y + 8. Button k starts at x =
     * 30 + 94k, so the fifth button, CLOSE, starts at 406.
     */
    private static void button(int offset, String tooltip, String label, int x, int y) {
        Widget.addHoverButton(BASE + offset, 650,
                BUTTON_W, 26, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, 26, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        at(offset + 3, x + BUTTON_W / 2, y + 8);
    }
}
