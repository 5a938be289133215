package com.bribevex.graphics.widget.pkisland;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The island HUD panel: a fixed canvas with a help and a leave button, plus data text
 * components whose text the server sets.
 *
 * <p>Component layout: {@code 1} panel canvas, {@code 4} help and {@code 8} leave buttons
 * (plate, hovered plate, hover target, label at {@code +3}), {@code 20}-{@code 25} data texts.
 */
public final class IslandHudWidgets {

    /**
     * Component ids are BASE plus the component number. IslandPostWidgets starts at 59100, so HUD
     * component numbers must stay below 100.
     */
    public static final int BASE = 59000;

    public static final int PANEL_INTERFACE = BASE;

    public static final int PANEL       = 1;
    public static final int HELP        = 4;
    public static final int LEAVE       = 8;
    /**
     * A button takes four ids: plate, hovered plate (+1), hover target (+2) and label (+3). HELP
     * uses 4-7 and LEAVE 8-11, so they must stay four apart and below TITLE.
     */
    public static final int LABEL       = 3;
    public static final int TITLE       = 20;
    public static final int STATE       = 21;
    public static final int HEADLINE    = 22;
    public static final int LINE        = 23;
    public static final int NOTE        = 24;
    public static final int METER       = 25;

    static final int PANEL_X = 8;
    static final int PANEL_Y = 8;
    static final int PANEL_W = 204;
    static final int PANEL_H = 126;

    private static final int BTN_W = 88;
    private static final int BTN_H = 26;

    /**
     * Scratch list of {id, x, y}. It is emptied at the start and end of build.
     */
    private static final List<int[]> PLACED = new ArrayList<>();

    private IslandHudWidgets() {
    }

    public static void build() {
        PLACED.clear();
        Widget root = Widget.addTabInterface(BASE);
        root.width = 512;
        root.height = 334;

        canvas(PANEL, 5410, PANEL_W, PANEL_H, PANEL_X, PANEL_Y);

        int y = 104;
        button(HELP, "How it works", 16, y);
        button(LEAVE, "Leave", 116, y);

        //Data components are not placed; their text is read by the painter.
        data(TITLE);
        data(STATE);
        data(HEADLINE);
        data(LINE);
        data(NOTE);
        data(METER);

        // The child count must be set before the child(i, ...) calls. Data components are never
        // placed, so they are not counted: one canvas plus three placements per button gives 7
        // children.
        root.totalChildren(PLACED.size());
        for (int i = 0; i < PLACED.size(); i++) {
            int[] p = PLACED.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
        PLACED.clear();
    }

    public static int id(int component) {
        return BASE + component;
    }

    /** The server-pushed text of a data component, blank when never set. */
    static String text(int component) {
        // Returns "" rather than null, so the painter can draw or split the text without null
        // checks.
        Widget widget = Widget.interfaceCache[id(component)];
        return widget == null || widget.defaultText == null ? "" : widget.defaultText;
    }

    private static void place(int component, int x, int y) {
        PLACED.add(new int[]{ id(component), x, y });
    }

    private static void canvas(int component, int contentType, int width, int height, int x, int y) {
        Widget w = Widget.interfaceCache[id(component)] = new Widget();
        w.id = w.parent = id(component);
        w.type = 6;
        w.atActionType = 0;
        w.contentType = contentType;
        w.width = width;
        w.height = height;
        w.opacity = 0;
        w.hoverType = -1;
        w.defaultAnimationId = -1;
        w.secondaryAnimationId = -1;
        place(component, x, y);
    }

    private static void button(int component, String label, int x, int y) {
        Widget.addHoverButton(id(component), 650, BTN_W, BTN_H, label, -1, id(component + 1), 1);
        Widget.addHoveredButton(id(component + 1), 651, BTN_W, BTN_H, id(component + 2));
        place(component, x, y);
        place(component + 1, x, y);
        //Centred, shadowed label over the button art.
        Widget.addText(id(component + 3), label, Widget.fonts, 1, 0xFF981F, true, true);
        // The label is centred, so x is the button's middle: 16 + 44 = 60 for the help button.
        place(component + 3, x + BTN_W / 2, y + 7 + 1);
    }

    /** A dynamic text component, empty until the server pushes. */
    private static void data(int component) {
        Widget.addText(id(component), "", Widget.fonts, 0, 0, false, true);
    }
}
