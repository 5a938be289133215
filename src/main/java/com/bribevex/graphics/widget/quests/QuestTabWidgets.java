/*
 * Builds the quest side tab: each helper registers a widget and records an {id, x, y} entry in a
 * shared list, and build() then sizes the tab's child array from that list and attaches the
 * entries in the order they were added. The id constants are offsets from BASE, so the helpers add
 * BASE before registering or placing a widget, and rowOf returns an offset as well. Journal rows
 * are laid out in a loop with a fixed vertical pitch, with each row holding a hoverable name and a
 * smaller sub-line beneath it.
 */
package com.bribevex.graphics.widget.quests;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The quest list side tab, built in code: a title, a count line, "Quests" and
 * "Events" sub-tab buttons, and up to ten journal rows.
 */
public final class QuestTabWidgets {

    // ── Widget ids (offsets from BASE) ──────────────────────────────────
    public static final int BASE = 42100;
    public static final int BACKDROP = 1;
    public static final int TITLE = 2;
    public static final int COUNT = 3;
    public static final int HINT = 4;

    public static final int TAB_QUESTS = 10;
    public static final int TAB_QUESTS_HOVER = 11;
    public static final int TAB_QUESTS_LABEL = 12;
    public static final int TAB_EVENTS = 13;
    public static final int TAB_EVENTS_HOVER = 14;
    public static final int TAB_EVENTS_LABEL = 15;
    public static final int TAB_QUESTS_IMAGE = 16;
    public static final int TAB_EVENTS_IMAGE = 17;

    public static final int ROW_BASE = 100;
    public static final int ROW_STRIDE = 4;
    public static final int ROW_NAME = 0;
    public static final int ROW_SUB = 1;

    public static final int MAX_ROWS = 10;

    /**
     * Example: rowOf(3, ROW_SUB) = 100 + 12 + 1 = 113, so the absolute id is 42213; each row
     * reserves four ids but only fields 0 and 1 are used, giving offsets 100 to 137 for the ten
     * rows.
     */
    public static int rowOf(int row, int field) {
        return ROW_BASE + row * ROW_STRIDE + field;
    }

    // ── Layout ──────────────────────────────────────────────────────────
    private static final int ROW_TOP = 82;
    private static final int ROW_PITCH = 22;
    private static final int ROW_WIDTH = 170;

    // ── Palette ─────────────────────────────────────────────────────────
    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    private static final int PANE_BACKDROP = 196;

    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    private QuestTabWidgets() {}

    public static void build() {
        // Cleared so that rebuilding does not attach the previous children a second time.
        PLACEMENTS.clear();
        Widget tab = Widget.addTabInterface(BASE);

        sprite(BACKDROP, PANE_BACKDROP, 0, 0);
        text(TITLE, FANCY, GOLD_BRIGHT, true, 87, 6);
        text(COUNT, SMALL, DIM, true, 87, 22);

        // Buttons are 72 wide, so button() places each label at x + 36, centred over its button.
        button(TAB_QUESTS, TAB_QUESTS_HOVER, TAB_QUESTS_IMAGE, TAB_QUESTS_LABEL, "Quests", 8, 40);
        button(TAB_EVENTS, TAB_EVENTS_HOVER, TAB_EVENTS_IMAGE, TAB_EVENTS_LABEL, "Events", 92, 40);

        for (int row = 0; row < MAX_ROWS; row++) {
            int y = ROW_TOP + row * ROW_PITCH;
            // Called directly, this takes the absolute id, while at() on the next line takes the
            // offset and adds BASE itself.
            Widget.addHoverText(BASE + rowOf(row, ROW_NAME), "", "Read journal",
                    Widget.fonts, BOLD, GOLD, false, false, ROW_WIDTH, GOLD_BRIGHT);
            at(rowOf(row, ROW_NAME), 10, y);
            text(rowOf(row, ROW_SUB), SMALL, PARCHMENT, false, 10, y + 11);
        }

        text(HINT, SMALL, DIM, true, 87, 306);

        // The child count must be set from the complete list before child() fills the slots.
        tab.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            tab.child(i, p[0], p[1], p[2]);
        }
    }

    // ── Layout helpers ──────────────────────────────────────────────────

    /**
     * A sprite hover button with a centred text label drawn over it.
     */
    private static void button(int baseOff, int hoverOff, int imageOff, int labelOff,
                               String text, int x, int y) {
        // The image offset is converted to an absolute id and handed to the hovered button as its
        // image.
        Widget.addHoverButton(BASE + baseOff, 650, 72, 24, text, -1, BASE + hoverOff, 1);
        Widget.addHoveredButton(BASE + hoverOff, 651, 72, 24, BASE + imageOff);

        at(baseOff, x, y);
        at(hoverOff, x, y);

        // Label centred over the button.
        Widget.addText(BASE + labelOff, text, Widget.fonts, BOLD, PARCHMENT, true, true);
        at(labelOff, x + 36, y + 7);
    }

    /**
     * Converts an offset to an absolute id; all placements in this class pass through here.
     */
    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[] {BASE + offset, x, y});
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered,
                             int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(offset, x, y);
    }
}
