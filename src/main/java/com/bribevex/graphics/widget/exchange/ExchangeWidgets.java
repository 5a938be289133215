/*
 * Registers three 512 by 334 screens in the widget cache: an eight-slot offer board, an offer
 * editor with quantity and price controls, and a ten-row item search list. Each screen builder
 * clears PLACEMENTS and creates widgets through the helpers below, each of which records an id
 * with its x and y. The builder then calls commit, which makes each record a child of the screen
 * root in recording order. All three builders share that one list, so they must run one after
 * another, each ending with commit. Controls made of several widgets use a block of consecutive
 * ids.
 */
package com.bribevex.graphics.widget.exchange;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the exchange board, the offer screen and the item search screen.
 */
public final class ExchangeWidgets {

    /**
     * Board parts are BASE plus the offsets below, so the board root is 53000 and its close button
     * 53018.
     */
    public static final int BASE = 53000;
    public static final int OFFER = BASE + 400;
    public static final int SEARCH = BASE + 600;

    /**
     * A button made by plate or navButton takes four ids: its face at id, a border or hovered
     * partner at id + 1, id + 2 handed to addHoveredButton, and its label at id + LABEL, so button
     * offsets are spaced STRIDE apart.
     */
    public static final int STRIDE = 4;
    public static final int LABEL = 3;
    public static final int SLOTS = 8;
    public static final int BAR_CELLS = 10;
    public static final int ROWS = 10;

    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int SUBTITLE = 4;
    public static final int HISTORY = 10;
    public static final int COLLECT = 14;
    public static final int CLOSE = 18;

    /**
     * Slot n owns ids SLOT + n * 32 up to 27 past that, where the right pill's label sits; the
     * eighth slot therefore ends at 53291, below OFFER.
     */
    public static final int SLOT = BASE + 40;
    public static final int SLOT_STRIDE = 32;
    public static final int S_PLATE = 0;
    public static final int S_SIDE = 4;
    public static final int S_NAME = 5;
    public static final int S_COINS = 6;
    public static final int S_WELL_BG = 8;
    public static final int S_WELL = 9;
    public static final int S_BAR = 10;
    public static final int S_LEFT = 20;
    public static final int S_RIGHT = 24;

    public static final int O_BACKDROP = 1;
    public static final int O_HEADER = 2;
    public static final int O_TITLE = 3;
    public static final int O_SIDE = 4;
    public static final int O_ITEM_NAME = 5;
    public static final int O_EXAMINE_1 = 6;
    public static final int O_EXAMINE_2 = 7;
    public static final int O_WELL_BG = 8;
    public static final int O_WELL = 9;
    public static final int O_WELL_TEXT = 10;
    public static final int O_QTY_LABEL = 11;
    public static final int O_QTY_VALUE = 12;
    public static final int O_PRICE_LABEL = 13;
    public static final int O_PRICE_VALUE = 14;
    public static final int O_TOTAL = 15;
    public static final int O_TAX = 16;
    public static final int O_STATUS = 17;

    /**
     * Offer buttons start at offset 40 and step by four, so O_Q10 is 44 and O_COLLECT, the
     * nineteenth, is 112.
     */
    public static final int O_Q1 = 40;
    public static final int O_Q10 = O_Q1 + STRIDE;
    public static final int O_Q100 = O_Q10 + STRIDE;
    public static final int O_Q1K = O_Q100 + STRIDE;
    public static final int O_QX = O_Q1K + STRIDE;
    public static final int O_P_MINUS_X = O_QX + STRIDE;
    public static final int O_P_MINUS_5 = O_P_MINUS_X + STRIDE;
    public static final int O_P_GUIDE = O_P_MINUS_5 + STRIDE;
    public static final int O_P_X = O_P_GUIDE + STRIDE;
    public static final int O_P_PLUS_5 = O_P_X + STRIDE;
    public static final int O_P_PLUS_X = O_P_PLUS_5 + STRIDE;
    public static final int O_QTY_DEC = O_P_PLUS_X + STRIDE;
    public static final int O_QTY_INC = O_QTY_DEC + STRIDE;
    public static final int O_PRICE_DEC = O_QTY_INC + STRIDE;
    public static final int O_PRICE_INC = O_PRICE_DEC + STRIDE;
    public static final int O_CONFIRM = O_PRICE_INC + STRIDE;
    public static final int O_BACK = O_CONFIRM + STRIDE;
    public static final int O_ABORT = O_BACK + STRIDE;
    public static final int O_COLLECT = O_ABORT + STRIDE;

    public static final int SE_BACKDROP = 1;
    public static final int SE_HEADER = 2;
    public static final int SE_TITLE = 3;
    public static final int SE_SUBTITLE = 4;
    /**
     * Unlike the offsets above, which are added to SEARCH, these ids are absolute: row r's plate
     * is 53700 + 4r, its name 53750 + r, its price 53770 + r and its icon 53790 + r.
     */
    public static final int SE_ROW = BASE + 700;
    public static final int SE_ROW_STRIDE = 4;
    public static final int SE_NAME = BASE + 750;
    public static final int SE_PRICE = BASE + 770;
    public static final int SE_ICON = BASE + 790;
    public static final int SE_ICON_BG = BASE + 810;
    public static final int SE_AGAIN = BASE + 830;
    public static final int SE_BACK = BASE + 834;

    private static final int W = 512, H = 334;
    private static final int BOX_W = 116, BOX_H = 108, BOX_GAP = 6, BOARD_X = 16, BOARD_Y = 62;
    /**
     * With ten cells each bar cell is 10 pixels wide, so a full bar spans 100 pixels.
     */
    private static final int BAR_W = 100, BAR_H = 8, BAR_CELL = BAR_W / BAR_CELLS;
    private static final int NAV_W = 88, NAV_H = 26;
    /**
     * PRICE_X works out to 260, mirroring the quantity panel at 16, so both panels sit 16 pixels
     * in from the screen edges.
     */
    private static final int PANEL_W = 236, PANEL_H = 34, QTY_X = 16, PRICE_X = W - 16 - PANEL_W, PANEL_Y = 146;
    private static final int STEP_W = 42, STEP_H = 20, STEP_Y = 186;
    private static final int PRICE_STEP_W = 36;
    /**
     * Search rows are 20 pixels tall with a 2-pixel gap and as wide as the screen less a 16-pixel
     * margin on each side, which is 480.
     */
    private static final int SQUARE = 14, ROW_H = 20, ROW_PITCH = ROW_H + 2, SEARCH_Y = 60, ROW_W = W - 32;

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int WHITE = 0xFFFFFF;
    private static final int PLATE = 0x2F281E;
    private static final int PLATE_HOVER = 0x43392B;
    private static final int PILL = 0x453A2C;
    private static final int BORDER = 0x564836;
    private static final int STEP_FACE = 0x31291F;
    private static final int STEP_HOVER = 0x4D412F;
    private static final int TROUGH = 0x161009;

    /**
     * Font numbers are passed to Widget.addText along with Widget.fonts; ACTION is the action type
     * given to each button and search row built here.
     */
    private static final int SMALL = 0, BOLD = 2, FANCY = 3;
    private static final int ACTION = 1;

    /**
     * Holds {id, x, y} records for the screen being built; at fills it and each builder empties it
     * first.
     */
    private static final List<int[]> PLACEMENTS = new ArrayList<>();

    public static void build() {
        board();
        offer();
        search();
    }

    private static void board() {
        // Cleared first so records left from an earlier screen are not attached to this one.
        PLACEMENTS.clear();
        Widget board = Widget.addTabInterface(BASE);
        board.width = W;
        board.height = H;

        sprite(BASE + BACKDROP, 644, 0, 0);
        sprite(BASE + HEADER, 645, 21, 8);
        text(BASE + TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
        text(BASE + SUBTITLE, SMALL, PARCHMENT, true, W / 2, 40);

        // With 88-wide buttons on a 512-wide screen, History at 16 and Collect at 408 each sit 16
        // pixels from an edge, and Close at 212 is centred.
        navButton(BASE + HISTORY, "Every offer this account has completed", "History", 16, 34);
        navButton(BASE + COLLECT, "Collect from every finished offer", "Collect", 408, 34);

        navButton(BASE + CLOSE, "Close", "Close", 212, 300);

        for (int index = 0; index < SLOTS; index++) {
            slot(index);
        }
        commit(board);
    }

    private static void slot(int index) {
        int id = SLOT + index * SLOT_STRIDE;
        // Slots form a 4 by 2 grid: slot 5 lands at x = 16 + 1 * 122 = 138 and y = 62 + 1 * 114 =
        // 176.
        int x = BOARD_X + (index % 4) * (BOX_W + BOX_GAP);
        int y = BOARD_Y + (index / 4) * (BOX_H + BOX_GAP);

        // The border rectangle is recorded before the plate, which is two pixels smaller and inset
        // by one, leaving a one-pixel BORDER frame around it.
        rect(id + S_PLATE + 1, BORDER, BOX_W, BOX_H, x, y);
        rect(id + S_PLATE, PLATE, BOX_W - 2, BOX_H - 2, x + 1, y + 1);
        textAt(id + S_SIDE, BOLD, GOLD_BRIGHT, true, x + BOX_W / 2, y + 6);

        Widget.addSpriteLoader(id + S_WELL_BG, 658);
        at(id + S_WELL_BG, x + 8, y + 22);
        Widget.addItemOnInterface(id + S_WELL, BASE, new String[0]);
        Widget well = Widget.interfaceCache[id + S_WELL];
        well.itemScale = 32;
        well.spritePaddingX = 0;
        well.spritePaddingY = 0;
        at(id + S_WELL, x + 10, y + 24);

        textAt(id + S_NAME, SMALL, PARCHMENT, false, x + 46, y + 30);
        textAt(id + S_COINS, SMALL, GOLD, true, x + BOX_W / 2, y + 56);

        // Bar cells start as TROUGH-coloured 10 by 8 blocks side by side from x + 8 to x + 108,
        // inside the 116-wide box.
        for (int cell = 0; cell < BAR_CELLS; cell++) {
            Widget.addPixels(id + S_BAR + cell, TROUGH, BAR_CELL, BAR_H, 0, true);
            at(id + S_BAR + cell, x + 8 + cell * BAR_CELL, y + 72);
        }

        // Both pills start with an empty label and sit 6 pixels in from their side of the box, 22
        // pixels above its bottom.
        plate(id + S_LEFT, PILL, 50, 16, "Set up an offer", "", x + 6, y + BOX_H - 22);
        plate(id + S_RIGHT, PILL, 50, 16, "Set up an offer", "", x + BOX_W - 56, y + BOX_H - 22);
    }

    private static void offer() {
        PLACEMENTS.clear();
        Widget offer = Widget.addTabInterface(OFFER);
        offer.width = W;
        offer.height = H;

        sprite(OFFER + O_BACKDROP, 644, 0, 0);
        sprite(OFFER + O_HEADER, 645, 21, 8);
        text(OFFER + O_TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);

        text(OFFER + O_SIDE, BOLD, GOLD, false, 24, 48);

        Widget.addSpriteLoader(OFFER + O_WELL_BG, 658);
        at(OFFER + O_WELL_BG, 26, 68);
        Widget.addItemOnInterface(OFFER + O_WELL, OFFER, new String[0]);
        Widget well = Widget.interfaceCache[OFFER + O_WELL];
        well.itemScale = 36;
        well.spritePaddingX = 0;
        well.spritePaddingY = 0;
        at(OFFER + O_WELL, 28, 70);

        text(OFFER + O_WELL_TEXT, SMALL, GOLD_BRIGHT, false, 24, 110);
        text(OFFER + O_ITEM_NAME, BOLD, WHITE, false, 92, 48);
        text(OFFER + O_EXAMINE_1, SMALL, PARCHMENT, false, 92, 66);
        text(OFFER + O_EXAMINE_2, SMALL, PARCHMENT, false, 92, 80);

        text(OFFER + O_STATUS, SMALL, DIM, false, 92, 100);
        // Backing panels for the quantity and price controls
        rect(OFFER + 18, PLATE, PANEL_W, PANEL_H, QTY_X, PANEL_Y);
        rect(OFFER + 19, PLATE, PANEL_W, PANEL_H, PRICE_X, PANEL_Y);

        // Labels sit 16 pixels above their panel and values 12 pixels inside it, each centred on
        // its panel.
        text(OFFER + O_QTY_LABEL, BOLD, GOLD, true, QTY_X + PANEL_W / 2, PANEL_Y - 16);
        text(OFFER + O_PRICE_LABEL, BOLD, GOLD, true, PRICE_X + PANEL_W / 2, PANEL_Y - 16);
        text(OFFER + O_QTY_VALUE, SMALL, WHITE, true, QTY_X + PANEL_W / 2, PANEL_Y + 12);
        text(OFFER + O_PRICE_VALUE, SMALL, WHITE, true, PRICE_X + PANEL_W / 2, PANEL_Y + 12);

        // Squares are inset 4 pixels from each panel side: the quantity increase square at 234
        // ends at 248, four short of the panel's right edge at 252, and at PANEL_Y + 10 it is
        // vertically centred in the 34-high panel.
        square(OFFER + O_QTY_DEC, "One fewer", QTY_X + 4, PANEL_Y + 10);
        square(OFFER + O_QTY_INC, "One more", QTY_X + PANEL_W - 18, PANEL_Y + 10);
        square(OFFER + O_PRICE_DEC, "One less", PRICE_X + 4, PANEL_Y + 10);
        square(OFFER + O_PRICE_INC, "One more", PRICE_X + PANEL_W - 18, PANEL_Y + 10);

        // Five 42-wide quantity steps 46 apart run from 18 to 244, stopping before the price panel
        // at 260.
        int qx = QTY_X + 2;
        step(OFFER + O_Q1, "Add one", "+1", qx, STEP_Y);
        step(OFFER + O_Q10, "Add ten", "+10", qx + STEP_W + 4, STEP_Y);
        step(OFFER + O_Q100, "Add a hundred", "+100", qx + 2 * (STEP_W + 4), STEP_Y);
        step(OFFER + O_Q1K, "Add a thousand", "+1K", qx + 3 * (STEP_W + 4), STEP_Y);
        step(OFFER + O_QX, "Type a quantity", "...", qx + 4 * (STEP_W + 4), STEP_Y);

        // Six 36-wide price steps 40 apart run from 262 to 498, inside the 512-wide screen.
        int px = PRICE_X + 2;
        int pk = PRICE_STEP_W + 4;
        priceStep(OFFER + O_P_MINUS_X, "Down by a set share", "-X%", px);
        priceStep(OFFER + O_P_MINUS_5, "Down five per cent", "-5%", px + pk);
        priceStep(OFFER + O_P_GUIDE, "Back to the guide price", "Guide", px + 2 * pk);
        priceStep(OFFER + O_P_X, "Type a price", "...", px + 3 * pk);
        priceStep(OFFER + O_P_PLUS_5, "Up five per cent", "+5%", px + 4 * pk);
        priceStep(OFFER + O_P_PLUS_X, "Up by a set share", "+X%", px + 5 * pk);

        // The backing for the total uses id OFFER + 20, which, like the two panels above, falls in
        // the gap between O_STATUS and O_Q1.
        rect(OFFER + 20, PLATE, ROW_W, 26, 16, STEP_Y + 30);
        text(OFFER + O_TOTAL, BOLD, GOLD_BRIGHT, true, W / 2, STEP_Y + 36);
        text(OFFER + O_TAX, SMALL, DIM, true, W / 2, STEP_Y + 60);

        // Back, Abort, Confirm and Collect sit at 16, 108, 212 and 408: Abort follows Back after a
        // 4-pixel gap and Confirm is centred.
        navButton(OFFER + O_BACK, "Back to the slots", "Back", 16, 288);
        navButton(OFFER + O_CONFIRM, "Place this offer", "Confirm", 212, 288);
        navButton(OFFER + O_ABORT, "Abort this offer", "Abort", 108, 288);
        navButton(OFFER + O_COLLECT, "Collect from this offer", "Collect", 408, 288);

        commit(offer);
    }

    private static void search() {
        PLACEMENTS.clear();
        Widget search = Widget.addTabInterface(SEARCH);
        search.width = W;
        search.height = H;

        sprite(SEARCH + SE_BACKDROP, 644, 0, 0);
        sprite(SEARCH + SE_HEADER, 645, 21, 8);
        text(SEARCH + SE_TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
        text(SEARCH + SE_SUBTITLE, SMALL, PARCHMENT, true, W / 2, 40);

        // Row r starts at y = 60 + 22r, so the last row spans 258 to 278, above the buttons at
        // 292.
        for (int row = 0; row < ROWS; row++) {
            int y = SEARCH_Y + row * ROW_PITCH;
            int id = SE_ROW + row * SE_ROW_STRIDE;

            // Even rows use PLATE and odd rows PILL, both hovering with PLATE_HOVER; the row plate
            // itself is what the player clicks.
            Widget.addPixels(id, row % 2 == 0 ? PLATE : PILL, PLATE_HOVER, ROW_W, ROW_H, 0, true);
            Widget plate = Widget.interfaceCache[id];
            plate.atActionType = ACTION;
            plate.tooltip = "Choose this item";
            at(id, 16, y);

            // Each row gets its own icon at SE_ICON + r, placed at x 20 over the row plate.
            Widget.addItemOnInterface(SE_ICON + row, SEARCH, new String[0]);
            Widget icon = Widget.interfaceCache[SE_ICON + row];
            icon.itemScale = 22;
            icon.spritePaddingX = 0;
            icon.spritePaddingY = 0;
            at(SE_ICON + row, 20, y - 1);

            textAt(SE_NAME + row, SMALL, WHITE, false, 52, y + 4);
            textAt(SE_PRICE + row, SMALL, GOLD_BRIGHT, false, W - 172, y + 4);
        }

        navButton(SE_AGAIN, "Search again", "Search", 212, 292);
        navButton(SE_BACK, "Back to the slots", "Back", 16, 292);

        commit(search);
    }

    /**
     * Sets the child count first, then gives child i the id and position of the i-th record, so
     * child order matches the order of at calls.
     */
    private static void commit(Widget root) {
        root.totalChildren(PLACEMENTS.size());
        for (int i = 0; i < PLACEMENTS.size(); i++) {
            int[] placement = PLACEMENTS.get(i);
            root.child(i, placement[0], placement[1], placement[2]);
        }
    }

    private static void at(int id, int x, int y) {
        PLACEMENTS.add(new int[] { id, x, y });
    }

    private static void sprite(int id, int sprite, int x, int y) {
        Widget.addSpriteLoader(id, sprite);
        at(id, x, y);
    }

    private static void textAt(int id, int font, int color, boolean centered, int x, int y) {
        text(id, font, color, centered, x, y);
    }

    /**
     * Every text created here starts as an empty string.
     */
    private static void text(int id, int font, int color, boolean centered, int centreX, int y) {
        Widget.addText(id, "", Widget.fonts, font, color, centered, false, false, true);
        at(id, centreX, y);
    }

    private static void rect(int id, int colour, int w, int h, int x, int y) {
        Widget.addPixels(id, colour, w, h, 0, true);
        at(id, x, y);
    }

    /**
     * Builds a three-widget button: a BORDER rectangle at id + 1 placed at x, y, the clickable
     * face at id inset by one pixel, and a centred label at id + LABEL.
     */
    private static void plate(int id, int colour, int w, int h, String tip, String text, int x, int y) {
        Widget.addPixels(id + 1, BORDER, w, h, 0, true);
        at(id + 1, x, y);
        // A PILL colour is swapped for STEP_FACE with STEP_HOVER, and every caller here passes
        // PILL; any other colour keeps itself and hovers with PLATE_HOVER.
        Widget.addPixels(id, colour == PILL ? STEP_FACE : colour, colour == PILL ? STEP_HOVER : PLATE_HOVER,
                w - 2, h - 2, 0, true);
        Widget button = Widget.interfaceCache[id];
        button.atActionType = ACTION;
        button.tooltip = tip;
        at(id, x + 1, y + 1);
        Widget.addText(id + LABEL, text, Widget.fonts, SMALL, PARCHMENT, true, true);
        // For a 20-high step, y + h / 2 - 5 puts the label 5 pixels below the button's top.
        at(id + LABEL, x + w / 2, y + h / 2 - 5);
    }

    private static void step(int id, String tip, String text, int x, int y) {
        plate(id, PILL, STEP_W, STEP_H, tip, text, x, y);
    }

    private static void priceStep(int id, String tip, String text, int x) {
        plate(id, PILL, PRICE_STEP_W, STEP_H, tip, text, x, STEP_Y);
    }

    /**
     * Squares are single 14 by 14 widgets with no border or label, so each takes one id.
     */
    private static void square(int id, String tip, int x, int y) {
        Widget.addPixels(id, PILL, PLATE_HOVER, SQUARE, SQUARE, 0, true);
        Widget button = Widget.interfaceCache[id];
        button.atActionType = ACTION;
        button.tooltip = tip;
        at(id, x, y);
    }

    private static void navButton(int id, String tip, String label, int x, int y) {
        // The normal sprite 650 at id and the hovered sprite 651 at id + 1 are recorded at the
        // same spot, followed by the label at id + 3, centred 44 pixels across and 8 down.
        Widget.addHoverButton(id, 650, NAV_W, NAV_H, tip, -1, id + 1, ACTION);
        Widget.addHoveredButton(id + 1, 651, NAV_W, NAV_H, id + 2);
        at(id, x, y);
        at(id + 1, x, y);
        Widget.addText(id + LABEL, label, Widget.fonts, BOLD, PARCHMENT, true, true);
        at(id + LABEL, x + NAV_W / 2, y + NAV_H / 2 - 5);
    }

    private ExchangeWidgets() { }
}
