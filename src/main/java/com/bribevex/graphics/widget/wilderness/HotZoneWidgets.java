package com.bribevex.graphics.widget.wilderness;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wilderness "hot zones" panel (512x334): a zoomable map carrying the zone pins,
 * a list of zone rows, a details panel, a legend strip, and teleport and close buttons.
 */
public final class HotZoneWidgets {
    /**
     * Ids in use run from BASE + 1 to BASE + 335 (the last pin's hover image), below
     * SkillingHotspotWidgets.BASE.
     */
    public static final int BASE = 62000;

    // ---- Chrome: component offsets relative to BASE (helpers take the OFFSET) ----
    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int CREST = 5;
    public static final int FRAME = 6;
    public static final int LEGEND = 7;
    public static final int DETAIL = 11;
    public static final int DETAIL_TITLE = 12;
    public static final int DETAIL_LINE = 13;
    public static final int DETAIL_LINES = 3;
    public static final int DETAIL_TIMER = 17;
    public static final int HINT = 18;
    /**
     * A button block takes four offsets (rest, hover, the hover's id, label): TELEPORT 20..23,
     * CLOSE 24..27.
     */
    public static final int TELEPORT = 20;
    public static final int CLOSE = 24;
    public static final int LABEL = 3; // label offset within a button block

    // ---- The viewport: a child interface holding the map layers, reticle and pins ----
    public static final int VIEWPORT = 30;
    public static final int MAP = 31; // z0/z1/z2 at MAP + zoom
    public static final int ZOOMS = 3;
    /**
     * Each zoom block uses three offsets: 40..42 and 44..46.
     */
    public static final int ZOOM_IN = 40;
    public static final int ZOOM_OUT = 44;

    // ---- The legend strip labels ----
    public static final int LEGEND_BASE = 8;
    public static final int LEGEND_LABELS = 3;

    // ---- List rows: [hover pair][name][timer][state] ----
    public static final int ROW_BASE = 100;
    /**
     * Each row uses offsets 0..5 of its block; six rows fill 100..147.
     */
    public static final int ROW_STRIDE = 8;
    public static final int ROW_NAME = 3;
    public static final int ROW_TIMER = 4;
    public static final int ROW_STATE = 5;
    public static final int MAX_ROWS = 6;

    // ---- Map pins: per slot a rest/hover pair for each of three states, plus a label ----
    public static final int SLOT_BASE = 200;
    /**
     * Three rest/hover pairs (offsets 0..5) plus the label at 6; twelve slots fill 200..295.
     */
    public static final int SLOT_STRIDE = 8;
    public static final int SLOT_STATE = 2;
    public static final int SLOT_LABEL = 6;
    /** The pins' hover images, one per state of each slot. */
    public static final int SLOT_HOVER = 300;

    public static final int RETICLE = 190;
    public static final int RETICLE_PX = 29;

    public static final int SLOTS = 12;

    private static final int WIDTH = 512;
    private static final int HEIGHT = 334;

    // ---- Map viewport ----
    private static final int MAP_X = 10;
    private static final int MAP_Y = 42;
    private static final int MAP_FRAME = 4;
    private static final int MAP_PX = 244;

    // ---- Legend strip ----
    private static final int LEGEND_X = 10;
    private static final int LEGEND_Y = 296;

    // ---- List column ----
    private static final int COL_X = 286;
    private static final int COL_W = 214;
    private static final int ROW_Y = 44;
    private static final int ROW_H = 26;
    /**
     * Pitch equals height, so the bands touch. Row 5 ends at 44 + 5 * 26 + 26 = 200, above the
     * details panel at 206.
     */
    private static final int ROW_PITCH = 26;

    // ---- Details panel ----
    private static final int DETAIL_X = COL_X;
    private static final int DETAIL_Y = 206;
    private static final int DETAIL_H = 82;

    // ---- Buttons along the bottom ----
    private static final int PLATE_Y = 296;
    private static final int PLATE_W = 88;
    private static final int PLATE_H = 26;

    // ---- Pins ----
    private static final int PIN_W = 13;
    private static final int PIN_H = 17;

    // ---- Zoom buttons, in the top-right corner of the map ----
    private static final int ZOOM_PX = HotZoneSprites.ZOOM_BTN_PX;
    /**
     * The viewport spans x 14..258, so a button at 236 ends at 254, 4 px in from its right edge.
     */
    private static final int ZOOM_X = 236;
    private static final int ZOOM_Y = MAP_Y + 8;

    // ---- Colours ----
    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int WHITE = 0xFFFFFF;

    // ---- Font ordinals ----
    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    private static final List<int[]> PLACEMENTS = new ArrayList<>();
    private static final List<int[]> VIEW_PLACEMENTS = new ArrayList<>();
    private static List<int[]> target = PLACEMENTS; // swapped to the viewport's list while it is built

    private HotZoneWidgets() {}

    public static void build() {
        PLACEMENTS.clear();
        VIEW_PLACEMENTS.clear();
        // Reset in case an earlier build stopped inside viewport() with target left on the
        // viewport list.
        target = PLACEMENTS;
        Widget root = Widget.addTabInterface(BASE);
        root.width = WIDTH;
        root.height = HEIGHT;

        // ---- Chrome ----
        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        sprite(CREST, HotZoneSprites.CREST, 34, 10);
        text(TITLE, FANCY, GOLD_BRIGHT, true, 256, 24);

        sprite(FRAME, HotZoneSprites.FRAME, MAP_X, MAP_Y);
        sprite(LEGEND, HotZoneSprites.LEGEND, MAP_X, LEGEND_Y);
        for (int z = 0; z < LEGEND_LABELS; z++) {
            text(LEGEND_BASE + z, SMALL, PARCHMENT, false, LEGEND_X + 18 + z * 80, LEGEND_Y + 5);
        }

        // ---- List rows ----
        for (int i = 0; i < MAX_ROWS; i++) row(i);

        // ---- Details panel with its title, lines and timer ----
        sprite(DETAIL, HotZoneSprites.DETAIL, DETAIL_X, DETAIL_Y);
        text(DETAIL_TITLE, BOLD, GOLD_BRIGHT, false, DETAIL_X + 8, DETAIL_Y + 7);
        for (int i = 0; i < DETAIL_LINES; i++)
            text(DETAIL_LINE + i, SMALL, PARCHMENT, false, DETAIL_X + 8, DETAIL_Y + 24 + i * 12);
        text(DETAIL_TIMER, BOLD, GOLD, false, DETAIL_X + 8, DETAIL_Y + 64);

        // ---- Teleport and close buttons, then the hint ----
        button(TELEPORT, "Teleport", "Teleport", DETAIL_X, PLATE_Y);
        // Right-aligned with the list column: 286 + 214 - 88 = 412, ending at 500.
        button(CLOSE, "Close", "Close", COL_X + COL_W - PLATE_W, PLATE_Y);
        // Centred under the map: 10 + 4 + 244 / 2 = 136.
        text(HINT, SMALL, PARCHMENT, true, MAP_X + MAP_FRAME + MAP_PX / 2, 317);

        // Built after the chrome and before the zoom buttons, so the zoom buttons follow the
        // viewport in the root's child list.
        viewport();

        zoom(ZOOM_IN, HotZoneSprites.ZOOM_IN, HotZoneSprites.ZOOM_IN_HOVER, "Zoom in", ZOOM_X, ZOOM_Y);
        zoom(ZOOM_OUT, HotZoneSprites.ZOOM_OUT, HotZoneSprites.ZOOM_OUT_HOVER, "Zoom out", ZOOM_X, ZOOM_Y + ZOOM_PX + 3);

        place(root, PLACEMENTS);
    }

    /** Builds the map viewport as its own child interface, placed inside the map frame. */
    private static void viewport() {
        Widget view = Widget.addTabInterface(BASE + VIEWPORT);
        view.width = MAP_PX;
        view.height = MAP_PX;
        view.scrollMax = 0; // map size equals view size, so no scrolling

        target = VIEW_PLACEMENTS;
        for (int z = 0; z < ZOOMS; z++) {
            sprite(MAP + z, HotZoneSprites.map(z), 0, 0);
            if (z > 0) hide(MAP + z); // only the first zoom layer starts visible
        }
        sprite(RETICLE, HotZoneSprites.RETICLE, 0, 0);
        hide(RETICLE);

        for (int s = 0; s < SLOTS; s++) slot(s);
        // Restored before placing the viewport, because the viewport's own entry belongs in the
        // root list.
        target = PLACEMENTS;

        place(view, VIEW_PLACEMENTS);
        // Inset by the frame border, so the 244-px view sits at (14, 46).
        at(VIEWPORT, MAP_X + MAP_FRAME, MAP_Y + MAP_FRAME);
    }

    private static void place(Widget parent, List<int[]> placements) {
        // Child indices follow list order, so a list must be complete before it is placed.
        parent.totalChildren(placements.size());
        for (int i = 0; i < placements.size(); i++) {
            int[] p = placements.get(i);
            parent.child(i, p[0], p[1], p[2]);
        }
    }

    private static void row(int r) {
        int y = ROW_Y + r * ROW_PITCH;
        int base = ROW_BASE + r * ROW_STRIDE;
        // The row band is a hover button, alternating between two sprites.
        Widget.addHoverButton(
                HotZoneWidgets.BASE + base,
                r % 2 == 0 ? HotZoneSprites.ROW : HotZoneSprites.ROW_ALT,
                COL_W,
                ROW_H,
                "Select",
                0,
                HotZoneWidgets.BASE + base + 1,
                1);
        // Hovering either alternating band shows the same selected sprite.
        Widget.addHoveredButton(HotZoneWidgets.BASE + base + 1, HotZoneSprites.ROW_SEL, COL_W, ROW_H, HotZoneWidgets.BASE + base + 2);
        at(base, COL_X, y);
        at(base + 1, COL_X, y);
        text(base + ROW_NAME, SMALL, WHITE, false, COL_X + 10, y + 4);
        text(base + ROW_STATE, SMALL, DIM, false, COL_X + 10, y + 15);
        textRight(base + ROW_TIMER, BOLD, GOLD_BRIGHT, COL_X + COL_W - 10, y + 8);
    }

    /** A map pin: a hidden rest/hover button pair for each pin state, plus a hidden label. */
    private static void slot(int s) {
        int base = SLOT_BASE + s * SLOT_STRIDE;
        // Every pin part and the label start at the viewport's origin, hidden.
        int x = 0;
        int y = 0;
        // States: idle, soon, live.
        for (int state = 0; state < 3; state++) {
            int p = base + state * 2;
            Widget.addHoverButton(
                    HotZoneWidgets.BASE + p,
                    HotZoneSprites.pin(state),
                    PIN_W,
                    PIN_H,
                    "Select",
                    0,
                    HotZoneWidgets.BASE + p + 1,
                    1);
            // The hover's own id cannot be p + 2, which is the next state's rest button, so it
            // comes from the separate SLOT_HOVER range.
            Widget.addHoveredButton(
                    HotZoneWidgets.BASE + p + 1,
                    HotZoneSprites.pinHover(state),
                    PIN_W,
                    PIN_H,
                    HotZoneWidgets.BASE + SLOT_HOVER + s * 3 + state);
            hide(p);
            hide(p + 1);
            at(p, x, y);
            at(p + 1, x, y);
        }
        text(base + SLOT_LABEL, SMALL, GOLD_BRIGHT, true, x, y);
        hide(base + SLOT_LABEL);
    }

    /**
     * Reads interfaceCache, so call it only after the widget for that offset has been added.
     */
    private static void hide(int offset) {
        Widget widget = Widget.interfaceCache[HotZoneWidgets.BASE + offset];
        widget.hidden = true;
    }

    private static void at(int offset, int x, int y) {
        target.add(new int[] {BASE + offset, x, y});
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

    // A 650/651 hover-button plate with a centred label.
    private static void button(int offset, String tooltip, String label, int x, int y) {
        Widget.addHoverButton(BASE + offset, 650, PLATE_W, PLATE_H, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, PLATE_W, PLATE_H, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        // (26 - 10) / 2 = 8 px down from the plate top.
        at(offset + 3, x + PLATE_W / 2, y + (PLATE_H - 10) / 2);
    }

    // A square zoom button with its hover sprite.
    private static void zoom(int offset, int rest, int hover, String tooltip, int x, int y) {
        Widget.addHoverButton(BASE + offset, rest, ZOOM_PX, ZOOM_PX, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, hover, ZOOM_PX, ZOOM_PX, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
    }
}
