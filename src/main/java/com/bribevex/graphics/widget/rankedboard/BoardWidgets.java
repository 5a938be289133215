package com.bribevex.graphics.widget.rankedboard;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranked leaderboard, built in code: the ladder split into two columns
 * (thirteen rows on the left, twelve on the right), a season ribbon, and
 * queue, rewards and close buttons.
 */
public final class BoardWidgets {

    /**
     * Top-level ids are offsets from here. The row families use absolute ids from 63100 up, which
     * is BASE+100, past the highest offset 63.
     */
    public static final int BASE = 63000;

    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int SKULL = 5;
    public static final int RIBBON = 6;
    public static final int SEASON = 7;
    public static final int CLOCK = 8;
    public static final int YOUR_RANK = 9;
    public static final int HINT = 10;
    /**
     * Each button takes four consecutive ids (base, hovered, image, label), so CLOSE uses 12-15,
     * REWARDS 16-19 and BATTLE 60-63.
     */
    public static final int CLOSE = 12;
    public static final int REWARDS = 16;
    public static final int BATTLE = 60;

    /** Column headings ({@code COLUMN_BASE + column*4 + field}), one set per column. */
    public static final int COLUMN_BASE = 20;
    /** Heading fields per column. */
    public static final int COLUMNS = 4;
    /**
     * Row id families are 40 apart and indexed by ladder row, so MAX_ROWS must stay at 40 or below
     * to keep them apart.
     */
    public static final int ROW_PLATE = 63100;
    public static final int ROW_RANK = 63140;
    public static final int ROW_EMBLEM = 63180;
    public static final int ROW_NAME = 63220;
    public static final int ROW_RATING = 63260;
    /** Total ladder rows across both columns. */
    public static final int MAX_ROWS = 25;
    /** Rows in the left column; the rest go in the right one. */
    public static final int COLUMN_ROWS = MAX_ROWS / 2 + 1;

    // ── Geometry ─────────────────────────────────────────────────────────
    private static final int W = 512, H = 334;
    private static final int MARGIN = 30;
    private static final int PANEL_W = W - 2 * MARGIN;     // 452, centred at x=256
    private static final int RIBBON_Y = 24 + 28;           // 52
    private static final int HEAD_Y = RIBBON_Y + 24;       // 76
    private static final int ROW_H = 17;
    private static final int ROW_Y = HEAD_Y + 18;          // 94
    private static final int COL_W = 222;
    /**
     * Column 1 starts at 30 + 230 = 260 and ends at 260 + 222 = 482, which is the right margin.
     */
    private static final int COL_PITCH = COL_W + 8;        // 230
    private static final int OFF_RANK = 20;
    private static final int OFF_EMBLEM = 24;
    /**
     * The rank right-aligns to 20, and the 16-wide emblem spans 24-40, so the name starts 6 px
     * after it at 46.
     */
    private static final int OFF_NAME = 46;
    /** Right edge of the right-aligned rating. */
    private static final int OFF_RATING = COL_W - 8;       // 214

    private static final int EMBLEM = 16;

    private static final int GOLD = 0xFF981F, GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8, DIM = 0x9A8D72, WHITE = 0xFFFFFF;
    private static final int SMALL = 0, BOLD = 2, FANCY = 3;

    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    private BoardWidgets() {}

    public static void build() {
        // Cleared so that rebuilding does not append duplicate children to the shared static list.
        PLACEMENTS.clear();
        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        // Skull icon on the header banner.
        sprite(SKULL, 829, MARGIN + 4, 9);
        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 24);
        sprite(RIBBON, BoardSprites.SEASON, MARGIN, RIBBON_Y);
        text(CLOCK, SMALL, DIM, false, MARGIN + 16, 58);
        text(SEASON, BOLD, GOLD_BRIGHT, true, W / 2, 57);
        textRight(YOUR_RANK, SMALL, GOLD, MARGIN + PANEL_W - 16, 58);

        // ── Column headings (one set per column) ───────────────────────────
        for (int k = 0; k < 2; k++) {
            header(k);
        }

        // ── Ladder rows (split across two columns) ─────────────────────────
        for (int r = 0; r < MAX_ROWS; r++) {
            row(r);
        }

        text(HINT, SMALL, DIM, false, MARGIN + 4, H - 16);

        bigButton(BATTLE, "Queue for a rated ELO battle", "QUEUE BATTLE", MARGIN + 4, H - 34);
        // Rewards spans 298-386 and Close 390-478 on 88-wide plates, ending 4 px inside the panel
        // edge at 482.
        button(REWARDS, "Season rewards", "Rewards", MARGIN + PANEL_W - 184, H - 30);
        button(CLOSE, "Close", "Close", MARGIN + PANEL_W - 88, H - 30);

        // The child count is the list size, so it is set only after every placement is recorded.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    // ── One column ───────────────────────────────────────────────────────

    /**
     * A column heading: a header band sprite with rank, name, rating and
     * emblem heading texts laid over it.
     */
    private static void header(int column) {
        int x = column(column);
        // Header bands take offsets 28 and 29, just past the heading texts at 20-27.
        Widget.addSpriteLoader(BASE + 28 + column, BoardSprites.ROW_HEAD);
        PLACEMENTS.add(new int[] {BASE + 28 + column, x, HEAD_Y});

        int y = HEAD_Y + 4;
        // Column 0 uses offsets 20-23 and column 1 uses 24-27, in order rank, name, rating,
        // emblem.
        int c = COLUMN_BASE + column * COLUMNS;
        textRight(c, SMALL, GOLD, x + OFF_RANK, y);
        text(c + 1, SMALL, GOLD, false, x + OFF_NAME, y);
        textRight(c + 2, SMALL, GOLD, x + OFF_RATING, y);
        text(c + 3, SMALL, GOLD, false, x + OFF_EMBLEM, y);
    }

    /**
     * A ladder row: a band sprite (alternating per row), the rank, the emblem,
     * the name and the rating.
     */
    private static void row(int r) {
        // COLUMN_ROWS is 25 / 2 + 1 = 13, so rows 0-12 fill the left column and rows 13-24 the
        // right. Row 13 is index 0 at y 94.
        boolean rightColumn = r >= COLUMN_ROWS;
        int index = rightColumn ? r - COLUMN_ROWS : r;
        int x = column(rightColumn ? 1 : 0);
        int y = ROW_Y + index * ROW_H;

        // Banding follows the index within the column, so each column starts with ROW at its top.
        Widget.addSpriteLoader(ROW_PLATE + r,
                index % 2 == 0 ? BoardSprites.ROW : BoardSprites.ROW_ALT);
        PLACEMENTS.add(new int[] {ROW_PLATE + r, x, y});

        int ty = y + 3;
        // Right-aligned rank.
        absText(ROW_RANK + r, SMALL, PARCHMENT, true, x + OFF_RANK, ty);
        // The emblem badge beside the rank.
        EloBadge.addDynamic(ROW_EMBLEM + r, EMBLEM, EMBLEM);
        PLACEMENTS.add(new int[] {ROW_EMBLEM + r, x + OFF_EMBLEM, y + 1});
        absText(ROW_NAME + r, BOLD, WHITE, false, x + OFF_NAME, ty);
        // Right-aligned rating at the column's right edge.
        absText(ROW_RATING + r, SMALL, GOLD_BRIGHT, true, x + OFF_RATING, ty);
    }

    /**
     * Gives the column's left edge: 30 for column 0 and 260 for column 1.
     */
    private static int column(int column) {
        return MARGIN + column * COL_PITCH;
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[] {BASE + offset, x, y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centred, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centred, false, false, true);
        at(offset, x, y);
    }

    /** Right-aligned text, for fixed-width numeric columns (rank, rating). */
    private static void textRight(int offset, int font, int color, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, false, true, false, true);
        at(offset, x, y);
    }

    /** A text child placed by absolute widget id rather than offset. */
    private static void absText(int id, int font, int color, boolean right, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, false, right, false, true);
        PLACEMENTS.add(new int[] {id, x, y});
    }

    /**
     * Uses ids offset through offset+3. The image id offset+2 goes to the hovered button but is
     * not placed.
     */
    private static void button(int offset, String tooltip, String label, int x, int y) {
        Widget.addHoverButton(BASE + offset, 650, 88, 26, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, 88, 26, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        // 44 is half the 88-px plate width, which centres the label horizontally.
        at(offset + 3, x + 44, y + 8);
    }

    private static void bigButton(int offset, String tooltip, String label, int x, int y) {
        Widget.addHoverButton(BASE + offset, 652, 152, 32, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 653, 152, 32, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
        // 76 is half the 152-px plate width, which centres the label horizontally.
        at(offset + 3, x + 76, y + 10);
    }
}
