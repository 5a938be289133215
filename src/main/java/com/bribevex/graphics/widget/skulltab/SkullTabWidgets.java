/*
 * Builds the pages of the tab widget with id TAB as child containers and attaches them to that
 * tab. build() checks that the tab is loaded, then runs one builder per page. Each builder starts
 * with page(), queues its children with put() and ends with flush(). The queue lives in the shared
 * SLOTS list, so pages must be built one after another and never interleaved. Once every page has
 * its children, each one is appended to the tab and the battle log widgets are added after them.
 */
package com.bribevex.graphics.widget.skulltab;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.battlelog.BattleLogWidgets;

import java.util.ArrayList;
import java.util.List;

/**
 * The Skull Tab (interface 32000) pages, declared in code: a home menu plus one
 * page per section, each appended into the tab as a child container.
 */
public final class SkullTabWidgets {

    private SkullTabWidgets() { }

    /**
     * Looked up in Widget.interfaceCache by build() and set as every page's parent in page().
     */
    public static final int TAB = 32000;

    /**
     * Every child id below is BASE plus an offset, so each interfaceCache slot belongs to one
     * widget; a new id has to stay clear of the existing ranges or it will replace a widget
     * already built.
     */
    public static final int BASE = 51000;

    // page containers
    public static final int PAGE_HOME = 51001;
    public static final int PAGE_PRESETS = 51002;
    public static final int PAGE_STATS = 51003;
    public static final int PAGE_TOURNAMENT = 51004;
    public static final int PAGE_BATTLE = 51005;
    public static final int PAGE_KILLCAM = 51006;
    public static final int PAGE_PRACTICE = 51007;

    // page indices
    public static final int HOME = 0;
    public static final int PRESETS = 1;
    public static final int STATS = 2;
    public static final int TOURNAMENT = 3;
    public static final int BATTLE = 4;
    public static final int KILLCAM = 5;
    public static final int PRACTICE = 6;

    /**
     * Indexed by the page index constants, so this order must match HOME..PRACTICE; for example
     * PAGES[BATTLE] = PAGES[4] = 51005.
     */
    public static final int[] PAGES = {
            PAGE_HOME, PAGE_PRESETS, PAGE_STATS, PAGE_TOURNAMENT, PAGE_BATTLE, PAGE_KILLCAM,
            PAGE_PRACTICE
    };

    // home menu buttons
    public static final int MENU_BASE = BASE + 20;
    /**
     * Menu entry i takes ids MENU_BASE + i*5 onward; entry 2 uses 51030 button, 51031 hovered,
     * 51032 passed to the hovered button, 51033 title, 51034 note.
     */
    public static final int STRIDE = 5;       // button, hovered, spare, title, note
    public static final int TITLE = 3;
    public static final int NOTE = 4;

    // home rank button
    public static final int RANK_BUTTON = BASE + 8;   // button, hovered
    /**
     * The rank button uses 51008, 51009 and 51010, so its title and note sit a few ids higher,
     * clear of CAM_ICON at 51012.
     */
    public static final int RANK_TITLE = BASE + 15;
    public static final int RANK_NOTE = BASE + 16;
    public static final int RANK_ICON = BASE + 90;
    /**
     * Ids 51090..51097, one per tier, all put at the same position.
     */
    public static final int RANK_ICONS = 8;           // sprites 738..745
    /**
     * Six entries at stride 5 fill 51020..51049, which stays below BACK_BASE at 51060.
     */
    public static final int MENU_ITEMS = 6;

    public static final int CAM_ICON = BASE + 12;

    private static final int ICON = 16;
    private static final int ICON_INSET = 12;

    // shared across pages
    public static final int BACK_BASE = BASE + 60;
    /**
     * back(index) uses BACK_BASE + index*4; KILLCAM (5) gets 51080 for the button and 51081 for
     * its hovered state.
     */
    public static final int BACK_STRIDE = 4;

    // page captions — plate + right-aligned label
    public static final int CAPTION_BASE = BASE + 400;

    // stats page
    public static final int STAT_LABEL = BASE + 100;
    public static final int STAT_VALUE = BASE + 120;
    public static final int STAT_ROWS = 6;
    public static final int STAT_RANK = BASE + 140;
    public static final int STAT_RATING = BASE + 141;

    // tournament page
    public static final int TOURN_HEAD = BASE + 160;
    /**
     * Starts two past TOURN_HEAD because headline() uses the head id and the id after it.
     */
    public static final int TOURN_LEFT = BASE + 162;
    public static final int TOURN_RIGHT = BASE + 180;
    public static final int TOURN_ROWS = 6;

    // battle page
    public static final int BATTLE_HEAD = BASE + 200;
    public static final int BATTLE_LEFT = BASE + 202;
    public static final int BATTLE_RIGHT = BASE + 220;
    public static final int BATTLE_ROWS = 6;
    /**
     * Built by canvas() with no sprite or text; 5402 is only stored as the widget's content type.
     */
    public static final int QUEUE_SPINNER = BASE + 280;   // canvas, content type 5402
    public static final int QUEUE_LINE = BASE + 281;
    private static final int SPINNER = 64;
    private static final int SPINNER_Y = 58;
    // match card
    public static final int MATCH_PLATE = BASE + 282;
    public static final int MATCH_CLOCK = BASE + 283;
    /**
     * Row r starts at 51284 + r*4 with the plate at +0 and the texts at MATCH_LEFT and
     * MATCH_RIGHT; row 2 spans 51292..51294.
     */
    public static final int MATCH_ROW = BASE + 284;      // 3 rows: plate, left text, right text
    public static final int MATCH_ROW_STRIDE = 4;
    public static final int MATCH_ROWS = 3;
    public static final int MATCH_LEFT = 1;
    public static final int MATCH_RIGHT = 2;
    private static final int CLOCK_W = 100;
    private static final int CLOCK_H = 24;
    private static final int MATCH_Y = 56;
    private static final int MATCH_ROWS_Y = 88;
    private static final int MATCH_ROW_H = 18;

    // page actions — button + centered label
    public static final int TOURN_ACTION_A = BASE + 240;   // + label
    public static final int TOURN_ACTION_B = BASE + 244;
    public static final int BATTLE_ACTION_A = BASE + 248;
    public static final int BATTLE_ACTION_B = BASE + 252;
    public static final int STATS_ACTION = BASE + 256;
    /**
     * action(base, ...) uses base and base+1 for the button, passes base+2 to the hovered button
     * and puts the label at base+3.
     */
    public static final int ACTION_STRIDE = 4;             // button, hovered, spare, label
    public static final int ACTION_LABEL = 3;

    // build button above Queue and Board
    public static final int BATTLE_BUILD = BASE + 260;

    // killcam page — clickable cam rows
    public static final int KC_HEAD = BASE + 300;
    /**
     * Row r starts at 51310 + r*5, so four rows fill 51310..51329, with the hovered button at +1
     * and the texts at KC_LEFT and KC_RIGHT.
     */
    public static final int KC_ROW = BASE + 310;         // + 4 rows, stride 5
    public static final int KC_ROW_STRIDE = 5;
    public static final int KC_ROWS = 4;
    public static final int KC_LEFT = 3;     // from KC_ROW
    public static final int KC_RIGHT = 4;
    public static final int KC_ACTION_A = BASE + 350;      // + label
    public static final int KC_ACTION_B = BASE + 354;

    // practice page — headline, rows and two actions
    public static final int PRAC_HEAD = BASE + 370;
    public static final int PRAC_LEFT = BASE + 372;
    public static final int PRAC_RIGHT = BASE + 380;
    public static final int PRAC_ROWS = 4;
    /**
     * The practice actions sit below PRAC_HEAD in id order but are placed lower on the page.
     */
    public static final int PRAC_ACTION_A = BASE + 360;    // + label
    public static final int PRAC_ACTION_B = BASE + 364;

    // page geometry
    private static final int PAGE_X = 6;
    private static final int PAGE_Y = 42;
    private static final int PAGE_W = 178;
    private static final int PAGE_H = 205;
    private static final int MENU_W = 152;
    private static final int MENU_H = 32;
    private static final int MENU_PITCH = 32;
    /**
     * The home page is 6 wider than a menu button, so a button at MENU_X = 3 ends at 155 inside
     * the 158 width.
     */
    private static final int HOME_W = MENU_W + 6;
    private static final int MENU_TOP = 40;
    private static final int MENU_X = 3;
    /**
     * Two-column rows are laid out at y = 62 + r*15, so six rows start at 62, 77, 92, 107, 122 and
     * 137.
     */
    private static final int ROW_PITCH = 15;
    private static final int KC_ROW_H = 26;
    private static final int ACTION_W = 88, ACTION_H = 26;
    private static final int BACK_W = 20, BACK_H = 20;

    // y of the pages that sit at the top of the tab
    private static final int TITLE_BAR_Y = 2;

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int DIM = 0x9A8D72;
    private static final int WHITE = 0xFFFFFF;
    /**
     * Font indices passed to Widget.addText as the font style argument.
     */
    private static final int SMALL = 0, BOLD = 2, LARGE = 3;

    /**
     * Builds and attaches every page once the tab is loaded; each call appends the pages again at
     * the end of the tab's child list.
     */
    public static void build() {
        Widget tab = Widget.interfaceCache[TAB];
        // Without the tab or its child array there is nowhere to append, so nothing is built at
        // all.
        if (tab == null || tab.children == null) {
            return; // the tab interface must be loaded first
        }

        // Each builder clears SLOTS in page() and writes it out in flush(), so the calls must run
        // one after another as here.
        home();
        presets();
        stats();
        tournament();
        battle();
        killcam();
        practice();

        // append the pages into the tab
        append(tab, PAGE_HOME, PAGE_X, PAGE_Y);
        append(tab, PAGE_PRESETS, PAGE_X, TITLE_BAR_Y);
        append(tab, PAGE_STATS, PAGE_X, PAGE_Y);
        append(tab, PAGE_TOURNAMENT, PAGE_X, PAGE_Y);
        append(tab, PAGE_BATTLE, PAGE_X, PAGE_Y);
        append(tab, PAGE_KILLCAM, PAGE_X, PAGE_Y);
        append(tab, PAGE_PRACTICE, PAGE_X, TITLE_BAR_Y);

        // Called after the pages, so the battle log's children come after them in the tab.
        BattleLogWidgets.build(tab);
    }

    /** The home page: the rank button, then one button per menu entry. */
    private static void home() {
        Widget page = page(PAGE_HOME);
        page.width = HOME_W;
        // The last menu entry sits at y = 40 + 5*32 = 200 and ends at 232, just inside the 236
        // scroll height.
        page.scrollMax = 236;

        // the top slot: your rank
        Widget.addHoverButton(RANK_BUTTON, 652, MENU_W, MENU_H,
                "View your rank and stats", 0, RANK_BUTTON + 1, 1);
        Widget.addHoveredButton(RANK_BUTTON + 1, 653, MENU_W, MENU_H, RANK_BUTTON + 2);
        Widget.addText(RANK_TITLE, "", Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
        Widget.addText(RANK_NOTE, "", Widget.fonts, SMALL, PARCHMENT, true, true);
        put(RANK_BUTTON, MENU_X, 4);
        put(RANK_TITLE, 86, 8);
        put(RANK_NOTE, 86, 21);
        // one icon per rank tier, stacked in the same slot (sprites 738..745)
        for (int i = 0; i < RANK_ICONS; i++) {
            Widget.addSpriteLoader(RANK_ICON + i, 738 + i);
            put(RANK_ICON + i, MENU_X + ICON_INSET, 12);
        }

        // one button per menu entry
        for (int i = 0; i < MENU_ITEMS; i++) {
            // For i = 3, base = 51020 + 15 = 51035 and y = 40 + 96 = 136.
            int base = MENU_BASE + i * STRIDE;
            int y = MENU_TOP + i * MENU_PITCH;

            Widget.addHoverButton(base, 652, MENU_W, MENU_H, "Open", 0, base + 1, 1);
            Widget.addHoveredButton(base + 1, 653, MENU_W, MENU_H, base + 2);
            Widget.addText(base + TITLE, "", Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
            Widget.addText(base + NOTE, "", Widget.fonts, SMALL, PARCHMENT, true, true);

            put(base, MENU_X, y);
            put(base + 1, MENU_X, y);
            put(base + TITLE, 79, y + 4);
            put(base + NOTE, 79, y + 19);

            // icon on the fifth entry
            if (i == 4) {
                Widget.addSpriteLoader(CAM_ICON, 867);
                put(CAM_ICON, MENU_X + ICON_INSET, y + 8);
            }
        }
        // Turns the queued slots into the page's children in put order.
        flush(page);
    }

    // presets only has a back button

    private static void presets() {
        // The page still gets its own container and slot list, holding only the back button.
        Widget page = page(PAGE_PRESETS);
        back(PRESETS);
        flush(page);
    }

    private static void stats() {
        Widget page = page(PAGE_STATS);
        back(STATS);
        // rank + rating
        Widget.addText(STAT_RANK, "", Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
        Widget.addText(STAT_RATING, "", Widget.fonts, SMALL, PARCHMENT, true, true);
        put(STAT_RANK, 89, 30);
        put(STAT_RATING, 89, 44);
        // Same row layout as rows(), but with the colours swapped: labels are dim and values are
        // white.
        for (int r = 0; r < STAT_ROWS; r++) {
            int y = 62 + r * ROW_PITCH;
            Widget.addText(STAT_LABEL + r, "", Widget.fonts, SMALL, DIM, false, true);
            Widget.addText(STAT_VALUE + r, "", Widget.fonts, SMALL, WHITE, false, true);
            // Right-aligned values are put at x = 172, which acts as the right edge of the text.
            Widget.interfaceCache[STAT_VALUE + r].rightAlignedText = true;
            put(STAT_LABEL + r, 6, y);
            put(STAT_VALUE + r, 172, y);
        }
        // (178 - 88) / 2 = 45, so the single button is centred on the page.
        action(STATS_ACTION, "Full profile", 45, 179);
        flush(page);
    }

    private static void tournament() {
        Widget page = page(PAGE_TOURNAMENT);
        back(TOURNAMENT);
        headline(TOURN_HEAD);
        rows(TOURN_LEFT, TOURN_RIGHT, TOURN_ROWS);
        // The two actions span 0..88 and 90..178, leaving a 2-pixel gap between them.
        action(TOURN_ACTION_A, "Sign up", 0, 179);
        action(TOURN_ACTION_B, "View", 90, 179);
        flush(page);
    }

    private static void battle() {
        Widget page = page(PAGE_BATTLE);
        back(BATTLE);
        headline(BATTLE_HEAD);
        rows(BATTLE_LEFT, BATTLE_RIGHT, BATTLE_ROWS);
        // queue spinner canvas + its status line
        canvas(QUEUE_SPINNER, 5402, SPINNER, SPINNER);
        // 89 - 64/2 = 57, so the 64-wide spinner is centred on x = 89 like the centred texts.
        put(QUEUE_SPINNER, 89 - SPINNER / 2, SPINNER_Y);
        Widget.addText(QUEUE_LINE, "", Widget.fonts, SMALL, DIM, true, true);
        put(QUEUE_LINE, 89, 126);
        // match card: plate, clock, then three score rows
        Widget.addSpriteLoader(MATCH_PLATE, 698);
        Widget.addText(MATCH_CLOCK, "", Widget.fonts, LARGE, GOLD_BRIGHT, true, true);
        // The plate and clock share the spinner's area (y 56 onward); this builder adds both sets.
        put(MATCH_PLATE, 39, MATCH_Y);
        put(MATCH_CLOCK, 89, MATCH_Y + 4);
        for (int r = 0; r < MATCH_ROWS; r++) {
            int base = MATCH_ROW + r * MATCH_ROW_STRIDE;
            int y = MATCH_ROWS_Y + r * MATCH_ROW_H;
            // Even rows use sprite 695 and odd rows 696, giving alternating stripes.
            Widget.addSpriteLoader(base, r % 2 == 0 ? 695 : 696);
            Widget.addText(base + MATCH_LEFT, "", Widget.fonts, SMALL, DIM, false, true);
            Widget.addText(base + MATCH_RIGHT, "", Widget.fonts, SMALL, WHITE, false, true);
            Widget.interfaceCache[base + MATCH_RIGHT].rightAlignedText = true;
            put(base, 0, y);
            put(base + MATCH_LEFT, 6, y + 4);
            put(base + MATCH_RIGHT, 172, y + 4);
        }

        // Placed at y = 151 so its 26-high button ends at 177, just above the Queue and Board row
        // at 179.
        action(BATTLE_BUILD, "Pure NH", 45, 151);
        action(BATTLE_ACTION_A, "Queue", 0, 179);
        action(BATTLE_ACTION_B, "Board", 90, 179);
        flush(page);
    }

    private static void killcam() {
        Widget page = page(PAGE_KILLCAM);
        // The caption is put before the back button, so it comes first in child order, and both
        // start at (0, 0).
        caption(KILLCAM);
        back(KILLCAM);
        headline(KC_HEAD);
        // cam rows — the whole row is a button
        for (int r = 0; r < KC_ROWS; r++) {
            int base = KC_ROW + r * KC_ROW_STRIDE;
            // Rows 26 high starting at 58 give y = 58, 84, 110 and 136, ending at 162 above the
            // actions.
            int y = 58 + r * KC_ROW_H;
            Widget.addHoverButton(base, r % 2 == 0 ? 659 : 660, 178, KC_ROW_H,
                    "Watch", 0, base + 1, 1);
            Widget.addHoveredButton(base + 1, 661, 178, KC_ROW_H, base + 2);
            Widget.addText(base + KC_LEFT, "", Widget.fonts, SMALL, WHITE, false, true);
            Widget.addText(base + KC_RIGHT, "", Widget.fonts, SMALL, DIM, false, true);
            Widget.interfaceCache[base + KC_RIGHT].rightAlignedText = true;
            put(base, 0, y);
            put(base + 1, 0, y);
            put(base + KC_LEFT, 6, y + 8);
            put(base + KC_RIGHT, 172, y + 8);
        }
        action(KC_ACTION_A, "Watch last", 0, 179);
        action(KC_ACTION_B, "All cams", 90, 179);
        flush(page);
    }

    private static void practice() {
        Widget page = page(PAGE_PRACTICE);
        // The actions sit at top + 179 = 219 and are 26 high, so they end exactly at 245.
        page.height = 245;                  // tall enough for the actions
        back(PRACTICE);
        // This page is appended at TITLE_BAR_Y rather than PAGE_Y, so every y here adds this 40
        // offset.
        int top = 40;
        // headline
        Widget.addText(PRAC_HEAD, "", Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
        Widget.addText(PRAC_HEAD + 1, "", Widget.fonts, SMALL, PARCHMENT, true, true);
        put(PRAC_HEAD, 89, top + 30);
        put(PRAC_HEAD + 1, 89, top + 44);
        for (int r = 0; r < PRAC_ROWS; r++) {
            int y = top + 66 + r * ROW_PITCH;
            Widget.addText(PRAC_LEFT + r, "", Widget.fonts, SMALL, DIM, false, true);
            Widget.addText(PRAC_RIGHT + r, "", Widget.fonts, SMALL, WHITE, false, true);
            Widget.interfaceCache[PRAC_RIGHT + r].rightAlignedText = true;
            put(PRAC_LEFT + r, 6, y);
            put(PRAC_RIGHT + r, 172, y);
        }
        action(PRAC_ACTION_A, "Reset", 0, top + 179);
        action(PRAC_ACTION_B, "Drills", 90, top + 179);
        flush(page);
    }

    // ------------------------------------------------------------------
    // page builder
    // ------------------------------------------------------------------

    private static final List<int[]> SLOTS = new ArrayList<>();

    private static Widget page(int id) {
        // Drops any slots left over from an unfinished page, so put() calls after this belong only
        // to this page.
        SLOTS.clear();
        Widget page = Widget.addTabInterface(id);
        page.parent = TAB;
        page.width = PAGE_W;
        page.height = PAGE_H;
        // Pages start unscrolled; home() raises this value for its longer list.
        page.scrollMax = 0;
        return page;
    }

    /** Sets the page's children in the order they were put. */
    private static void flush(Widget page) {
        // The child count is set from SLOTS before the loop fills each index in put order.
        page.totalChildren(SLOTS.size());
        for (int i = 0; i < SLOTS.size(); i++) {
            int[] slot = SLOTS.get(i);
            page.child(i, slot[0], slot[1], slot[2]);
        }
        // Emptied so the next page starts clean even without its own page() call.
        SLOTS.clear();
    }

    /** A blank canvas widget (type 6) with the given content type. */
    private static void canvas(int id, int contentType, int width, int height) {
        // A fresh widget is stored straight into the cache; it is its own parent until a page
        // lists it as a child.
        Widget slot = Widget.interfaceCache[id] = new Widget();
        slot.parent = id;
        slot.id = id;
        slot.type = 6;
        slot.atActionType = 0;
        slot.contentType = contentType;
        slot.width = width;
        slot.height = height;
        slot.opacity = 0;
        slot.hoverType = -1;
        slot.defaultAnimationId = -1;
        slot.secondaryAnimationId = -1;
    }

    // ------------------------------------------------------------------
    // building blocks
    // ------------------------------------------------------------------

    /** Queues a child slot for the page being built. */
    private static void put(int id, int x, int y) {
        // Only records id and position; the widget itself must already be created by an add call
        // for it to be shown.
        SLOTS.add(new int[] { id, x, y });
    }

    /** A caption: plate sprite behind a right-aligned gold label. */
    private static void caption(int index) {
        // Two ids per page index: the plate at base and the label at base+1.
        int base = CAPTION_BASE + index * 2;
        Widget.addSpriteLoader(base, 697);
        Widget.addText(base + 1, "", Widget.fonts, BOLD, GOLD, false, true);
        // The label is put at x = 172 with right alignment, so it ends at the same right edge as
        // the value columns.
        Widget.interfaceCache[base + 1].rightAlignedText = true;
        put(base, 0, 0);
        put(base + 1, 172, 4);
    }

    private static void back(int index) {
        // Every page puts its back button at its top-left corner.
        back(index, 0, 0);
    }

    /** Back button placed at (x, y). */
    private static void back(int index, int x, int y) {
        // The hovered sprite goes at base+1 with base+2 as its target, but only the button itself
        // is queued as a child.
        int base = BACK_BASE + index * BACK_STRIDE;
        Widget.addHoverButton(base, 748, BACK_W, BACK_H, "Back", 0, base + 1, 1);
        Widget.addHoveredButton(base + 1, 749, BACK_W, BACK_H, base + 2);
        put(base, x, y);
    }

    /** Centered 2-line page headline. */
    private static void headline(int headId) {
        // Uses headId and headId+1, both centred on x = 89 at y 30 and 44.
        Widget.addText(headId, "", Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
        Widget.addText(headId + 1, "", Widget.fonts, SMALL, PARCHMENT, true, true);
        put(headId, 89, 30);
        put(headId + 1, 89, 44);
    }

    /** A two-column label/value line set. */
    private static void rows(int leftBase, int rightBase, int count) {
        // Left texts are white and right texts dim and right-aligned at x = 172; each row is 15
        // below the one before, starting at 62.
        for (int r = 0; r < count; r++) {
            int y = 62 + r * ROW_PITCH;
            Widget.addText(leftBase + r, "", Widget.fonts, SMALL, WHITE, false, true);
            Widget.addText(rightBase + r, "", Widget.fonts, SMALL, DIM, false, true);
            Widget.interfaceCache[rightBase + r].rightAlignedText = true;
            put(leftBase + r, 6, y);
            put(rightBase + r, 172, y);
        }
    }

    /** A labeled button — button sprite + centered label. */
    private static void action(int base, String label, int x, int y) {
        // The label text is passed both as the button's tooltip and as the centred label.
        Widget.addHoverButton(base, 650, ACTION_W, ACTION_H, label, 0, base + 1, 1);
        Widget.addHoveredButton(base + 1, 651, ACTION_W, ACTION_H, base + 2);
        Widget.addText(base + ACTION_LABEL, label, Widget.fonts, SMALL, PARCHMENT, true, true);
        put(base, x, y);
        // The label is centred at x + 44, so an action at x = 90 has its label at 134.
        put(base + ACTION_LABEL, x + ACTION_W / 2, y + 8);
    }

    /** Appends an existing widget as a new child of the tab. */
    private static void append(Widget tab, int id, int x, int y) {
        // Inserts at the current child count, so each call adds the page after the tab's existing
        // children.
        Widget.insertNewChild(tab, tab.children.length, id, x, y);
    }
}
