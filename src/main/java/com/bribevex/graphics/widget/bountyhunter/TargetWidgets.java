package com.bribevex.graphics.widget.bountyhunter;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout for the Bounty-Hunter <b>target</b> overlay: a root interface with one
 * {@code type 6} canvas, seven text widgets carrying server data and one teleport link.
 *
 * <ul>
 *   <li>{@link #METER} — {@code |}-separated snapshot:
 *       {@code state|playerSkulled(0/1)|emblemItemId|wealthCode|distanceCode|meterPermille};
 *       {@code state} is {@code 0} hunting, {@code 1} target, {@code 2} safing.
 *   <li>{@link #TITLE}/{@link #NAME}/{@link #LINE} — the central info lines.
 *   <li>{@link #NOTE} — the wealth tag.
 *   <li>{@link #BOOST} — up to two bounty-boost badges, {@code ^}-separated:
 *       {@code seconds|label|pays|iconKey|detail|permilleRemaining}.
 *   <li>{@link #TELEPORT} — the teleport-to-target link.
 * </ul>
 */
public final class TargetWidgets {
    private TargetWidgets() {
    }

    /**
     * Children use absolute ids of BASE plus an offset, for example METER = 66025. The root itself
     * is BASE, so offset 0 is taken and offsets must stay unique.
     */
    public static final int BASE = 66000;

    // --- child offsets within the panel interface ---------------------------------------------
    public static final int PANEL_INTERFACE = BASE;
    public static final int PANEL = 1;
    public static final int TITLE = 20;
    public static final int STATE = 21;
    public static final int NAME = 22;
    public static final int LINE = 23;
    public static final int NOTE = 24;
    public static final int METER = 25;

    /** {@link #METER} {@code state} values. */
    public static final int STATE_HUNTING = 0;
    public static final int STATE_TARGET = 1;
    public static final int STATE_SAFING = 2;
    public static final int BOOST = 26;
    /** Teleport-to-target link; hidden until a target is assigned. */
    public static final int TELEPORT = 27;

    // --- client-owned geometry ----------------------------------------------------------------
    static final int PANEL_X = 8;
    static final int PANEL_W = 232;
    static final int PANEL_H = 54;
    private static final int CHAT_TOP = 334;
    private static final int STACK_MARGIN = 104;
    static final int PANEL_Y = 176;
    static final int TELEPORT_X = PANEL_X;
    /**
     * The link sits 2 px under the panel: 176 + 54 + 2 = 232.
     */
    static final int TELEPORT_Y = PANEL_Y + PANEL_H + 2;
    static final int TELEPORT_W = 130;
    static final int TELEPORT_H = 10;

    private static final List<int[]> PLACED = new ArrayList<>();

    // --- builder ------------------------------------------------------------------------------

    public static void build() {
        // PLACED is only a scratch list for one build. It is cleared on entry and exit so build()
        // can run again without duplicating children.
        PLACED.clear();
        Widget root = Widget.addTabInterface(PANEL_INTERFACE);
        root.width = 512;
        root.height = 334;
        canvas(PANEL, 5412, PANEL_W, PANEL_H, PANEL_X, PANEL_Y);
        // Data widgets are created but never placed, so the root's children are only the canvas
        // and the link. Their text is read through interfaceCache.
        data(TITLE);
        data(STATE);
        data(NAME);
        data(LINE);
        data(NOTE);
        data(METER);
        data(BOOST);
        link(TELEPORT, "Teleport to target", TELEPORT_W, TELEPORT_H, TELEPORT_X, TELEPORT_Y);
        // The child count is set before the child slots are filled.
        root.totalChildren(PLACED.size());
        for (int i = 0; i < PLACED.size(); i++) {
            int[] p = PLACED.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
        PLACED.clear();
    }

    /** Absolute interface id for a child offset. */
    public static int id(int specId) {
        return BASE + specId;
    }

    // --- accessors ----------------------------------------------------------------------------

    static String text(int specId) {
        Widget w = Widget.interfaceCache[id(specId)];
        // A missing widget or null text both read as "", which the HUD parsers treat as absent.
        return w == null || w.defaultText == null ? "" : w.defaultText;
    }

    private static void place(int specId, int x, int y) {
        PLACED.add(new int[]{id(specId), x, y});
    }

    private static void canvas(int specId, int contentType, int width, int height, int x, int y) {
        Widget w = Widget.interfaceCache[id(specId)] = new Widget();
        w.id = w.parent = id(specId);
        w.type = 6;
        w.atActionType = 0;
        w.contentType = contentType;
        w.width = width;
        w.height = height;
        w.opacity = 0;
        w.hoverType = -1;
        w.defaultAnimationId = -1;
        w.secondaryAnimationId = -1;
        place(specId, x, y);
    }

    private static void data(int specId) {
        Widget.addText(id(specId), "", Widget.fonts, 0, 0xFFFFFF, false, true);
    }

    private static void link(int specId, String text, int width, int height, int x, int y) {
        Widget.addText(id(specId), text, Widget.fonts, 0, 0xFFD200, true, true);
        Widget w = Widget.interfaceCache[id(specId)];
        w.width = width;
        w.height = height;
        w.atActionType = 1;
        w.tooltip = "Teleport-to-target";
        w.hoverType = id(specId);
        // The link starts hidden. drawPanel shows it only in STATE_TARGET.
        w.hidden = true;
        place(specId, x, y);
    }

    /** Show or hide the teleport link. */
    public static void setTeleportVisible(boolean visible) {
        Widget w = Widget.interfaceCache[id(TELEPORT)];
        // Before build() has run, this does nothing.
        if (w != null) {
            w.hidden = !visible;
        }
    }

    /** Bottom of the top-left stack: the panel, or the teleport link when it is shown. */
    public static int occupiedTopLeftHeight() {
        Widget w = Widget.interfaceCache[id(TELEPORT)];
        boolean link = w != null && !w.hidden;
        // With the link shown this returns 232 + 10 = 242. Otherwise it returns 176 + 54 = 230.
        return link ? TELEPORT_Y + TELEPORT_H : PANEL_Y + PANEL_H;
    }
}
