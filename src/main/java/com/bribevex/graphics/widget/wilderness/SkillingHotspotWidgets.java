/*
 * Builds the skilling hotspot panel as a root interface at BASE plus a map child interface at BASE
 * + 100, registering each component with the Widget factory methods and recording its id and
 * position in a placement list. build() fills PLACEMENTS for the root, while viewport() points
 * target at VIEW_PLACEMENTS so the shared at, sprite and zoom helpers record into the map's list
 * instead. Each list then becomes its parent's children in recording order. hide() must run after
 * the component it hides has been created, because it reads the entry from Widget.interfaceCache.
 */
package com.bribevex.graphics.widget.wilderness;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The skilling hotspot panel: a zoomable map with one hidden icon per skill track,
 * a facts column, twelve hotspot rows, and teleport and close buttons.
 */
public final class SkillingHotspotWidgets {
    public static final int BASE = 62600;
    private static final int ROOT = BASE;

    // ---- Map viewport ----
    private static final int MAPX = 10, MAPY = 56, PX = 244;
    // Hotspot rows: first row offset and the offset stride between rows.
    private static final int ROW = 230, STRIDE = 6;
    /**
     * Row i sits at y = 112 + 16i, so row 11 sits at y 288.
     */
    private static final int ROWY = 112, ROWGAP = 16, ROWX = 286;
    private static final List<int[]> PLACEMENTS = new ArrayList<>();
    private static final List<int[]> VIEW_PLACEMENTS = new ArrayList<>();

    /**
     * The list that at() appends to; viewport() swaps it to VIEW_PLACEMENTS and back.
     */
    private static List<int[]> target = PLACEMENTS;

    private SkillingHotspotWidgets() {}

    public static void build() {
        // Clearing both lists and resetting target lets a repeated build start empty instead of
        // appending a second copy of every placement.
        PLACEMENTS.clear();
        VIEW_PLACEMENTS.clear();
        target = PLACEMENTS;
        Widget root = Widget.addTabInterface(ROOT);
        root.width = 512;
        root.height = 334;
        // Backdrop, title band, title and subtitle.
        sprite(1, 644, 0, 0);
        sprite(2, 645, 21, 8);
        text(3, 3, 0xFFD257, true, 256, 24);
        text(4, 0, 0xD8C9A8, true, 256, 43);

        // Facts column.
        text(10, 2, 0xFFD257, false, ROWX, 68);
        text(11, 0, 0xD8C9A8, false, ROWX, 88);
        text(12, 2, 0xFF981F, false, ROWX, 108);

        // Map viewport.
        viewport();

        // Hotspot rows, one per skill track.
        target = PLACEMENTS;
        // Rows belong to the root, so target must be PLACEMENTS here; SKILL_TRACKS (12) bounds i
        // to the range skillRowIcon accepts.
        for (int i = 0; i < HotZoneSprites.SKILL_TRACKS; i++) row(i);

        // Footer actions.
        button(80, "Teleport to active hotspot", "TELEPORT", ROWX, 304, 88, 26);
        button(84, "Close", "CLOSE", 394, 304, 88, 26);

        // Each placement becomes child i in the order recorded, carrying the component id and its
        // x, y.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    private static void row(int i) {
        int base = ROW + i * STRIDE;
        int y = ROWY + i * ROWGAP;
        int width = 214, height = 19;
        Widget.addHoverButton(BASE + base, HotZoneSprites.SKILL_ROW, width, height, "Show this hotspot on the map", -1, BASE + base + 1, 1);
        Widget.addHoveredButton(BASE + base + 1, HotZoneSprites.SKILL_ROW_HOVER, width, height, BASE + base + 2);
        at(base, ROWX, y);
        at(base + 1, ROWX, y);
        // Hidden selected band, then the skill glyph and the row label.
        sprite(base + 4, HotZoneSprites.SKILL_ROW_SEL, ROWX, y);
        // Must follow sprite(), which creates the cache entry that hide() reads.
        hide(base + 4);
        sprite(base + 5, HotZoneSprites.skillRowIcon(i), ROWX + 3, y + 2);
        // The label is added here rather than through text(), so it uses the six-argument addText
        // overload with font 1.
        Widget.addText(BASE + base + 3, "", Widget.fonts, 1, 0xD8C9A8, false, true);
        // x + 26 puts the label right of the glyph drawn at x + 3.
        at(base + 3, ROWX + 26, y + 4);
    }

    private static void viewport() {
        // The map is its own child interface: three zoom layers and the skill icons.
        Widget view = Widget.addTabInterface(BASE + 100);
        view.width = PX;
        view.height = PX;
        // From here until the restore below, sprite() records into the map's own list.
        target = VIEW_PLACEMENTS;
        for (int i = 0; i < 3; i++) {
            sprite(101 + i, HotZoneSprites.map(i), 0, 0);
            // Layers 1 and 2 start hidden, so only zoom layer 0 shows at first.
            if (i > 0) hide(101 + i);
        }
        // One hidden map icon per skill track.
        for (int s = 0; s < HotZoneSprites.SKILL_TRACKS; s++) {
            // Icons take offsets 200 to 211, all stacked at the map origin and hidden.
            sprite(200 + s, HotZoneSprites.skillIcon(s), 0, 0);
            hide(200 + s);
        }
        view.totalChildren(VIEW_PLACEMENTS.size());
        for (int i = 0; i < VIEW_PLACEMENTS.size(); i++) {
            int[] p = VIEW_PLACEMENTS.get(i);
            view.child(i, p[0], p[1], p[2]);
        }
        target = PLACEMENTS;
        // Map frame, then the viewport inside it and the zoom buttons on top.
        sprite(6, HotZoneSprites.FRAME, MAPX - 4, MAPY - 4);
        // Same placement as at(100, MAPX, MAPY), written with the full id.
        PLACEMENTS.add(new int[] {BASE + 100, MAPX, MAPY});
        // x = 10 + 244 - 18 - 6 = 230 and y = 62; zoom out sits 22 px lower at y 84.
        zoom(20, HotZoneSprites.ZOOM_IN, HotZoneSprites.ZOOM_IN_HOVER, "Zoom in", MAPX + PX - 18 - 6, MAPY + 6);
        zoom(24, HotZoneSprites.ZOOM_OUT, HotZoneSprites.ZOOM_OUT_HOVER, "Zoom out", MAPX + PX - 18 - 6, MAPY + 6 + 18 + 4);
    }

    private static void zoom(int offset, int rest, int hover, String tooltip, int x, int y) {
        int size = 18;
        Widget.addHoverButton(BASE + offset, rest, size, size, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, hover, size, size, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
    }

    private static void sprite(int offset, int id, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, id);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(offset, x, y);
    }

    private static void button(int offset, String tooltip, String label, int x, int y, int width, int height) {
        Widget.addHoverButton(BASE + offset, 650, width, height, tooltip, -1, BASE + offset + 1, 1);
        Widget.addHoveredButton(BASE + offset + 1, 651, width, height, BASE + offset + 2);
        at(offset, x, y);
        at(offset + 1, x, y);
        Widget.addText(BASE + offset + 3, label, Widget.fonts, 2, 0xD8C9A8, true, true);
        // For the footer plates this gives the label x = 286 + 44 = 330 or 394 + 44 = 438, and y =
        // 304 + 13 - 5 = 312.
        at(offset + 3, x + width / 2, y + height / 2 - 5);
    }

    private static void at(int offset, int x, int y) {
        target.add(new int[] {BASE + offset, x, y});
    }

    private static void hide(int offset) {
        Widget.interfaceCache[BASE + offset].hidden = true;
    }
}
