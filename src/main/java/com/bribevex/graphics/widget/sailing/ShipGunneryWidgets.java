/*
 * Builds a gun-sight window from solid colour panels, using sprites only for the frame and crest
 * and empty text widgets for captions. Each child id is BASE plus a constant offset, and each
 * helper appends {id, x, y} to PLACEMENTS through at. build then registers all entries with the
 * root in the order they were added. Steel rings, sky, sea and horizon are added before the corner
 * blocks, ladder, sight cross, range track, bearing tape and buttons. centre() supplies the shared
 * x for the cross, the tape marker and the captions under the tape.
 */
package com.bribevex.graphics.widget.sailing;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Lays out the ship gun window at {@link #BASE}, built from plain pixel
 *        panels: sky and sea behind a sight cross, a range ladder, a range
 *        track with its knob, a bearing tape, captions and six control buttons.
 */
public final class ShipGunneryWidgets {

    private ShipGunneryWidgets() {
    }

    /**
     * Offsets here must keep clear of each other's blocks: corners use 24 to 27, rungs 40 to 47,
     * ticks 61 to 73, and the buttons take four ids each, 90 to 113 in all.
     */
    public static final int BASE = 39600;

    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int CREST = 4;
    /** The aperture sleeve and its two inner rims. */
    public static final int STEEL_OUTER = 10;
    public static final int STEEL_MID = 11;
    public static final int STEEL_BORE = 12;
    /** Sky above and sea below the horizon. */
    public static final int SKY = 20;
    public static final int SEA = 21;
    public static final int HORIZON = 22;
    /** Four blocks in the aperture's corners. */
    public static final int CORNER_BASE = 24;
    public static final int CORNERS = 4;
    /** The sight cross: vertical stem, horizontal arm, centre bead. */
    public static final int CROSS_STEM = 30;
    public static final int CROSS_ARM = 31;
    public static final int CROSS_BEAD = 32;
    /** Range ladder rungs. */
    public static final int LADDER_BASE = 40;
    public static final int LADDER_RUNGS = 8;
    /** Range track and its knob. */
    public static final int TRACK = 50;
    public static final int KNOB = 51;
    /** Range captions above and below the track. */
    public static final int RANGE_LABEL = 52;
    public static final int RANGE_VALUE = 53;
    /** Bearing tape, its tick marks, and the marker. */
    public static final int TAPE = 60;
    public static final int TICK_BASE = 61;
    /**
     * 13 ticks starting at 61 end at 73, so MARKER follows directly at 74.
     */
    public static final int TICKS = 13;
    public static final int MARKER = 74;
    /** Captions under the tape. */
    public static final int BEARING_TEXT = 80;
    public static final int STATUS_TEXT = 81;
    public static final int IMPACT_TEXT = 82;
    /** Control buttons. */
    public static final int AIM_LEFT = 90;
    public static final int AIM_RIGHT = 94;
    public static final int RAISE = 98;
    public static final int LOWER = 102;
    public static final int FIRE = 106;
    public static final int CLOSE = 110;

    /**
     * The offset, + 3, at which button puts its label.
     */
    public static final int LABEL = 3;

    private static final int W = 512;
    private static final int H = 334;

    /** The aperture opening and the horizon line. */
    private static final int APERTURE_X = 136;
    private static final int APERTURE_Y = 60;
    private static final int APERTURE_W = 240;
    private static final int APERTURE_H = 150;
    /**
     * Splits the aperture into 69 px of sky over 81 px of sea.
     */
    private static final int HORIZON_Y = 129;

    /** Concentric sleeve rings, outer to bore. */
    private static final int[][] STEEL = {
            {120, 44, 272, 182},
            {128, 52, 256, 166},
            {132, 56, 248, 158},
    };

    private static final int CORNER = 10;

    private static final int STEM_W = 1;
    private static final int ARM_W = 46;
    private static final int ARM_H = 1;
    private static final int BEAD = 3;

    /** Range ladder: short rungs on the aperture's left at 16px pitch. */
    private static final int LADDER_X = 141;
    private static final int LADDER_W = 7;
    private static final int LADDER_H = 2;
    /**
     * Rung tops fall at 72, 88 and so on, up to 72 + 7 * 16 = 184, with x 141 being 5 px inside
     * the aperture.
     */
    private static final int LADDER_TOP = 72;
    private static final int LADDER_PITCH = 16;

    /** Range track 18 wide, with a 26-wide knob over it. */
    private static final int TRACK_X = 396;
    private static final int TRACK_W = 18;
    /**
     * The knob is 8 px wider than the track, so it overhangs by 4 px on each side.
     */
    private static final int KNOB_W = 26;
    private static final int KNOB_H = 8;

    private static final int TAPE_X = 136;
    private static final int TAPE_Y = 218;
    private static final int TAPE_H = 12;
    private static final int TICK_W = 2;
    private static final int TICK_H = 6;
    /**
     * Tick t sits at x 140 + 19t, so tick 12 ends at 370 inside the tape's right edge of 376, and
     * tick 6, the middle one, starts at 254.
     */
    private static final int TICK_PITCH = 19;
    private static final int TICK_INSET = 4;
    private static final int MARKER_W = 5;
    private static final int MARKER_H = 12;

    private static final int PLATE_W = 88;
    private static final int PLATE_H = 26;
    private static final int ROW_ONE_Y = 268;
    private static final int ROW_TWO_Y = 300;

    private static final int STEEL_DARK = 0x232323;
    private static final int STEEL_FACE = 0x3F3F3F;
    private static final int BORE = 0x121212;
    private static final int SKY_BLUE = 0x5B7286;
    private static final int SEA_BLUE = 0x16283A;
    private static final int HORIZON_LINE = 0x88A0B4;
    private static final int TROUGH = 0x1B1A17;
    private static final int RETICLE = 0xFFD257;
    private static final int RUNG = 0xA8895A;
    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    public static void build() {
        // Cleared so a rebuild does not append a second set of entries.
        PLACEMENTS.clear();

        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        sprite(CREST, SailingSprites.CREST, 34, 10);
        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 24);

        /* Sleeve rings first, the aperture picture over them. */
        panel(STEEL_OUTER, STEEL[0][0], STEEL[0][1], STEEL[0][2], STEEL[0][3], STEEL_DARK);
        panel(STEEL_MID, STEEL[1][0], STEEL[1][1], STEEL[1][2], STEEL[1][3], STEEL_FACE);
        panel(STEEL_BORE, STEEL[2][0], STEEL[2][1], STEEL[2][2], STEEL[2][3], BORE);
        panel(SKY, APERTURE_X, APERTURE_Y, APERTURE_W, HORIZON_Y - APERTURE_Y, SKY_BLUE);
        panel(SEA, APERTURE_X, HORIZON_Y, APERTURE_W, APERTURE_Y + APERTURE_H - HORIZON_Y, SEA_BLUE);
        panel(HORIZON, APERTURE_X, HORIZON_Y, APERTURE_W, 1, HORIZON_LINE);
        // Each block is a CORNER-sized square inside one corner of the aperture; the last is at
        // (366, 200).
        int[][] corners = {
                {APERTURE_X, APERTURE_Y},
                {APERTURE_X + APERTURE_W - CORNER, APERTURE_Y},
                {APERTURE_X, APERTURE_Y + APERTURE_H - CORNER},
                {APERTURE_X + APERTURE_W - CORNER, APERTURE_Y + APERTURE_H - CORNER},
        };
        for (int c = 0; c < CORNERS; c++) {
            panel(CORNER_BASE + c, corners[c][0], corners[c][1], CORNER, CORNER, BORE);
        }

        /* Range ladder on the left. */
        for (int r = 0; r < LADDER_RUNGS; r++) {
            panel(LADDER_BASE + r, LADDER_X, LADDER_TOP + r * LADDER_PITCH, LADDER_W, LADDER_H, RUNG);
        }
        /* Sight cross on the horizon. */
        panel(CROSS_STEM, centre() - STEM_W / 2, HORIZON_Y - 63, STEM_W, 138, RETICLE);
        // The arm spans x 233 to 279 along the horizon line.
        panel(CROSS_ARM, centre() - ARM_W / 2, HORIZON_Y, ARM_W, ARM_H, RETICLE);
        // The 3 by 3 bead starts at (255, 128), centring it on the crossing at (256, 129).
        panel(CROSS_BEAD, centre() - BEAD / 2, HORIZON_Y - 1, BEAD, BEAD, RETICLE);

        /* Range track and its knob. */
        panel(TRACK, TRACK_X, APERTURE_Y, TRACK_W, APERTURE_H, TROUGH);
        // (26 - 18) / 2 = 4, so the knob starts at x 392 and rests at the track's top, y 60.
        panel(KNOB, TRACK_X - (KNOB_W - TRACK_W) / 2, APERTURE_Y, KNOB_W, KNOB_H, GOLD);
        text(RANGE_LABEL, SMALL, DIM, true, TRACK_X + TRACK_W / 2, APERTURE_Y - 12);
        // The label sits at y 48 above the track and the value at y 214 below it, both centred on
        // x 396 + 9 = 405.
        text(RANGE_VALUE, SMALL, RETICLE, true, TRACK_X + TRACK_W / 2, APERTURE_Y + APERTURE_H + 4);

        /* Bearing tape, its ticks and the marker. */
        panel(TAPE, TAPE_X, TAPE_Y, APERTURE_W, TAPE_H, TROUGH);
        for (int t = 0; t < TICKS; t++) {
            // Ticks sit 3 px down on the 12 px tape, at y 221, and only the middle one, t == 6,
            // takes the reticle colour.
            panel(TICK_BASE + t, TAPE_X + TICK_INSET + t * TICK_PITCH, TAPE_Y + (TAPE_H - TICK_H) / 2,
                    TICK_W, TICK_H, t == TICKS / 2 ? RETICLE : RUNG);
        }
        // Marker x = 256 - 2 = 254, the same x as the middle tick.
        panel(MARKER, centre() - MARKER_W / 2, TAPE_Y, MARKER_W, MARKER_H, RETICLE);

        // Captions fall 13 px apart at y 236, 249 and 262; child order is bearing, impact, status,
        // unlike the offset order.
        text(BEARING_TEXT, SMALL, PARCHMENT, true, centre(), TAPE_Y + TAPE_H + 6);
        text(IMPACT_TEXT, SMALL, DIM, true, centre(), TAPE_Y + TAPE_H + 19);
        text(STATUS_TEXT, SMALL, GOLD, true, centre(), TAPE_Y + TAPE_H + 32);

        /* Control buttons in two rows. */
        button(AIM_LEFT, "Train the gun to port", "Aim left", 48, ROW_ONE_Y);
        button(AIM_RIGHT, "Train the gun to starboard", "Aim right", 148, ROW_ONE_Y);
        button(RAISE, "Lengthen the range", "Raise", 248, ROW_ONE_Y);
        button(LOWER, "Shorten the range", "Lower", 348, ROW_ONE_Y);
        button(FIRE, "Fire the gun", "Fire", 148, ROW_TWO_Y);
        button(CLOSE, "Step back from the gun", "Close", 248, ROW_TWO_Y);

        // The calls above record 65 placements, including three per button.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] p = PLACEMENTS.get(i);
            root.child(i, p[0], p[1], p[2]);
        }
    }

    /** Screen centre line carrying the cross and the tape marker. */
    private static int centre() {
        // W / 2 = 256.
        return W / 2;
    }

    private static void at(int offset, int x, int y) {
        PLACEMENTS.add(new int[] {BASE + offset, x, y});
    }

    private static void panel(int offset, int x, int y, int w, int h, int colour) {
        // Colour and size go to addPixels; the position is kept separately by at.
        Widget.addPixels(BASE + offset, colour, w, h, 0, true);
        at(offset, x, y);
    }

    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(offset, x, y);
    }

    private static void text(int offset, int font, int colour, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, colour, centered, false, false, true);
        at(offset, x, y);
    }

    /**
     * Four ids per button: the plate, its hovered twin, + 2 passed to addHoveredButton, and the
     * bold label at + 3 anchored 44 px in and 8 down.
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
