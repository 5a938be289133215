/*
 * Builds the quest reward interface by registering each widget through the static helpers on
 * Widget and recording an {id, x, y} entry for it in a shared list. build() then sizes the root
 * interface's child array from that list and attaches every entry as a child, in the order the
 * entries were added. Per-slot widget ids come from slot(), which combines a slot index and a
 * field offset into one absolute id. The list is cleared at the start of build(), so calling
 * build() again rebuilds the children instead of appending to them.
 */
package com.bribevex.graphics.widget.quests;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The quest reward interface, built in code: up to four reward slots, each
 * with a model, a name, a value line and a "Choose" button, plus Confirm and
 * Cancel plates.
 */
public final class QuestRewardWidgets {

    // ── Widget ids ──────────────────────────────────────────────────────
    public static final int BASE = 42400;
    /**
     * These ids are absolute, unlike the offsets used by the quest tab; BASE + 5 and BASE + 6 are
     * taken by the header and panel sprites in build() without named constants.
     */
    public static final int BACKDROP = BASE + 1;
    public static final int TITLE = BASE + 2;
    public static final int FLAVOUR = BASE + 3;
    public static final int HINT = BASE + 4;

    /**
     * Slot ids start at BASE + 10 and each slot reserves ten ids, of which fields 0 to 7 are used,
     * so the four slots occupy BASE + 10 to BASE + 49 and stay below CONFIRM at BASE + 60.
     */
    public static final int SLOT_BASE = 10;
    public static final int SLOT_STRIDE = 10;

    public static final int SLOT_PLATE = 0;
    public static final int SLOT_MODEL = 1;
    public static final int SLOT_NAME = 2;
    public static final int SLOT_VALUE = 3;
    public static final int SLOT_BUTTON = 4;
    public static final int SLOT_BUTTON_HOVER = 5;
    /** The marker sprite above each slot. */
    public static final int SLOT_TICK = 6;
    /**
     * Passed to addHoveredButton as the image id of that slot's hovered Choose button.
     */
    public static final int SLOT_BUTTON_IMAGE = 7;

    public static final int MAX_SLOTS = 4;

    public static final int CONFIRM = BASE + 60;
    public static final int CONFIRM_HOVER = BASE + 61;
    public static final int CONFIRM_LABEL = BASE + 62;
    public static final int CANCEL = BASE + 63;
    public static final int CANCEL_HOVER = BASE + 64;
    public static final int CANCEL_LABEL = BASE + 65;
    public static final int CONFIRM_IMAGE = BASE + 66;
    public static final int CANCEL_IMAGE = BASE + 67;

    /**
     * Example: slot(2, SLOT_NAME) = 42400 + 10 + 20 + 2 = 42432; neither argument is
     * range-checked, so an index of MAX_SLOTS or more would run into the Confirm and Cancel ids.
     */
    public static int slot(int index, int field) {
        return BASE + SLOT_BASE + index * SLOT_STRIDE + field;
    }

    // ── Geometry ────────────────────────────────────────────────────────
    private static final int CANVAS_W = 512;
    private static final int PANEL_X = 30;
    private static final int PANEL_Y = 52;
    private static final int PANEL_W = 452;
    private static final int HEADER_X = 21;
    private static final int HEADER_Y = 8;

    private static final int COL_PITCH = 108;
    private static final int COL_LEFT = 44;
    private static final int WELL_Y = 96;
    private static final int NAME_Y = 152;
    private static final int VALUE_Y = 166;
    private static final int CHOOSE_Y = 192;
    private static final int DOT_Y = 76;

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int SMALL = 0, BOLD = 2, FANCY = 3;

    /**
     * Filled by every helper during build(); its order becomes the child index order of the
     * interface.
     */
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    private QuestRewardWidgets() {}

    public static void build() {
        // Without this, a second build() would keep the old entries and attach every child twice.
        PLACEMENTS.clear();
        Widget panel = Widget.addInterface(BASE);

        sprite(BACKDROP, 644, 0, 0);
        sprite(BASE + 5, 645, HEADER_X, HEADER_Y);
        sprite(BASE + 6, 646, PANEL_X, PANEL_Y);

        text(TITLE, FANCY, GOLD_BRIGHT, true, CANVAS_W / 2, 16);
        text(FLAVOUR, SMALL, PARCHMENT, true, CANVAS_W / 2, 36);

        for (int i = 0; i < MAX_SLOTS; i++) {
            // Column centres come out at 98, 206, 314 and 422 for slots 0 to 3.
            int centre = COL_LEFT + 54 + i * COL_PITCH;

            slotSprite(i, SLOT_PLATE, 658, centre - 18, WELL_Y + 6);
            // The model is 64 wide, so centre - 32 centres it on the column; its y is WELL_Y - 8 =
            // 88.
            model(slot(i, SLOT_MODEL), 64, 64, 720, centre - 32, WELL_Y - 8);

            slotText(i, SLOT_NAME, BOLD, GOLD, centre, NAME_Y);
            slotText(i, SLOT_VALUE, SMALL, DIM, centre, VALUE_Y);
            slotSprite(i, SLOT_TICK, 657, centre - 5, DOT_Y);

            // The button is 88 wide, so centre - 44 centres it; the base and hover widgets share
            // one position.
            int base = slot(i, SLOT_BUTTON), hov = slot(i, SLOT_BUTTON_HOVER);
            Widget.addHoverButton(base, 650, 88, 26, "Choose", -1, hov, 1);
            Widget.addHoveredButton(hov, 651, 88, 26, slot(i, SLOT_BUTTON_IMAGE));
            PLACEMENTS.add(new int[] {base, centre - 44, CHOOSE_Y});
            PLACEMENTS.add(new int[] {hov, centre - 44, CHOOSE_Y});
        }

        // Plates are 152 by 32; plate() puts each label at x + 76, half the width, so the label
        // sits centred over its plate.
        plate(CONFIRM, CONFIRM_HOVER, CONFIRM_IMAGE, CONFIRM_LABEL, "Confirm", 100, 280);
        plate(CANCEL, CANCEL_HOVER, CANCEL_IMAGE, CANCEL_LABEL, "Cancel", 260, 280);

        text(HINT, SMALL, DIM, true, CANVAS_W / 2, 320);

        // The child count must be set from the finished list before any child() call fills the
        // slots.
        panel.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            panel.child(i, p[0], p[1], p[2]);
        }
    }

    private static void slotSprite(int index, int field, int spriteId,
                                   int x, int y) {
        int id = slot(index, field);
        Widget.addSpriteLoader(id, spriteId);
        PLACEMENTS.add(new int[] {id, x, y});
    }

    private static void slotText(int index, int field, int font, int color,
                                 int x, int y) {
        int id = slot(index, field);
        // Slot texts are always created centred on their x, unlike text(), which takes the choice
        // as a parameter.
        Widget.addText(id, "", Widget.fonts, font, color, true, false, false, true);
        PLACEMENTS.add(new int[] {id, x, y});
    }

    private static void plate(int id, int hoverId, int imageId, int labelId, String text,
                              int x, int y) {
        Widget.addHoverButton(id, 652, 152, 32, text, -1, hoverId, 1);
        Widget.addHoveredButton(hoverId, 653, 152, 32, imageId);
        PLACEMENTS.add(new int[] {id, x, y});
        PLACEMENTS.add(new int[] {hoverId, x, y});
        // The label is created with its final text, while every other text widget here starts
        // empty.
        Widget.addText(labelId, text, Widget.fonts, BOLD, PARCHMENT, true, true);
        PLACEMENTS.add(new int[] {labelId, x + 76, y + 10});
    }

    private static void sprite(int id, int spriteId, int x, int y) {
        Widget.addSpriteLoader(id, spriteId);
        PLACEMENTS.add(new int[] {id, x, y});
    }

    private static void text(int id, int font, int color, boolean centred,
                             int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, centred, false, false, true);
        PLACEMENTS.add(new int[] {id, x, y});
    }

    /** A model widget (type 6) with no model set yet and no animation. */
    private static void model(int id, int w, int h, int zoom, int x, int y) {
        // The new widget replaces any entry already cached at id, and parent is set to the
        // widget's own id.
        Widget m = Widget.interfaceCache[id] = new Widget();
        m.parent = id;
        m.id = id;
        m.type = 6;
        m.atActionType = 0;
        m.contentType = 0;
        m.width = w;
        m.height = h;
        m.opacity = 0;
        m.hoverType = -1;
        m.modelZoom = zoom;
        m.modelRotation1 = 0;
        m.modelRotation2 = 0;
        m.defaultAnimationId = -1;
        m.secondaryAnimationId = -1;
        PLACEMENTS.add(new int[] {id, x, y});
    }
}
