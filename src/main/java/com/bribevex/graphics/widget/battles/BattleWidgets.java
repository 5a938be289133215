/*
 * Builds the split-battle board once: every component is registered with the widget cache under
 * BASE plus an offset, and each top-level placement is queued in PLACEMENTS as {id, x, y}. Only
 * after all helpers have run does build() size the root and attach the queue in order, so the
 * order of helper calls decides child order. Row slots are the exception: they use absolute ids
 * from BASE + 100 upward and are attached to the LIST container by list() itself rather than
 * through the queue. Text slots are created empty and carry no content from this class.
 */
package com.bribevex.graphics.widget.battles;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructs the split-battle list interface (board 55000). The panel is laid
 * out at a 512x334 virtual size; the build method collects a flat list of
 * placements and attaches them to the root in one pass.
 */
public final class BattleWidgets {

    private BattleWidgets() {
    }

    /**
     * Board interface.
     */
    public static final int BASE = 55000;

    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int SUBTITLE = 4;
    public static final int HEADER_ICON = 21;

    /**
     * Rank summary.
     */
    public static final int RANK_CARD = 5;
    public static final int RANK_EMBLEM = 6;
    public static final int RANK_TIER = 7;
    public static final int RANK_RATING = 8;
    public static final int RANK_NEXT = 9;

    /**
     * Tab strip, the pill row below it and the notes beneath each tab.
     */
    public static final int TAB_BASE = 24;
    public static final int PILL_BASE = 40;
    /**
     * A plate uses four consecutive offsets: the button, its hovered copy at +1, the hovered image
     * id at +2, and the label at +LABEL (3). Tabs therefore take 24..39 and pills 40..51.
     */
    public static final int STRIDE = 4;
    public static final int LABEL = 3;
    public static final int TABS = 4;
    public static final int PILLS = 3;
    public static final int TAB_NOTE_BASE = 56;

    /**
     * Column header row of the battle list.
     */
    public static final int COLUMN_BASE = 60;
    public static final int COLUMNS = 5;

    /**
     * Action strip.
     */
    public static final int QUEUE = 68;
    public static final int LEAVE = 72;
    public static final int POST = 76;
    public static final int WITHDRAW = 80;
    /**
     * Travel to the Bloodpit button.
     */
    public static final int TRAVEL = 84;
    public static final int CLOSE = 88;

    public static final int LIST = 92;

    /**
     * Caption, status, clock and help marker components.
     */
    public static final int CAPTION_BAR = 10;
    public static final int CAPTION = 11;
    public static final int CAPTION_COUNT = 12;
    public static final int STATUS = 13;
    public static final int HINT = 14;
    public static final int CLOCK = 15;
    public static final int CLOCK_TEXT = 16;
    public static final int TIP = 17;
    public static final int TIP_HOVER = 18;
    public static final int TIP_IMAGE = 19;
    public static final int TIP_BOX = 20;

    /**
     * State icons over the tab plates.
     */
    public static final int STATE_ICON_BASE = 93;

    /**
     * Each row band is 40 ids wide, which leaves room for MAX_ROWS (24) slots before the next band
     * starts; raising MAX_ROWS above 40 would make bands overlap.
     */
    public static final int ROW_BUTTON = BASE + 100;
    public static final int ROW_HOVER = BASE + 140;
    public static final int ROW_HOVER_IMAGE = BASE + 180;
    public static final int ROW_WHEN = BASE + 220;
    public static final int ROW_WHO = BASE + 260;
    public static final int ROW_BUILD = BASE + 300;
    public static final int ROW_RATING = BASE + 340;
    public static final int ROW_NOTE = BASE + 380;

    /**
     * One slot per possible row.
     */
    public static final int MAX_ROWS = 24;

    /**
     * Every row is 18 px tall, and the same figure sets each row's y, the row button height,
     * LIST_H and scrollMax.
     */
    public static final int ROW_PITCH = 18;

    /**
     * Rows that fit the viewport. Bigger lists scroll inside LIST.
     */
    public static final int VISIBLE_ROWS = 6;

    private static final int W = 512;
    private static final int H = 334;
    private static final int MARGIN = 30;
    /**
     * With W 512 and MARGIN 30, this gives 452 px, which is also the card and list width.
     */
    private static final int PANEL_W = W - 2 * MARGIN;

    private static final int CARD_Y = 44;
    private static final int CARD_W = PANEL_W;
    private static final int CARD_H = 40;

    private static final int TAB_W = 104;
    private static final int TAB_H = 24;
    private static final int TAB_Y = 88;
    /**
     * Tabs land at x 30, 140, 250 and 360, so the last 104 px tab ends at 464.
     */
    private static final int TAB_PITCH = 110;
    private static final int PILL_W = 84;
    private static final int PILL_H = 22;
    private static final int PILL_Y = 124;
    private static final int PILL_PITCH = 88;

    private static final int CAPTION_Y = 150;
    private static final int HEAD_Y = 164;
    private static final int LIST_Y = 182;
    private static final int LIST_W = PANEL_W;
    /**
     * At six visible rows of 18 px, this is 108, so the list spans y 182 to 290.
     */
    private static final int LIST_H = VISIBLE_ROWS * ROW_PITCH;

    private static final int BUTTON_Y = 304;
    private static final int BUTTON_W = 88;
    /**
     * Action buttons sit at x 30, 124, 218, 312 and 406.
     */
    private static final int BUTTON_PITCH = 94;

    /**
     * Header columns equal MARGIN plus the matching REL_* offset, because rows are drawn inside
     * the list container placed at x = MARGIN. Keep both sets in step or the headers drift from
     * the row text.
     */
    private static final int COL_WHEN = MARGIN + 8;
    private static final int COL_WHO = MARGIN + 58;
    private static final int COL_BUILD = MARGIN + 246;
    private static final int COL_RATING = MARGIN + 386;
    private static final int COL_NOTE = MARGIN + 448;

    /**
     * Offsets inside a row.
     */
    private static final int REL_WHEN = 8;
    private static final int REL_WHO = 58;
    private static final int REL_BUILD = 246;
    private static final int REL_RATING = 386;
    private static final int REL_NOTE = 448;

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int WHITE = 0xffffff;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    /**
     * Queue of {compId, x, y}, attached to the root once everything is built.
     */
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    /**
     * Builds the interface tree.
     */
    public static void build() {
        // PLACEMENTS is static and shared, so it is emptied first. Without this, a second build()
        // would attach the previous pass's children again.
        PLACEMENTS.clear();
        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        // The backdrop is queued first so it becomes child 0 and the rest are layered above it.
        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, MARGIN - 9, 8);
        sprite(HEADER_ICON, 853, MARGIN + 4, 14);
        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 12);
        text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 30);

        rankCard();

        for (int i = 0; i < TABS; i++) {
            int x = MARGIN + i * TAB_PITCH;
            plate(TAB_BASE + i * STRIDE, 654, 655,
                TAB_W, TAB_H, "Select", x, TAB_Y);
            text(TAB_BASE + i * STRIDE + LABEL, BOLD, GOLD, true, x + TAB_W / 2, TAB_Y + 6);
            text(TAB_NOTE_BASE + i, SMALL, DIM, true, x + TAB_W / 2, TAB_Y + 25);
        }

        // Only three state icons exist, each 5 px inside the left edge of the tabs at x 140, 250
        // and 360; the first tab gets none.
        sprite(STATE_ICON_BASE, 863, 145, TAB_Y + 2);
        sprite(STATE_ICON_BASE + 1, 864, 255, TAB_Y + 2);
        sprite(STATE_ICON_BASE + 2, 865, 365, TAB_Y + 2);

        for (int i = 0; i < PILLS; i++) {
            int x = MARGIN + i * PILL_PITCH;
            plate(PILL_BASE + i * STRIDE, 693, 694,
                PILL_W, PILL_H, "Select", x, PILL_Y);
            text(PILL_BASE + i * STRIDE + LABEL, SMALL, GOLD, true, x + PILL_W / 2, PILL_Y + 5);
        }

        sprite(CLOCK, 698, 356, PILL_Y - 1);
        text(CLOCK_TEXT, SMALL, GOLD_BRIGHT, true, 412, PILL_Y + 6);
        // The help marker sits at x 462 (30 + 452 − 20), in line with the pill row.
        tip(MARGIN + CARD_W - 20, PILL_Y);

        sprite(CAPTION_BAR, 697, MARGIN, HEAD_Y);
        // The bar sprite is queued before the header texts so the column labels at y 168 are
        // layered over it.
        header();

        list();

        text(CAPTION, BOLD, GOLD_BRIGHT, false, MARGIN + 2, CAPTION_Y);
        // The count is right-aligned at x 476, 6 px inside the list's right edge.
        textRight(CAPTION_COUNT, SMALL, PARCHMENT, MARGIN + LIST_W - 6, CAPTION_Y);

        // Status line below the list.
        text(STATUS, SMALL, PARCHMENT, false, MARGIN + 2, CAPTION_Y + 138);

        button(QUEUE, "Join the queue", "Queue", MARGIN, BUTTON_Y);
        button(LEAVE, "Leave the queue", "Leave", MARGIN + BUTTON_PITCH, BUTTON_Y);
        button(POST, "Post a battle", "Post", MARGIN + BUTTON_PITCH * 2, BUTTON_Y);
        button(WITHDRAW, "Withdraw", "Withdraw", MARGIN + BUTTON_PITCH * 3, BUTTON_Y);
        button(TRAVEL, "Travel to the Bloodpit", "Travel", MARGIN + BUTTON_PITCH * 4, BUTTON_Y);
        // Close reuses the action-button shape but is pinned to the top-right corner: x = 512 − 30
        // − 88 = 394.
        button(CLOSE, "Close", "Close", W - MARGIN - BUTTON_W, 8);

        // This call must stay after every other placement so the tooltip box is the last child.
        tipBox(MARGIN + CARD_W - 20, PILL_Y);

        // Child indices follow queue order exactly; the child count comes from the queue size, so
        // it always matches however many placements were added.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    private static void rankCard() {
        sprite(RANK_CARD, 669, MARGIN, CARD_Y);
        EloBadge.addDynamic(BASE + RANK_EMBLEM, 32, 32);
        // The emblem is 32 px wide at x 40, which leaves the tier and rating text free to start at
        // x 78.
        at(RANK_EMBLEM, MARGIN + 10, CARD_Y + 4);
        text(RANK_TIER, BOLD, GOLD_BRIGHT, false, MARGIN + 48, CARD_Y + 6);
        text(RANK_RATING, SMALL, PARCHMENT, false, MARGIN + 48, CARD_Y + 22);
        // This line is right-aligned against x 472, 10 px inside the card's right edge.
        textRight(RANK_NEXT, SMALL, DIM, MARGIN + CARD_W - 10, CARD_Y + 14);
    }

    private static void header() {
        int y = HEAD_Y + 4;
        text(COLUMN_BASE, SMALL, GOLD, false, COL_WHEN, y);
        text(COLUMN_BASE + 1, SMALL, GOLD, false, COL_WHO, y);
        text(COLUMN_BASE + 2, SMALL, GOLD, false, COL_BUILD, y);
        // Rating and note headers are right-aligned at x 416 and 478, matching the right-aligned
        // rating and note text in each row.
        textRight(COLUMN_BASE + 3, SMALL, GOLD, COL_RATING, y);
        textRight(COLUMN_BASE + 4, SMALL, GOLD, COL_NOTE, y);
    }

    /**
     * Creates one striped, selectable slot per possible row inside a scrolling
     * container.
     */
    private static void list() {
        Widget list = Widget.addTabInterface(BASE + LIST);
        // Each row adds seven children, so the container reserves 24 × 7 = 168 slots. The hovered
        // image id is referenced but not attached.
        list.totalChildren(MAX_ROWS * 7);
        int child = 0;
        for (int r = 0; r < MAX_ROWS; r++) {
            int y = r * ROW_PITCH;
            // Even rows use sprite 695 and light up with 696, while odd rows do the reverse, so
            // the hover look is the other stripe's plate.
            boolean stripe = (r % 2) == 0;
            int plate = stripe ? 695 : 696;
            int lit = stripe ? 696 : 695;
            Widget.addHoverButton(ROW_BUTTON + r, plate, LIST_W, ROW_PITCH, "Select", 0, ROW_HOVER + r, 1);
            Widget.addHoveredButton(ROW_HOVER + r, lit, LIST_W, ROW_PITCH, ROW_HOVER_IMAGE + r);
            // Row text is registered without queueing, because its position is relative to the
            // container and is given in the child calls below.
            absText(ROW_WHEN + r, SMALL, GOLD_BRIGHT, false, REL_WHEN, y + 3);
            absText(ROW_WHO + r, SMALL, WHITE, false, REL_WHO, y + 3);
            absText(ROW_BUILD + r, SMALL, PARCHMENT, false, REL_BUILD, y + 3);
            absText(ROW_RATING + r, SMALL, PARCHMENT, true, REL_RATING, y + 3);
            absText(ROW_NOTE + r, SMALL, DIM, true, REL_NOTE, y + 3);

            // The child index runs from 7r to 7r + 6, with the button first so the texts are
            // layered above the plate.
            list.child(child++, ROW_BUTTON + r, 0, y);
            list.child(child++, ROW_HOVER + r, 0, y);
            list.child(child++, ROW_WHEN + r, REL_WHEN, y + 3);
            list.child(child++, ROW_WHO + r, REL_WHO, y + 3);
            list.child(child++, ROW_BUILD + r, REL_BUILD, y + 3);
            list.child(child++, ROW_RATING + r, REL_RATING, y + 3);
            list.child(child++, ROW_NOTE + r, REL_NOTE, y + 3);
        }
        list.width = LIST_W;
        list.height = LIST_H;
        // The scroll extent covers all 24 rows (432 px) against a 108 px viewport.
        list.scrollMax = MAX_ROWS * ROW_PITCH;
        // The container itself is queued on the root like any other component, at (30, 182).
        at(LIST, MARGIN, LIST_Y);
    }

    private static void tip(int x, int y) {
        Widget.addHoverButton(BASE + TIP, 691, 20, 20, "How it works", -1, BASE + TIP_HOVER, 1);
        Widget.addHoveredButton(BASE + TIP_HOVER, 692, 20, 20, BASE + TIP_IMAGE);
        at(TIP, x, y);
        at(TIP_HOVER, x, y);
        Widget.addTooltipBox(BASE + TIP_BOX, "How it works");
        // The box is looked up in the cache after creation and sized to match the 20×20 marker. It
        // is queued later by tipBox.
        Widget box = Widget.interfaceCache[BASE + TIP_BOX];
        box.width = 20;
        box.height = 20;
    }

    /**
     * Places the tooltip panel; added last so it draws above the rest.
     */
    private static void tipBox(int x, int y) {
        at(TIP_BOX, x, y);
    }

    private static void at(int offset, int x, int y) {
        // Offsets are turned into full ids here, so callers always pass offsets relative to BASE
        // and never full ids.
        PLACEMENTS.add(new int[]{BASE + offset, x, y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        // The slot starts empty; the boolean argument passed in the sixth position chooses
        // centring around x.
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(offset, x, y);
    }

    private static void textRight(int offset, int font, int color, int x, int y) {
        // This differs from text() only in the two flags: the centring flag is off, and the next
        // flag, which absText names right, is on.
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, false, true, false, true);
        at(offset, x, y);
    }

    /**
     * Adds a text slot without queueing a placement; the row container places
     * it itself.
     */
    private static void absText(int id, int font, int color, boolean right, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, false, right, false, true);
    }

    private static void plate(int offset, int up, int down, int w, int h, String tip, int x, int y) {
        // The up button names offset + 1 as its hovered copy, and that copy names offset + 2 as
        // its image. Both buttons are queued at the same spot, but the +2 id is never queued.
        Widget.addHoverButton(BASE + offset, up, w, h, tip, 0, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, down, w, h, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
    }

    private static void button(int offset, String tip, String label, int x, int y) {
        // Each action button is a fixed 88×26 pair of sprites 650 and 651, laid out the same way
        // as plate().
        Widget.addHoverButton(BASE + offset, 650, BUTTON_W, 26, tip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, 26, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        // The label takes offset + 3 and is queued at the button's horizontal centre, 8 px down,
        // after the button pair so it is layered above them.
        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        at(offset + 3, x + BUTTON_W / 2, y + 8);
    }
}
