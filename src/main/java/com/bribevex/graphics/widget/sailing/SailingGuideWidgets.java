/*
 * Lays out a fixed window as child widgets of a root at BASE. Each id is BASE plus an offset from
 * the public constants, and each position is appended to PLACEMENTS by at. build adds the frame,
 * title, map, five destination rows, the detail panel with four empty lines, the slot strip, the
 * step caption, two buttons and then the pins. It finally registers every recorded position as a
 * root child in that order. Repeated parts use base offset plus index times stride, so rows fill
 * 100 to 139, slots 200 to 215 and pins 300 to 331; portraits, pins and pin captions get their
 * hidden flag set.
 */
package com.bribevex.graphics.widget.sailing;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Lays out the Sailing guide at {@link #BASE}: a chart with hidden
 *        pins, a column of destination rows, a detail panel, a strip of item
 *        slots with portraits, and two buttons.
 */
public final class SailingGuideWidgets {

    private SailingGuideWidgets() {
    }

    public static final int BASE = 39200;

    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int CREST = 5;
    public static final int MAP = 6;
    /**
     * Offsets below 100 must avoid the blocks taken by the detail lines (14 to 17) and by each
     * button (TRAVEL 20 to 23, CLOSE 24 to 27).
     */
    public static final int STEP = 11;
    public static final int DETAIL = 12;
    public static final int DETAIL_TITLE = 13;
    public static final int DETAIL_LINE = 14;
    public static final int DETAIL_LINES = 4;
    /** Label above the slot strip. */
    public static final int STRIP_LABEL = 19;
    public static final int TRAVEL = 20;
    public static final int CLOSE = 24;

    /**
     * Matches the + 3 at which button places its label text.
     */
    public static final int LABEL = 3;

    /** Fixed destination rows. */
    public static final int ROW_BASE = 100;
    /**
     * A row uses offsets + 0, + 1, + 3 and + 4, with + 2 passed to addHoveredButton, so a stride
     * of 8 leaves room.
     */
    public static final int ROW_STRIDE = 8;
    public static final int ROW_NAME = 3;
    public static final int ROW_NOTE = 4;
    public static final int MAX_ROWS = 5;

    /** Each slot: backing sprite, item, portrait and caption. */
    public static final int SLOT_BASE = 200;
    /**
     * Slot parts use + 0 to + 3, filling the stride exactly.
     */
    public static final int SLOT_STRIDE = 4;
    public static final int SLOT_ITEM = 1;
    public static final int SLOT_PORTRAIT = 2;
    public static final int SLOT_CAPTION = 3;
    public static final int SLOTS = 4;

    /** Eight map pins. */
    public static final int PIN_BASE = 300;
    /**
     * The pin's hovered sprite refers to + 3, which leaves + 2 free for the caption.
     */
    public static final int PIN_STRIDE = 4;
    public static final int PIN_CAPTION = 2;
    public static final int PINS = 8;

    private static final int W = 512;
    private static final int H = 334;

    private static final int MAP_X = 10;
    private static final int MAP_Y = 42;
    private static final int MAP_FRAME = 4;
    private static final int MAP_PX = 236;

    private static final int COL_X = 286;
    private static final int COL_W = 214;
    private static final int ROW_Y = 42;
    private static final int ROW_H = 26;
    private static final int ROW_PITCH = 26;

    private static final int DETAIL_X = COL_X;
    private static final int DETAIL_Y = 178;

    private static final int STRIP_Y = 276;
    private static final int STRIP_X = COL_X + 4;
    private static final int STRIP_PITCH = 54;
    private static final int STRIP_PX = 36;

    private static final int PLATE_W = 88;
    private static final int PLATE_H = 26;
    private static final int PLATE_Y = 304;

    /** Pin sprite size. */
    private static final int PIN_W = 13;
    private static final int PIN_H = 17;

    private static final int PORTRAIT_W = 40;
    private static final int PORTRAIT_H = 44;

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int WHITE = 0xFFFFFF;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    /**
     * Each entry is {widget id, x, y}, appended by at in call order.
     */
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    public static void build() {
        // Cleared so a rebuild does not append a second set of entries after the first.
        PLACEMENTS.clear();

        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        sprite(CREST, SailingSprites.CREST, 34, 10);
        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 24);

        sprite(MAP, SailingSprites.MAP, MAP_X, MAP_Y);
        for (int r = 0; r < MAX_ROWS; r++) {
            row(r);
        }

        sprite(DETAIL, 773, DETAIL_X, DETAIL_Y);
        text(DETAIL_TITLE, BOLD, GOLD_BRIGHT, false, DETAIL_X + 8, DETAIL_Y + 7);
        for (int i = 0; i < DETAIL_LINES; i++) {
            // Lines fall 13 px apart, at y 202, 215, 228 and 241.
            text(DETAIL_LINE + i, SMALL, PARCHMENT, false, DETAIL_X + 8, DETAIL_Y + 24 + i * 13);
        }

        // Sits at y 178 + 86 = 264, just above the strip at 276.
        text(STRIP_LABEL, SMALL, DIM, false, DETAIL_X + 8, DETAIL_Y + 86);
        for (int s = 0; s < SLOTS; s++) {
            slot(s);
        }
        /* Step caption centred under the map. */
        text(STEP, SMALL, PARCHMENT, true, MAP_X + MAP_FRAME + MAP_PX / 2, PLATE_Y - 12);

        button(TRAVEL, "Travel to the Sailing Port", "Travel", 10, PLATE_Y);
        button(CLOSE, "Close", "Close", 168, PLATE_Y);

        // Pins are added last, so their children follow every other one in the root's order.
        for (int p = 0; p < PINS; p++) {
            pin(p);
        }

        // The calls above record 79 placements: 5 for frame, title and map, 4 per row, 6 for the
        // detail panel, the strip label, 4 per slot, the step caption, 3 per button and 3 per pin.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    /** One selectable destination row; plates alternate between two shades. */
    private static void row(int r) {
        // Row 4, the last, sits at y 42 + 4 * 26 = 146 with offsets from 132; even rows get plate
        // 770 and odd rows 771.
        int y = ROW_Y + r * ROW_PITCH;
        int base = ROW_BASE + r * ROW_STRIDE;
        int plate = r % 2 == 0 ? 770 : 771;
        Widget.addHoverButton(BASE + base, plate, COL_W, ROW_H, "Read", 0, BASE + base + 1, 1);
        Widget.addHoveredButton(BASE + base + 1, 772, COL_W, ROW_H, BASE + base + 2);
        at(base, COL_X, y);
        at(base + 1, COL_X, y);
        text(base + ROW_NAME, SMALL, WHITE, false, COL_X + 10, y + 4);
        text(base + ROW_NOTE, SMALL, DIM, false, COL_X + 10, y + 15);
    }

    /** One strip slot: backing, item, portrait and caption. */
    private static void slot(int s) {
        int base = SLOT_BASE + s * SLOT_STRIDE;
        // Slots step 54 px from x 290, so slot 3 sits at 452; its caption centres at x + 18, y 276
        // + 36 + 4 = 316.
        int x = STRIP_X + s * STRIP_PITCH;
        sprite(base, 789, x, STRIP_Y);
        // The item sits 2 px inside the backing on both axes.
        itemSlot(base + SLOT_ITEM, x + 2, STRIP_Y + 2);
        /* The portrait starts hidden. */
        sprite(base + SLOT_PORTRAIT, SailingSprites.portrait(s), x - 2, STRIP_Y - 6);
        hidden(base + SLOT_PORTRAIT);
        text(base + SLOT_CAPTION, SMALL, GOLD, true, x + STRIP_PX / 2, STRIP_Y + STRIP_PX + 4);
    }

    /** Pins start hidden at the map's inner corner. */
    private static void pin(int p) {
        int base = PIN_BASE + p * PIN_STRIDE;
        // Every pin gets the same spot, (14, 46), just inside the map's frame.
        int x = MAP_X + MAP_FRAME;
        int y = MAP_Y + MAP_FRAME;
        Widget.addHoverButton(BASE + base, SailingSprites.PIN, PIN_W, PIN_H, "Look", -1, BASE + base + 1, 1);
        Widget.addHoveredButton(BASE + base + 1, SailingSprites.PIN_HOVER, PIN_W, PIN_H, BASE + base + 3);
        // hidden looks the widget up in interfaceCache, so it must come after the add call that
        // created it.
        hidden(base);
        hidden(base + 1);
        at(base, x, y);
        at(base + 1, x, y);
        text(base + PIN_CAPTION, SMALL, GOLD_BRIGHT, true, x, y);
        hidden(base + PIN_CAPTION);
    }

    private static void hidden(int offset) {
        // The offset is relative to BASE, like those given to at, and the widget at that id must
        // already be registered.
        Widget.interfaceCache[BASE + offset].hidden = true;
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[] {BASE + offset, x, y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(offset, x, y);
    }

    /** A single bare item slot. */
    private static void itemSlot(int offset, int x, int y) {
        // Registers an item widget with BASE as its parent and no actions, then narrows it to a
        // single 1 by 1 cell with no padding.
        Widget.addItemOnInterface(BASE + offset, BASE, new String[0]);
        Widget w = Widget.interfaceCache[BASE + offset];
        w.width = 1;
        w.height = 1;
        w.spritePaddingX = 0;
        w.spritePaddingY = 0;
        at(offset, x, y);
    }

    /**
     * Same four-id layout as the rows: plate, hovered twin, + 2 passed along, and the bold label
     * at + 3 centred 44 px in and 8 down.
     */
    private static void button(int offset, String tooltip, String label, int x, int y) {
        Widget.addHoverButton(BASE + offset, 650, PLATE_W, PLATE_H, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, PLATE_W, PLATE_H, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        at(offset + 3, x + PLATE_W / 2, y + 8);
    }
}
