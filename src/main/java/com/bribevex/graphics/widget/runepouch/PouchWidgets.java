/*
 * Creates a fixed window in Widget's registries: a root at BASE, plus children whose ids are BASE
 * plus small offsets. Each child's position is recorded in PLACEMENTS as the child is created.
 * build clears that list, adds two sprites, two empty text lines, the rune container and three
 * buttons. It then passes every recorded {id, x, y} to the root as a child, in the order recorded.
 * All helpers write through at, so the call order inside build fixes the child indices.
 */
package com.bribevex.graphics.widget.runepouch;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Rune pouch window at {@link #BASE}: backdrop, title and hint,
 * the four-slot rune store at {@link #CONTAINER}, and three buttons.
 */
public final class PouchWidgets {

    public static final int BASE = 64000;
    /**
     * At BASE + 1 = 64001 the container takes offset 1, so new offsets must avoid 1 as well as the
     * four-id blocks of the buttons.
     */
    public static final int CONTAINER = BASE + 1;

    public static final int BACKDROP = 30;
    public static final int HEADER = 31;
    public static final int TITLE = 2;
    public static final int HINT = 3;
    public static final int CLOSE = 10;
    public static final int STORE_ALL = 14;
    public static final int EMPTY = 18;

    /**
     * Sizes both slot arrays and the container's column count, so the grid is 4 columns by 1 row.
     */
    public static final int SLOTS = 4;

    private static final int W = 512;
    private static final int H = 334;

    /** Slot grid pitch and row, and button width. */
    private static final int PITCH = 42;
    private static final int GRID_Y = 120;

    private static final int BUTTON_W = 88;

    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;

    private static final int SMALL = 0;
    private static final int FANCY = 3;

    /**
     * Each entry is {widget id, x, y}; it is static state filled by the helpers while build runs.
     */
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    public static void build() {
        // Without the clear, a second build would append a fresh set after the old entries and the
        // child count would double.
        PLACEMENTS.clear();

        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        text(TITLE, FANCY, GOLD_BRIGHT, W / 2, 15);
        text(HINT, SMALL, DIM, W / 2, 37);

        container();

        int y = 296;
        button(CLOSE, "Close", "Close", 394, y);
        button(STORE_ALL, "Store all runes", "Store all", 30, y);
        button(EMPTY, "Empty the pouch", "Empty", 130, y);

        // With the calls above this is 14: two sprites, two texts, the container and three
        // placements per button.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] placement = PLACEMENTS.get(i);
            root.child(i, placement[0], placement[1], placement[2]);
        }
    }

    /** The four-slot rune store with its withdraw options. */
    private static void container() {
        Widget slots = Widget.addTabInterface(CONTAINER);
        slots.parent = BASE;
        slots.id = CONTAINER;
        slots.type = 2;
        slots.actions = new String[] {"Withdraw 1", "Withdraw 5", "Withdraw 10", "Withdraw All", "Withdraw X"};
        slots.inventoryItemId = new int[SLOTS];
        slots.inventoryAmounts = new int[SLOTS];
        slots.spritesX = new int[SLOTS];
        slots.spritesY = new int[SLOTS];
        slots.width = SLOTS;
        slots.height = 1;
        // PITCH - 32 gives 10 on both axes.
        slots.spritePaddingX = PITCH - 32;
        slots.spritePaddingY = PITCH - 32;
        slots.centerText = true;
        slots.filled = false;
        slots.replaceItems = false;
        slots.usableItems = false;
        slots.allowSwapItems = true;
        slots.opacity = 0;
        slots.hoverType = -1;

        int gridWidth = SLOTS * PITCH;
        // Grid width is 4 * 42 = 168, so x = (512 - 168) / 2 + 6 = 178, at y 120.
        PLACEMENTS.add(new int[] {CONTAINER, (W - gridWidth) / 2 + 6, GRID_Y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, true, false, false, true);
        at(offset, x, y);
    }

    /** A hover plate with its label centred on it. */
    private static void button(int offset, String tooltip, String label, int x, int y) {
        // Each button takes four consecutive ids: the plate at offset, its hovered twin at offset
        // + 1, offset + 2 passed to addHoveredButton, and the label at offset + 3. Offsets must
        // therefore stay at least 4 apart, as CLOSE 10, STORE_ALL 14 and EMPTY 18 are.
        Widget.addHoverButton(BASE + offset, 650, BUTTON_W, 26,
                tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, 26, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, 2, PARCHMENT, true, true);
        // The label anchors 44 px in and 8 down from the plate's corner; for Close that is (438,
        // 304).
        at(offset + 3, x + BUTTON_W / 2, y + 8);
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[] {BASE + offset, x, y});
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PouchWidgets() {
    }
}
