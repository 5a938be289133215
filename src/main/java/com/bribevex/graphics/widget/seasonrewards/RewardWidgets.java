package com.bribevex.graphics.widget.seasonrewards;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * The season rewards panel: a header with the season number and countdown,
 * a plaque with the viewer's own season on the left, and a table of up to
 * eight milestone rows on the right.
 *
 * Every child id is bound once, here, by offset from {@link #BASE}.
 */
public final class RewardWidgets {

    /** Interface block start. */
    public static final int BASE = 65000;

    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int SKULL = 5;
    public static final int RIBBON = 6;
    public static final int SEASON = 7;
    public static final int ENDS = 8;
    public static final int COUNTDOWN = 9;
    public static final int HINT = 10;
    /**
     * CLOSE takes four ids, offsets 12 to 15 (65012 to 65015), because button() also binds offset
     * + 1, + 2 and + 3.
     */
    public static final int CLOSE = 12;

    // the "your season" plaque
    public static final int PLAQUE = 30;
    public static final int OWN_EMBLEM = 31;
    public static final int OWN_TIER = 32;
    public static final int OWN_RATING = 33;
    public static final int OWN_PLACE = 34;
    public static final int OWN_PROGRESS = 35;
    public static final int OWN_NEXT = 36;

    // 8 milestone rows, fixed stride
    public static final int ROW_PLATE = 65100;   // + i      sprite 798 / 799
    public static final int ROW_EMBLEM = 65140;  // + i      tier medal
    public static final int ROW_TIER = 65180;    // + i      tier name
    public static final int ROW_BAND = 65220;    // + i      rating band
    /**
     * The reward block holds two ids per row, so eight rows use 65260 to 65275.
     */
    public static final int ROW_REWARD = 65260;  // + i*2 .. i*2+1   reward item icons
    public static final int ROW_STATE = 65340;   // + i      row state text

    /**
     * This is held by the layout. Row 7 starts at 82 + 7 * 26 = 264 and ends at 290, just above
     * the footer text at 302 and the close button at 300. More than 40 rows would also run one id
     * block into the next.
     */
    public static final int MAX_ROWS = 8;
    /** Reward item slots per row. */
    public static final int REWARD_SLOTS = 2;

    private static final int W = 512;
    private static final int H = 334;
    private static final int MARGIN = 30;
    private static final int PANEL_W = W - MARGIN * 2;       // 452

    // ribbon and rule
    private static final int RIBBON_Y = 52;

    // "your season" plaque
    private static final int PLAQUE_X = MARGIN;
    private static final int PLAQUE_Y = 82;
    private static final int PLAQUE_W = 150;
    private static final int PLAQUE_MID = PLAQUE_X + PLAQUE_W / 2;   // 105

    // milestone table
    private static final int TABLE_X = 190;
    private static final int TABLE_W = W - MARGIN - TABLE_X;          // 292
    private static final int ROW_Y = 82;
    private static final int ROW_H = 26;

    // column offsets within the milestone band
    private static final int OFF_EMBLEM = 6;
    private static final int OFF_TIER = 28;
    private static final int OFF_BAND = 94;
    /**
     * The reward slots land at x 354 and 390 (190 + 164, plus 36).
     */
    private static final int OFF_REWARD = 164;
    private static final int REWARD_PITCH = 36;
    private static final int OFF_STATE = 286;

    // embedded art sizes
    private static final int EMBLEM = 16;    // tiny row medal
    /**
     * A 22px icon drawn at y + 3 ends at 25, inside the 26px row.
     */
    private static final int REWARD = 22;    // reward item scale, so two fit side by side
    private static final int CREST = 64;     // the viewer's own tier badge on the plaque

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int WHITE = 0xFFFFFF;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    // widgets added so far, in order, so totalChildren can be set before the children are placed
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    private RewardWidgets() {
    }

    public static void build() {
        // Clearing the list lets build() run again without duplicating children.
        PLACEMENTS.clear();
        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);

        // skull at the left of the header, title centred
        sprite(SKULL, 829, 34, 9);
        text(TITLE, FANCY, GOLD_BRIGHT, true, 256, 24);
        sprite(RIBBON, 797, MARGIN, RIBBON_Y);

        // header band: left = season end, centre = the season number,
        // right = the countdown to reset
        text(ENDS, SMALL, DIM, false, MARGIN + 16, 58);
        text(SEASON, BOLD, GOLD_BRIGHT, true, W / 2, 57);
        textRight(COUNTDOWN, SMALL, GOLD, W - MARGIN - 16, 58);

        plaque();
        // All eight rows are always built, whatever the number of milestones.
        for (int i = 0; i < MAX_ROWS; i++) {
            row(i);
        }

        text(HINT, SMALL, DIM, false, 34, 302);
        button(CLOSE, "Close", "Close", 394, 300);

        // Child indices follow the order the widgets were added. Reordering calls in build()
        // renumbers the children.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    /**
     * The viewer's own season on a plaque: the tier crest first, then the
     * facts that explain it, then the progress to the next tier.
     */
    private static void plaque() {
        sprite(PLAQUE, RewardSprites.PLAQUE, PLAQUE_X, PLAQUE_Y);

        // the crest, centred
        EloBadge.addDynamic(BASE + OWN_EMBLEM, CREST, CREST);
        // The crest is 64px, so it sits at x 105 - 32 = 73 and y 98 and ends at 162, above the
        // tier text at y 176.
        PLACEMENTS.add(new int[]{BASE + OWN_EMBLEM, PLAQUE_MID - CREST / 2, PLAQUE_Y + 16});

        text(OWN_TIER, FANCY, GOLD_BRIGHT, true, PLAQUE_MID, PLAQUE_Y + 94);
        text(OWN_RATING, BOLD, WHITE, true, PLAQUE_MID, PLAQUE_Y + 118);
        text(OWN_PLACE, SMALL, PARCHMENT, true, PLAQUE_MID, PLAQUE_Y + 136);
        text(OWN_PROGRESS, BOLD, GOLD, true, PLAQUE_MID, PLAQUE_Y + 164);
        text(OWN_NEXT, SMALL, DIM, true, PLAQUE_MID, PLAQUE_Y + 182);
    }

    /**
     * One milestone row. Every element reserves its slot even when the
     * milestone has fewer items, so the columns stay aligned.
     */
    private static void row(int i) {
        // Row 0 is at y 82 and row 7 at y 264.
        int y = ROW_Y + i * ROW_H;
        // Even rows use ROW and odd rows ROW_ALT, so the bands alternate starting from row 0.
        Widget.addSpriteLoader(ROW_PLATE + i, i % 2 == 0 ? RewardSprites.ROW : RewardSprites.ROW_ALT);
        PLACEMENTS.add(new int[]{ROW_PLATE + i, TABLE_X, y});

        int ty = y + 8; // text line
        EloBadge.addDynamic(ROW_EMBLEM + i, EMBLEM, EMBLEM);
        // The 16px medal sits 4px down in the 26px band.
        PLACEMENTS.add(new int[]{ROW_EMBLEM + i, TABLE_X + OFF_EMBLEM, y + 4});

        absText(ROW_TIER + i, BOLD, WHITE, false, TABLE_X + OFF_TIER, ty);
        absText(ROW_BAND + i, SMALL, DIM, false, TABLE_X + OFF_BAND, ty);
        for (int j = 0; j < REWARD_SLOTS; j++) {
            // The id is ROW_REWARD + 2i + j. For example, row 3, slot 1 is 65267.
            emblem(ROW_REWARD + i * REWARD_SLOTS + j, TABLE_X + OFF_REWARD + j * REWARD_PITCH, y + 3, REWARD, false);
        }
        // The state text is right-aligned at 476, 6px inside the table's right edge at 190 + 292 =
        // 482.
        absText(ROW_STATE + i, SMALL, GOLD, true, TABLE_X + OFF_STATE, ty); // right-aligned
    }

    /** A reward item icon: `addItemOnInterface`, stripped of its padding and sized to the row. */
    private static void emblem(int id, int x, int y, int scale, boolean hideAmount) {
        Widget.addItemOnInterface(id, BASE, new String[0]);
        // This reads back the widget that addItemOnInterface just registered under this id.
        Widget well = Widget.interfaceCache[id];
        well.itemScale = scale;
        well.hideItemAmount = hideAmount;
        // Zero padding puts the icon exactly at the given x and y.
        well.spritePaddingX = 0;
        well.spritePaddingY = 0;
        PLACEMENTS.add(new int[]{id, x, y});
    }

    // --- add + place ---

    private static void at(int offset, int x, int y) {
        // Adds BASE to the offset, so this is only for offset ids, not the absolute row ids.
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

    private static void textRight(int offset, int font, int color, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, false, true, false, true);
        at(offset, x, y);
    }

    /** Text with an absolute widget id, for the row blocks outside the offset range. */
    private static void absText(int id, int font, int color, boolean right, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, false, right, false, true);
        PLACEMENTS.add(new int[]{id, x, y});
    }

    private static void button(int offset, String tooltip, String label, int x, int y) {
        // Both the plate and its hovered twin are placed at the same x and y. Offset + 2 is only
        // referenced, never placed.
        Widget.addHoverButton(BASE + offset, 650, 88, 26, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, 88, 26, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        // The label is centred at x + 44, half of the 88px plate width.
        at(offset + 3, x + 44, y + 8);
    }
}
