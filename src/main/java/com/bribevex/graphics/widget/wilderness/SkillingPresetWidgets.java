/*
 * Builds the skilling presets panel as one root interface at BASE, holding a backdrop, a title
 * band, four empty text lines for later content, and two labelled hover-button plates. Each helper
 * registers a component through Widget and appends its id and position to PLACEMENTS, which
 * build() then turns into the root's children in recording order.
 */
package com.bribevex.graphics.widget.wilderness;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/** Skilling presets panel: a title, three text lines, and Save and Close buttons. */
public final class SkillingPresetWidgets {
    public static final int BASE = 62920;
    private static final int ROOT = BASE;
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    private SkillingPresetWidgets() {}

    public static void build() {
        // Clearing first keeps a repeated build from duplicating every child.
        PLACEMENTS.clear();
        Widget root = Widget.addTabInterface(ROOT);
        root.width = 512;
        root.height = 334;
        sprite(1, 644, 0, 0);
        sprite(2, 645, 21, 8);
        text(3, 3, 0xFFD257, true, 256, 24);
        text(10, 2, 0xFFD257, true, 256, 98);
        text(11, 0, 0xD8C9A8, true, 256, 130);
        text(12, 0, 0xD8C9A8, true, 256, 148);
        // Button blocks take four offsets each (plate, hovered, its target, label), so Save uses
        // 20 to 23 and Close uses 24 to 27.
        button(20, "Save current loadout", "SAVE CURRENT LOADOUT", 140, 205);
        button(24, "Close", "CLOSE", 332, 205);
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    private static void sprite(int offset, int id, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, id);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(offset, x, y);
    }

    private static void button(int offset, String tooltip, String label, int x, int y) {
        int width = 152, height = 32;
        Widget.addHoverButton(BASE + offset, 652, width, height, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 653, width, height, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, 2, 0xD8C9A8, true, true);
        // The label is centred across the 152 px plate at x + 76, which is x 216 for Save and 408
        // for Close.
        at(offset + 3, x + width / 2, y + 10);
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[] {BASE + offset, x, y});
    }
}
