package com.bribevex.graphics.widget.duelpit;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface ids for the Duel Pit HUD and their geometry. The interface holds
 * one canvas widget for the panel and unplaced text widgets whose text
 * {@link DuelPitHud} reads to paint it.
 *
 * Offsets are relative to {@link #BASE}.
 */
public final class DuelPitWidgets {

    /** Root widget id. */
    public static final int BASE = 40000;
    /**
     * The root shares BASE, so child ids run from 40001.
     */
    public static final int PANEL_INTERFACE = BASE;

    // -- Offsets (id = BASE + offset) ---------------------------------------
    public static final int PANEL = 1;      // canvas: match panel
    public static final int TITLE = 20;     // text: panel title
    public static final int STATE = 21;     // text: "<phase>|<countdown>|<specs>|<role>"
    public static final int FIGHTERS = 22;  // text: "<name>|<hp>|<maxhp>|<name>|<hp>|<maxhp>" or "" idle
    public static final int PROMPT = 23;    // text: prompt line at the base of the panel

    // -- Geometric layout ---------------------------------------------------
    // Panel size and its position on the 512x334 interface.
    static final int PANEL_W = 232;
    static final int PANEL_H = 104;
    static final int PANEL_X = 274;
    static final int PANEL_Y = 224;

    private DuelPitWidgets() {}

    public static void build() {
        Widget root = Widget.addTabInterface(PANEL_INTERFACE);
        root.width = 512;
        root.height = 334;
        // Only the canvas is placed. The data widgets below stay off-layout and are only read
        // through text().
        canvas(PANEL, 5419, PANEL_W, PANEL_H, PANEL_X, PANEL_Y);
        data(TITLE);
        data(STATE);
        data(FIGHTERS);
        data(PROMPT);
        // PLACED is flat {id, x, y} triples, so the child count is size / 3. Here that is 1.
        root.totalChildren(PLACED.size() / 3);
        for (int i = 0; i < PLACED.size() / 3; i++) {
            root.child(i, PLACED.get(i * 3), PLACED.get(i * 3 + 1), PLACED.get(i * 3 + 2));
        }
        // Cleared so a repeat build starts without stale triples.
        PLACED.clear();
    }

    public static int id(int offset) {
        return BASE + offset;
    }

    /** Live text of a widget on this interface, or "" if it is not built. */
    static String text(int offset) {
        // This is looked up by absolute id. An unbuilt widget or null text reads as "".
        Widget w = Widget.interfaceCache[id(offset)];
        return w != null && w.defaultText != null ? w.defaultText : "";
    }

    // ----------------------------------------------------------------------
    // Interface-local placement DSL: flat {id, x, y} triples.
    // ----------------------------------------------------------------------

    private static final List<Integer> PLACED = new ArrayList<>();

    private static void place(int offset, int x, int y) {
        PLACED.add(id(offset));
        PLACED.add(x);
        PLACED.add(y);
    }

    // Registers an unclickable type-6 widget with the given content type and
    // places it.
    private static void canvas(int offset, int contentType, int width, int height, int x, int y) {
        Widget w = Widget.interfaceCache[id(offset)] = new Widget();
        w.id = w.parent = id(offset);
        w.type = 6;
        w.atActionType = 0;
        w.contentType = contentType;
        w.width = width;
        w.height = height;
        w.opacity = 0;
        w.hoverType = -1;
        w.defaultAnimationId = -1;
        w.secondaryAnimationId = -1;
        place(offset, x, y);
    }

    /** Registers an empty, unplaced text widget that carries HUD data. */
    private static void data(int offset) {
        // The text starts empty and is only filled and read back through text(). It is never drawn
        // by the interface.
        Widget.addText(id(offset), "", Widget.fonts, 0, 0, false, true);
    }
}
