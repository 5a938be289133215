package com.bribevex.graphics.widget.effects;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface ids, geometry, and text for the Effect Lab: two columns of effect
 * rows, each with Play and Wear buttons, and a graphic stepper below them with
 * buttons to play the dialled graphic on the player or their tile.
 *
 * The chrome ids are offsets from {@link #BASE}; the other ids are absolute.
 */
public final class EffectWidgets {

    /** Root interface id. */
    public static final int BASE = 44000;

    /** Id spacing between the buttons of consecutive rows. */
    public static final int STRIDE = 4;
    /** Offset of a button's label from the button id. */
    public static final int LABEL = 3;

    /** Rows per column. */
    public static final int ROWS = 5;

    // -- Chrome ---------------------------------------------------------------
    public static final int BACKDROP = 1;   // sprite: 644
    public static final int HEADER = 2;     // sprite: 645
    public static final int TITLE = 3;      // fancy text: title
    public static final int SUBTITLE = 4;   // small text: the instruction line
    public static final int DEATH_HEAD = 10; // bold text: left column header
    public static final int KILL_HEAD = 11;  // bold text: right column header
    public static final int BALANCE = 12;    // small text, right-aligned in the header

    // -- Death board (left) ---------------------------------------------------
    // Columns: name | note | mark | play | pick | cost.
    public static final int D_PLATE = 44100; // rect, +0..4
    public static final int D_NAME = 44110;  // text, +0..4
    public static final int D_NOTE = 44120;  // text, +0..4
    public static final int D_MARK = 44130;  // rect, +0..4 -- the accent strip
    /**
     * Row r's button is at D_PLAY + 4r and its label at +3, so rows 0..4 span 44140..44159 and end
     * just before D_PICK.
     */
    public static final int D_PLAY = 44140;  // button at +4*row, label at button +3
    /**
     * Likewise, this spans 44160..44179 and ends before D_COST.
     */
    public static final int D_PICK = 44160;  // button at +4*row, label at button +3
    public static final int D_COST = 44180;  // text, +0..4

    // -- Kill board (right) -----------------------------------------------------
    // Columns: name | note | mark | play | pick | cost.
    public static final int K_PLATE = 44200;
    public static final int K_NAME = 44210;
    public static final int K_NOTE = 44220;
    public static final int K_MARK = 44230;
    public static final int K_PLAY = 44240;
    public static final int K_PICK = 44260;
    public static final int K_COST = 44280;

    // -- Effect Lab (bottom) --------------------------------------------------
    public static final int LAB_PLATE = 44300; // rect: stepper backdrop
    public static final int LAB_VALUE = 44301; // bold text: the dialled number
    public static final int LAB_NOTE = 44302;  // text: what the number is
    /**
     * Each stepper button takes four ids (button, then label at +3), so the six run 44310..44333
     * without overlap.
     */
    public static final int LAB_DOWN_10 = 44310; // button +0  / label +3
    public static final int LAB_DOWN_1 = 44314;  // button +0  / label +3
    public static final int LAB_UP_1 = 44318;    // button +0  / label +3
    public static final int LAB_UP_10 = 44322;   // button +0  / label +3
    public static final int LAB_SELF = 44326;    // button +0  / label +3 -- On me
    public static final int LAB_TILE = 44330;    // button +0  / label +3 -- On tile

    // -- Footer ---------------------------------------------------------------
    public static final int CLOSE = 44340; // hover +0 / hovered +1 / label +3

    // Small centred helper line.
    public static final int FOOTER = BASE + 350;

    private EffectWidgets() {}

    // -- Geometry -----------------------------------------------------------

    private static final int W = 512;
    private static final int H = 334;

    private static final int COL_W = 232;
    private static final int COL_L = 16;   // death column
    private static final int COL_R = 264;  // kill column
    private static final int HEAD_Y = 52;
    /**
     * Rows sit 33 apart with 30 height, leaving a 3px gap. The last row spans y 198..228, above
     * FOOTER_Y.
     */
    private static final int ROW_Y = 66;   // first row
    private static final int ROW_H = 30;
    private static final int ROW_PITCH = 33;
    private static final int PILL_W = 52;
    private static final int PILL_H = 14;
    private static final int PILL_Y = 2;   // inside the row
    /**
     * The pills span 116..168 and 174..226, inside the 232-wide column.
     */
    private static final int PLAY_X = 116; // play pill
    private static final int PICK_X = 174; // wear pill
    private static final int MARK_W = 3;

    private static final int LAB_Y = 258;
    private static final int LAB_H = 30;
    private static final int STEP_W = 30;
    private static final int STEP_H = 16;
    private static final int NOTE_Y = 246;
    private static final int FOOTER_Y = 234;
    private static final int CLOSE_Y = 300;
    private static final int CLOSE_W = 88;

    // -- Palette ------------------------------------------------------------

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int WHITE = 0xFFFFFF;
    private static final int PLATE = 0x241F18;
    private static final int PILL = 0x3A3226;

    private static final int SMALL = 0;
    private static final int BOLD = 2;
    private static final int FANCY = 3;

    // Child placements collected while building, as {id, x, y}.
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    // ----------------------------------------------------------------------
    // Build.
    // ----------------------------------------------------------------------

    public static void build() {
        // Cleared first so a rebuild does not duplicate children.
        PLACEMENTS.clear();
        Widget root = Widget.addTabInterface(BASE);
        root.width = W;
        root.height = H;

        // Child indexes follow registration order, so the backdrop is child 0.
        sprite(BACKDROP, 644, 0, 0);
        sprite(HEADER, 645, 21, 8);
        text(TITLE, FANCY, GOLD_BRIGHT, true, 256, 15);
        text(SUBTITLE, SMALL, PARCHMENT, true, 256, 37);

        // Column headers and the right-aligned header text.
        textAt(BASE + DEATH_HEAD, BOLD, GOLD, false, COL_L, HEAD_Y);
        textAt(BASE + KILL_HEAD, BOLD, GOLD, false, COL_R, HEAD_Y);
        // The right edge is 264 + 232 = 496, flush with the kill column.
        textRightAt(BASE + BALANCE, SMALL, GOLD_BRIGHT, COL_R + COL_W, HEAD_Y + 2);

        // The noun only feeds the Play and Wear tooltips.
        column(COL_L, D_PLATE, D_NAME, D_NOTE, D_MARK, D_PLAY, D_PICK, D_COST, "send-off");
        column(COL_R, K_PLATE, K_NAME, K_NOTE, K_MARK, K_PLAY, K_PICK, K_COST, "mark");

        textAt(FOOTER, SMALL, DIM, true, W / 2, FOOTER_Y);

        lab();
        navButton(CLOSE, "Close", "Close", W / 2 - CLOSE_W / 2, CLOSE_Y);

        // Each at() call adds exactly one child, so the count must be taken after every helper has
        // run.
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] placement = PLACEMENTS.get(i);
            root.child(i, placement[0], placement[1], placement[2]);
        }
    }

    private static void column(int x, int plate, int name, int note, int mark, int play, int pick,
                               int cost, String noun) {
        for (int row = 0; row < ROWS; row++) {
            int y = ROW_Y + row * ROW_PITCH;
            // Plate and mark share an origin, with the 3px mark registered after the plate.
            rect(plate + row, PLATE, COL_W, ROW_H, x, y);
            rect(mark + row, GOLD, MARK_W, ROW_H, x, y);
            textAt(name + row, BOLD, GOLD_BRIGHT, false, x + 10, y + 2);
            textAt(note + row, SMALL, DIM, false, x + 10, y + 16);
            // Button ids step by STRIDE while the text ids step by 1, matching the id blocks
            // above.
            pill(play + row * STRIDE, "Play this " + noun + " where you stand", "Play", x + PLAY_X, y + PILL_Y);
            pill(pick + row * STRIDE, "Wear this " + noun, "Wear", x + PICK_X, y + PILL_Y);
            // Cost is right-aligned 8px inside the column's right edge.
            textRightAt(cost + row, SMALL, PARCHMENT, x + COL_W - 8, y + 16);
        }
    }

    private static void lab() {
        // Stepper card: the dialled graphic with -10/-1/+1/+10 steps and the
        // buttons that play it.
        textAt(LAB_NOTE, SMALL, DIM, false, COL_L, NOTE_Y);
        // 232 * 2 + 16 = 480 wide from x 16, spanning both columns and the 16px gutter to 496.
        rect(LAB_PLATE, PLATE, COL_W * 2 + 16, LAB_H, COL_L, LAB_Y);

        // The steps sit at 24..54 and 58..88, the value is centred at 152, and the upper steps sit
        // at 196..226 and 230..260.
        step(LAB_DOWN_10, "Back ten graphics", "-10", 24, LAB_Y + 7);
        step(LAB_DOWN_1, "Back one graphic", "-1", 58, LAB_Y + 7);
        textAt(LAB_VALUE, BOLD, WHITE, true, 152, LAB_Y + 8);
        step(LAB_UP_1, "On one graphic", "+1", 196, LAB_Y + 7);
        step(LAB_UP_10, "On ten graphics", "+10", 230, LAB_Y + 7);

        // These pills span 330..382 and 388..440, right of the stepper.
        pill(LAB_SELF, "Play this graphic on you", "On me", 330, LAB_Y + 7);
        pill(LAB_TILE, "Play this graphic on your tile", "On tile", 388, LAB_Y + 7);
    }

    // ----------------------------------------------------------------------
    // Placement DSL. Each helper registers a widget and places it, so the
    // two can never drift apart.
    // ----------------------------------------------------------------------

    private static void at(int id, int x, int y) {
        PLACEMENTS.add(new int[]{id, x, y});
    }

    /**
     * sprite() and text() take BASE offsets. The other helpers take absolute ids.
     */
    private static void sprite(int offset, int spriteId, int x, int y) {
        Widget.addSpriteLoader(BASE + offset, spriteId);
        at(BASE + offset, x, y);
    }

    private static void text(int offset, int font, int color, boolean centered, int x, int y) {
        Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
        at(BASE + offset, x, y);
    }

    private static void textAt(int id, int font, int color, boolean centered, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, centered, false, false, true);
        at(id, x, y);
    }

    private static void textRightAt(int id, int font, int color, int x, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, false, true, false, true);
        at(id, x, y);
    }

    private static void rect(int id, int color, int width, int height, int x, int y) {
        Widget.addPixels(id, color, width, height, 0, true);
        at(id, x, y);
    }

    /** A clickable pixel rect with a tooltip and a centred label at id + 3. */
    private static void plate(int id, int color, int w, int h, String tooltip, String label, int x, int y) {
        Widget.addPixels(id, color, w, h, 0, true);
        Widget button = Widget.interfaceCache[id];
        button.atActionType = 1;
        button.tooltip = tooltip;
        at(id, x, y);
        Widget.addText(id + 3, label, Widget.fonts, SMALL, PARCHMENT, true, true);
        // The -5 lifts the label so it sits vertically centred on the rect.
        at(id + 3, x + w / 2, y + h / 2 - 5);
    }

    private static void pill(int id, String tooltip, String label, int x, int y) {
        plate(id, PILL, PILL_W, PILL_H, tooltip, label, x, y);
    }

    private static void step(int id, String tooltip, String label, int x, int y) {
        plate(id, PILL, STEP_W, STEP_H, tooltip, label, x, y);
    }

    /** A sprite hover button with its hovered state at id + 1 and a label at id + 3. */
    private static void navButton(int id, String tooltip, String label, int x, int y) {
        // The size is CLOSE_W by 26 for every caller, and the hover state points at id + 1.
        Widget.addHoverButton(id, 650, CLOSE_W, 26, tooltip, -1, id + 1, 1);
        Widget.addHoveredButton(id + 1, 651, CLOSE_W, 26, id + 2);
        at(id, x, y);
        at(id + 1, x, y);
        Widget.addText(id + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        // The label is centred on the button and 8px down.
        at(id + 3, x + CLOSE_W / 2, y + 8);
    }
}
