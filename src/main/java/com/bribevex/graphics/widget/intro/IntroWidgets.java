package com.bribevex.graphics.widget.intro;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intro deck: one interface per slide, each in its own block of
 * widget ids. The sprite ids come from IntroSprites.
 */
public final class IntroWidgets {

    /** First widget id of the intro block. One flat block per slide. */
    public static final int BASE = 33000;
    /** Widget ids a single slide may use without colliding with the next. */
    public static final int STRIDE = 200;
    /** Upper bound on the intro deck — the widget budget is sized for it. */
    public static final int MAX_SLIDES = 16;

    // -- shared chrome --------------------------------------------------------
    public static final int BACKDROP = 1;
    public static final int HEADER = 2;
    public static final int TITLE = 3;
    public static final int DIVIDER = 5;
    public static final int FOOTNOTE = 6;
    public static final int DOT_BASE = 8;           // .. +MAX_DOTS
    /**
     * Dots use offsets 8 to 15, so raising MAX_DOTS would run into BACK at 16.
     */
    public static final int MAX_DOTS = 8;
    /**
     * Each button owns four ids from its offset: the resting sprite, the hovered sprite, the id
     * handed to addHoveredButton, and the label. That is why BACK, SKIP, NEXT and ACTION sit four
     * apart.
     */
    public static final int BACK = 16;
    public static final int SKIP = 20;
    public static final int NEXT = 24;
    /** Per-slide action button (e.g. claim reward). */
    public static final int ACTION = 28;

    // -- content blocks (offsets reused by slides; only one slide is live) ----
    public static final int CONTENT = 40;

    /**
     * W / 2 = 256 is the centre line for every centred text and for the SKIP button.
     */
    private static final int W = 512;
    private static final int MARGIN = 30;
    /**
     * Content spans x 30 to 482; the rail, the board canvas and the right-hand rows all end at
     * 482.
     */
    private static final int PANEL_W = W - MARGIN * 2;   // 452

    // Palette (0x00RRGGBB).
    static final int GOLD = 0xFF981F;
    static final int GOLD_BRIGHT = 0xFFD257;
    static final int PARCHMENT = 0xD8C9A8;
    static final int WHITE = 0xffffff;
    static final int DIM = 0x9A8D72;
    static final int RED = 0xD63B2C;
    static final int GREEN = 0x4FD25F;

    // Font indices.
    static final int SMALL = 0;
    static final int REGULAR = 1;
    static final int BOLD = 2;
    static final int FANCY = 3;

    /** Collects a slide's widgets with their positions, then attaches them to
     * the slide's root interface. */
    public static final class Layout {
        private final int slide;
        private final Widget root;
        /**
         * Each entry is {absolute id, x, y}.
         */
        private final List<int[]> placements = new ArrayList<>();

        private Layout(int slide) {
            this.slide = slide;
            // Offset 0 is the root interface itself, so content offsets start at 1.
            root = Widget.addTabInterface(id(0));
            root.width = W;
            // The footer buttons end at 300 + 26 = 326, inside this height.
            root.height = 334;
        }

        /** Absolute widget id for a slide-relative offset. */
        public int id(int offset) {
            // Every offset must stay below STRIDE or it lands in the next slide's block. The
            // highest offset in use is 194, the third id of the last colour arrow on the
            // appearance slide.
            return BASE + slide * STRIDE + offset;
        }

        public Layout at(int offset, int x, int y) {
            // This only records the child; nothing is attached to the root until commit. Calling
            // it twice for one offset adds two children.
            placements.add(new int[]{id(offset), x, y});
            return this;
        }

        // -- primitives -------------------------------------------------------

        public Layout sprite(int offset, int spriteId, int x, int y) {
            Widget.addSpriteLoader(id(offset), spriteId);
            return at(offset, x, y);
        }

        public Layout text(int offset, String s, int font, int color, boolean centered,
                           int x, int y) {
            Widget.addText(id(offset), s, Widget.fonts, font, color, centered, true);
            return at(offset, x, y);
        }

        public Layout text(int offset, String s, int font, int color, int x, int y) {
            return text(offset, s, font, color, false, x, y);
        }

        public Layout textRight(int offset, String s, int font, int color, int x, int y) {
            Widget.addText(id(offset), s, Widget.fonts, font, color, false, true,
                    false, true);
            Widget.interfaceCache[id(offset)].rightAlignedText = true;
            return at(offset, x, y);
        }

        /** A 3D model widget (type 6). */
        public Layout itemModel(int offset, int w, int h, int zoom, int x, int y) {
            // Replaces whatever the cache held at this id with a fresh widget, which is its own
            // parent.
            Widget m = Widget.interfaceCache[id(offset)] = new Widget();
            m.id = m.parent = id(offset);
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
            return at(offset, x, y);
        }

        /** A 1x1 item slot on the slide's root. */
        public Layout itemSlot(int offset, int x, int y) {
            Widget.addItemOnInterface(id(offset), id(0), new String[0]);
            Widget w = Widget.interfaceCache[id(offset)];
            w.width = 1;
            w.height = 1;
            w.spritePaddingX = 0;
            w.spritePaddingY = 0;
            return at(offset, x, y);
        }

        /** An item model drawn as the appearance preview. */
        public Layout modelPreview(int offset, int w, int h, int zoom, int x, int y) {
            itemModel(offset, w, h, zoom, x, y);
            return contentType(offset, DESIGN_PREVIEW);
        }

        /** An empty text widget used as a data slot; it is not placed on the root. */
        public Layout data(int offset) {
            // Created in the cache but never placed, so it is not a child of the root.
            Widget.addText(id(offset), "", Widget.fonts, 0, 0, false, true);
            return this;
        }

        /** A live rank emblem; a negative tier leaves its text empty. */
        public Layout eloBadge(int offset, int tier, int w, int h, int x, int y) {
            Widget badge = EloBadge.addDynamic(id(offset), w, h);
            // Tier i shows as its number, so the ranks slide labels its emblems 0 to 7.
            badge.defaultText =
                    tier < 0 ? "" : Integer.toString(tier);
            return at(offset, x, y);
        }

        /** A type-6 widget whose drawing is handled by the given content type. */
        public Layout canvas(int offset, int contentType, int w, int h, int x, int y) {
            Widget c = Widget.interfaceCache[id(offset)] = new Widget();
            c.id = c.parent = id(offset);
            c.type = 6;
            c.atActionType = 0;
            c.contentType = contentType;
            c.width = w;
            c.height = h;
            c.opacity = 0;
            c.hoverType = -1;
            c.defaultAnimationId = -1;
            c.secondaryAnimationId = -1;
            return at(offset, x, y);
        }

        public Layout contentType(int offset, int contentType) {
            // Reads the widget already in the cache, so the widget at this offset must be created
            // first.
            Widget.interfaceCache[id(offset)].contentType = contentType;
            return this;
        }

        // -- hover button: a resting sprite, a hovered sprite and an optional
        // centred label at offset + 3 --
        public Layout button(int offset, int spriteOff, int spriteOn,
                             int w, int h, String tooltip, String label, int labelFont,
                             int labelColor, int x, int y) {
            // Uses offset, offset + 1 and offset + 2. Only the first two are placed, both at the
            // same position.
            Widget.addHoverButton(id(offset), spriteOff, w, h, tooltip, -1,
                    id(offset + 1), 1);
            Widget.addHoveredButton(id(offset + 1), spriteOn,
                    w, h, id(offset + 2));
            at(offset, x, y);
            at(offset + 1, x, y);
            // A null label leaves offset + 3 free; the tournament rail puts its own caption there.
            if (label != null) {
                // For a 26 px button, (26 - 12) / 2 + 1 places the label 8 px below the top.
                text(offset + 3, label, labelFont, labelColor, true, x + w / 2,
                        y + (h - 12) / 2 + 1);
            }
            return this;
        }

        private void commit() {
            // Child index follows call order: chrome first, then the slide's own widgets.
            root.totalChildren(placements.size());
            for (int i = 0; i < placements.size(); i++) {
                int[] p = placements.get(i);
                root.child(i, p[0], p[1], p[2]);
            }
        }
    }

    private interface SlideBuilder {
        void build(Layout layout);
    }

    /** The deck, in display order. */
    private static final SlideBuilder[] SLIDES = {
            IntroWidgets::welcome,
            IntroWidgets::ranks,
            IntroWidgets::welcomeBonus,
            IntroWidgets::ranking,
            IntroWidgets::tournament,
            IntroWidgets::appearance,
    };

    public static final int RANK_TIERS = 8;
    public static final int RANK_EMBLEM = 60;   // +0..7 (live emblems)
    public static final int RANK_TITLE = 70;   // +0..7
    public static final int RANK_BAND = 80;   // +0..7

    private static final int CARD_W = 106;
    private static final int CARD_H = 100;
    private static final int CARD_GAP = 9;
    private static final int RANK_COLS = 4;
    private static final int RANK_ROW_A = 50;
    private static final int RANK_ROW_B = 156;

    /** Item slots on the welcome bonus slide. */
    public static final int BONUS_SLOTS = 3;

    // -- League: leaderboard tabs and rows -----------------------------------
    public static final int LEAGUE_TABS = 3;
    public static final int LEAGUE_ROWS = 5;    // leaderboard rows

    /** First tab button; each tab takes four ids. */
    public static final int TAB_BASE = 60;

    // -- Tournament podium ---------------------------------------------------
    public static final int PODIUM_TIERS = 8;
    public static final int PODIUM_ROWS = 5;    // embedded leaderboard rows

    public static final int PLACE_NAME = 42;
    /** EloBadge emblems +0..7. */
    public static final int TIER_EMBLEM = 92;
    /** The embedded board: +8r+c cell data, then state, empty and trophy slots. */
    public static final int BOARD_ROW = 100;
    public static final int BOARD_COLUMNS = 6;
    public static final int BOARD_STATE = 150;
    public static final int BOARD_EMPTY = 151;
    public static final int TROPHY_ITEM = 152;

    public static final int SCENE_OFFSET = CONTENT + 1;    // +41 the scene canvas
    public static final int BOARD_OFFSET = CONTENT + 10;   // +50 the leaderboard canvas

    /** Scene canvas along the top of the tournament slide. */
    private static final int SCENE_X = 30;
    private static final int SCENE_Y = 62;
    private static final int SCENE_H = 64;

    /** Podium sprite. */
    private static final int PODIUM_X = 136;
    private static final int PODIUM_Y = 118;
    private static final int PODIUM_W = 240;

    /** Emblem rail: one button per tier. */
    private static final int RAIL_Y = 174;
    private static final int RAIL_W = 53;      // 8*53+7*4 = 452
    private static final int RAIL_H = 38;
    private static final int RAIL_GAP = 4;

    /** Leaderboard canvas below the rail. */
    private static final int BOARD_X = 30;

    private static final int BOARD_Y = 216;
    private static final int BOARD_H = 70;

    public static final int DESIGN_PARTS = 7;
    public static final int DESIGN_COLOURS = 5;

    /** Content types of the customisation arrows (previous, next = +1). */
    private static final int DESIGN_PART_CONTENT = 300;
    /**
     * Part arrows take content types 300 to 313, two per part, and colour arrows take 314 to 323.
     * More than 7 parts would overlap the colour range, and more than 5 colours would reach
     * DESIGN_MALE at 324.
     */
    private static final int DESIGN_COLOUR_CONTENT = 314;
    private static final int DESIGN_EXOTIC_CONTENT = 334;

    private static final int DESIGN_BUILD_CONTENT = 330;
    private static final int DESIGN_BUILD_VALUE_CONTENT = 333;
    /** Gender toggle. */
    private static final int DESIGN_MALE = 324;
    private static final int DESIGN_FEMALE = 325;
    /** Confirm, bound to the NEXT button. */
    private static final int DESIGN_CONFIRM = 326;
    /** The appearance model preview. */
    private static final int DESIGN_PREVIEW = 327;

    public static final int DESIGN_HEAD_A = 42;
    public static final int DESIGN_HEAD_B = 43;
    public static final int DESIGN_FOOTNOTE = 44;
    public static final int DESIGN_SEX_LABEL = 45;

    /**
     * Fields (50 to 56, 57 to 61) and labels (62 to 68, 69 to 73) are packed back to back.
     * DESIGN_PARTS or DESIGN_COLOURS cannot grow without moving the block that follows.
     */
    private static final int DESIGN_PART_FIELD = 50;
    private static final int DESIGN_COLOUR_FIELD = 57;
    public static final int DESIGN_PART_LABEL = 62;
    public static final int DESIGN_COLOUR_LABEL = 69;
    public static final int DESIGN_EXOTIC_HEAD = 74;
    public static final int DESIGN_EXOTIC_FIELD = 75;
    public static final int DESIGN_EXOTIC_LABEL = 76;
    public static final int DESIGN_BUILD_FIELD = 77;
    public static final int DESIGN_BUILD_VALUE = 78;
    public static final int DESIGN_MALE_BTN = 80;
    public static final int DESIGN_FEMALE_BTN = 84;

    private static final int DESIGN_EXOTIC_ARROW = 88;
    /**
     * Part arrows span 100 to 154 and colour arrows 156 to 194.
     */
    private static final int DESIGN_PART_ARROW = 100;       // 8 ids per row
    private static final int DESIGN_COLOUR_ARROW = 156;     // 8 ids per row
    /**
     * Uses 32 to 34 and 36 to 38, between ACTION (28 to 31) and CONTENT.
     */
    public static final int DESIGN_BUILD_ARROW = 32;

    /** The appearance slide's model stage. */
    private static final int STAGE_X = 30;

    private static final int STAGE_Y = 64;

    /** The two columns of customisation rows. */
    private static final int COL_A = STAGE_X + 164;
    /**
     * COL_A = 194 and COL_B = 342; COL_B + ROW_W = 482 meets the right margin.
     */
    private static final int COL_B = STAGE_X + 312;
    /** The customisation row grid. */
    private static final int ROW_W = 140;
    private static final int ROW_H = 20;
    private static final int ROW_PITCH = 24;

    /**
     * Rows start at y 82 and step 24. Seven part rows end at 246, before the build row at 250, and
     * five colour rows end at 198, before the exotic heading at 200.
     */
    private static final int ROWS_Y = STAGE_Y + 18;

    /** Number of slides in the deck. */
    public static int slideCount() {
        return SLIDES.length;
    }

    /** Root interface id of a slide. */
    public static int slideInterface(int index) {
        // Gives the same id that Layout uses for a slide root. The index is not checked against
        // slideCount.
        return BASE + index * STRIDE;
    }

    /** Builds every slide into the cache. */
    public static void build() {
        // Checked before any slide is built, so an oversized deck builds nothing.
        if (SLIDES.length > MAX_SLIDES) {
            throw new IllegalStateException("intro deck exceeds reserved id space");
        }
        for (int s = 0; s < SLIDES.length; s++) {
            Layout l = new Layout(s);
            // Chrome must run before the slide, because the appearance slide changes the content
            // type of NEXT, which chrome creates.
            chrome(l, s);
            SLIDES[s].build(l);
            l.commit();
        }
    }

    // -- shared chrome ---------------------------------------------------------

    private static void chrome(Layout l, int slide) {
        l.sprite(BACKDROP, IntroSprites.BACKDROP, 0, 0);
        // Header bar + centred title.
        l.sprite(HEADER, IntroSprites.HEADER, 21, 12);
        l.text(TITLE, "", FANCY, GOLD_BRIGHT, true, W / 2, 26);
        // Progress dots, centred, lit = current.
        int dots = Math.min(SLIDES.length, MAX_DOTS);
        // Dots are 16 apart, with the trailing 6 px gap dropped. Six slides give 6 * 16 - 6 = 90,
        // so the first dot sits at 256 - 45 = 211.
        int dotsWidth = dots * 16 - 6;
        for (int i = 0; i < dots; i++) {
            l.sprite(DOT_BASE + i,
                    i == slide ? IntroSprites.DOT_ACTIVE : IntroSprites.DOT,
                    W / 2 - dotsWidth / 2 + i * 16, 288);
        }
        int cy = 300;
        // BACK: suppressed on the first slide, where there is nothing to go back to.
        if (slide > 0) {
            l.button(BACK, IntroSprites.BTN, IntroSprites.BTN_HOVER, 88, 26, "Back",
                    "Back", BOLD, PARCHMENT, MARGIN, cy);
        }
        // SKIP sits mid-bar, between BACK (left) and NEXT (right).
        l.button(SKIP, IntroSprites.BTN, IntroSprites.BTN_HOVER, 88, 26, "Skip",
                "Skip", BOLD, PARCHMENT, 212, cy);
        // NEXT/CONTINUE, anchored to the right margin.
        l.button(NEXT, IntroSprites.BTN, IntroSprites.BTN_HOVER, 88, 26, "Continue",
                "Continue", BOLD, GOLD_BRIGHT, MARGIN + PANEL_W - 88, cy);
    }

    // -- 0. Welcome ---------------------------------------------------------

    private static void welcome(Layout l) {
        l.sprite(CONTENT, 831, 200, 62);
        l.sprite(CONTENT + 1, IntroSprites.PRIZE_BAR, MARGIN, 180);
        l.text(42, "", BOLD, GOLD_BRIGHT, true, W / 2, 192);
        // Three centred body lines.
        for (int i = 0; i < 3; i++) {
            l.text(44 + i, "", REGULAR, PARCHMENT, true, W / 2, 226 + i * 17);
        }
    }

    // -- 1. Ranks: a card per tier, in two rows -----------------------------

    private static void ranks(Layout l) {
        for (int i = 0; i < RANK_TIERS; i++) {
            // % and * share precedence, so this is (i % 4) * 115. That puts columns at x 30, 145,
            // 260 and 375, the last ending at 481.
            int x = MARGIN + i % RANK_COLS * (CARD_W + CARD_GAP);
            // The second row sits 106 px lower: a 100 px card plus a 6 px gap.
            int y = i < RANK_COLS ? RANK_ROW_A : RANK_ROW_B;
            l.sprite(50 + i, IntroSprites.RANK_CARD, x, y);
            // The 96 px badge sits 5 px in, centred on the 106 px card.
            l.eloBadge(RANK_EMBLEM + i, i, 96, 56, x + 5, y + 10);
            l.text(RANK_TITLE + i, "", BOLD, GOLD_BRIGHT, true, x + CARD_W / 2, y + 68);
            l.text(RANK_BAND + i, "", SMALL, PARCHMENT, true, x + CARD_W / 2, y + 82);
        }
        l.text(42, "", BOLD, GOLD_BRIGHT, true, W / 2, 262);
    }

    // -- 2. Welcome bonus ---------------------------------------------------

    private static void welcomeBonus(Layout l) {
        l.sprite(CONTENT, IntroSprites.CRATE_GLOW, 192, 52);
        l.itemModel(CONTENT + 1, 128, 128, 620, 192, 52);
        l.text(42, "", BOLD, GOLD_BRIGHT, true, W / 2, 176);
        int pitch = 42;
        // Slots centred as a row.
        int rowX = W / 2 - (BONUS_SLOTS * pitch - 6) / 2;
        for (int i = 0; i < BONUS_SLOTS; i++) {
            l.sprite(50 + i, IntroSprites.SLOT, rowX + i * pitch, 194);
            // The item sits 2 px inside its slot sprite.
            l.itemSlot(60 + i, rowX + i * pitch + 2, 196);
        }
        l.text(43, "", SMALL, PARCHMENT, true, W / 2, 232);
        l.button(ACTION, IntroSprites.BTN_WIDE, IntroSprites.BTN_WIDE_HOVER, 152, 32,
                "Claim", "CLAIM REWARD", BOLD, GOLD_BRIGHT, 180, 250);
    }

    // -- 3. Ranking: league tabs + leaderboard ------------------------------

    private static void ranking(Layout l) {
        int tabW = 104;
        int gap = 8;
        // (512 - (3 * 104 + 2 * 8)) / 2 = 92, which puts the tabs at 92, 204 and 316.
        int tabsX = (W - (LEAGUE_TABS * tabW + 2 * gap)) / 2;
        for (int i = 0; i < LEAGUE_TABS; i++) {
            int x = tabsX + i * (tabW + gap);
            // Tabs take TAB_BASE to TAB_BASE + 11. The empty label still creates a text widget at
            // offset + 3.
            l.button(TAB_BASE + i * 4, IntroSprites.TAB, IntroSprites.TAB_ACTIVE, tabW, 24,
                    "Select", "", BOLD, GOLD, x, 62);
        }
        l.sprite(CONTENT, IntroSprites.PRIZE_BAR, MARGIN, 88);
        l.sprite(CONTENT + 1, IntroSprites.LIVE, 40, 95);
        l.text(42, "LIVE", SMALL, WHITE, true, 61, 95);
        l.text(43, "", BOLD, GOLD_BRIGHT, true, 262, 92);
        l.text(44, "", SMALL, PARCHMENT, true, W / 2, 108);
        l.sprite(45, IntroSprites.ROW_TOP, MARGIN, 130);
        String[] heads = {"#", "PLAYER", "RANK", "KILLS", "K/D", "PRIZE"};
        // One x per header; columns() has six entries to match heads.
        int[] cols = columns();
        for (int c = 0; c < heads.length; c++) {
            l.text(80 + c, heads[c], SMALL, GOLD_BRIGHT, cols[c], 136);
        }
        for (int r = 0; r < LEAGUE_ROWS; r++) {
            // Rows are 26 px apart from y 156, the last at 260.
            int y = 156 + r * 26;
            l.sprite(90 + r, r % 2 == 0 ? IntroSprites.ROW : IntroSprites.ROW_ALT, MARGIN, y);
            // Trophies on the top three rows.
            if (r < 3) {
                l.sprite(100 + r, r == 0 ? IntroSprites.TROPHY_GOLD
                        : r == 1 ? IntroSprites.TROPHY_SILVER : IntroSprites.TROPHY_BRONZE, 34, y + 1);
            }
            l.text(110 + r, "", REGULAR, PARCHMENT, cols[0], y + 7);
            l.text(120 + r, "", REGULAR, WHITE, cols[1], y + 7);
            l.text(130 + r, "", SMALL, DIM, cols[2], y + 7);
            l.text(140 + r, "", REGULAR, PARCHMENT, cols[3], y + 7);
            l.text(150 + r, "", REGULAR, GREEN, cols[4], y + 7);
            l.text(160 + r, "", REGULAR, GOLD_BRIGHT, cols[5], y + 7);
        }
    }

    // -- 4. Tournament: podium, emblem rail, leaderboard --------------------

    private static void tournament(Layout l) {
        l.sprite(CONTENT, 720, PODIUM_X, PODIUM_Y);
        l.canvas(SCENE_OFFSET, 5400, PANEL_W, SCENE_H, SCENE_X, SCENE_Y);
        l.text(42, "", BOLD, GOLD_BRIGHT, true, W / 2, 134);
        l.text(43, "", SMALL, PARCHMENT, true, 174, 146);
        l.text(44, "", SMALL, PARCHMENT, true, 338, 154);
        for (int i = 0; i < PODIUM_TIERS; i++) {
            // 8 * 53 + 7 * 4 = 452, so the last button ends on the right margin at 482.
            int x = MARGIN + i * (RAIL_W + RAIL_GAP);
            // Rail buttons use offsets 60 to 91, four each. TIER_EMBLEM starts at 92, so more
            // tiers would need it moved.
            l.button(TAB_BASE + i * 4, 721, 722, RAIL_W, RAIL_H, "Select", null, SMALL, GOLD, x, RAIL_Y);
            l.eloBadge(TIER_EMBLEM + i, i, RAIL_W, 20, x, RAIL_Y + 1);
            // Caption in the button's label slot.
            l.text(TAB_BASE + i * 4 + 3, "", SMALL, PARCHMENT, true, x + RAIL_W / 2, 200);
        }
        l.sprite(45, 723, BOARD_X, BOARD_Y);
        l.canvas(BOARD_OFFSET, 5401, PANEL_W, BOARD_H, BOARD_X, BOARD_Y);
        for (int r = 0; r < PODIUM_ROWS; r++) {
            for (int c = 0; c < BOARD_COLUMNS; c++) {
                // Rows are 8 ids apart though only 6 are filled, so five rows end at 137. More
                // than six rows would reach BOARD_STATE at 150.
                l.data(BOARD_ROW + r * 8 + c);
            }
        }
        l.data(BOARD_STATE);
        l.data(BOARD_EMPTY);
        l.data(TROPHY_ITEM);
    }

    // -- 5. Appearance: model preview + customisation rows ------------------

    private static void appearance(Layout l) {
        l.sprite(CONTENT, IntroSprites.PORTRAIT, STAGE_X, STAGE_Y);
        l.modelPreview(CONTENT + 1, 128, 172, 620, 42, 80);
        l.text(DESIGN_HEAD_A, "", SMALL, GOLD, true, 264, 66);
        l.text(DESIGN_HEAD_B, "", SMALL, GOLD, true, 412, 66);
        for (int i = 0; i < DESIGN_PARTS; i++) {
            row(l, COL_A, ROWS_Y + i * ROW_PITCH, DESIGN_PART_FIELD + i, DESIGN_PART_LABEL + i,
                    DESIGN_PART_ARROW + i * 8, DESIGN_PART_CONTENT + i * 2);
        }
        for (int j = 0; j < DESIGN_COLOURS; j++) {
            row(l, COL_B, ROWS_Y + j * ROW_PITCH, DESIGN_COLOUR_FIELD + j, DESIGN_COLOUR_LABEL + j,
                    DESIGN_COLOUR_ARROW + j * 8, DESIGN_COLOUR_CONTENT + j * 2);
        }
        row(l, COL_A, 250, DESIGN_BUILD_FIELD, DESIGN_BUILD_VALUE, DESIGN_BUILD_ARROW, DESIGN_BUILD_CONTENT);
        // The build row's label gets its own content type after row has created it.
        l.contentType(DESIGN_BUILD_VALUE, DESIGN_BUILD_VALUE_CONTENT);
        int exoticY = 200;
        l.text(DESIGN_EXOTIC_HEAD, "", SMALL, GOLD_BRIGHT, true, 412, exoticY);
        row(l, COL_B, exoticY + 12, DESIGN_EXOTIC_FIELD, DESIGN_EXOTIC_LABEL, DESIGN_EXOTIC_ARROW,
                DESIGN_EXOTIC_CONTENT);
        // 212 + 24 = 236. The buttons below it run from 252 to 274, above the footnote at 276.
        int sexY = exoticY + 12 + ROW_PITCH;
        l.text(DESIGN_SEX_LABEL, "", SMALL, GOLD, true, 412, sexY);
        // Male at 342 and female at 416, each 66 wide, leave an 8 px gap and end at 482.
        l.button(DESIGN_MALE_BTN, IntroSprites.TOGGLE, IntroSprites.TOGGLE_HOVER, 66, 22, "Male", "MALE",
                BOLD, PARCHMENT, COL_B, sexY + 16);
        l.button(DESIGN_FEMALE_BTN, IntroSprites.TOGGLE, IntroSprites.TOGGLE_HOVER, 66, 22, "Female", "FEMALE",
                BOLD, PARCHMENT, 416, sexY + 16);
        l.contentType(DESIGN_MALE_BTN, DESIGN_MALE);
        l.contentType(DESIGN_FEMALE_BTN, DESIGN_FEMALE);
        l.text(DESIGN_FOOTNOTE, "", SMALL, DIM, true, 338, 276);
        // NEXT confirms the appearance on this slide.
        l.contentType(NEXT, DESIGN_CONFIRM);
    }

    /** A customisation row: field, centred label, previous/next arrows. */
    private static void row(Layout l, int x, int y, int field, int label, int arrow, int content) {
        l.sprite(field, IntroSprites.FIELD, x + 18, y);
        // Centred on the field, which starts 18 px in, past the left arrow.
        l.text(label, "", SMALL, PARCHMENT, true, x + 18 + 52, y + 5);
        l.button(arrow, IntroSprites.ARROW_L, IntroSprites.ARROW_L_HOVER, 16, ROW_H, "Previous", null,
                SMALL, PARCHMENT, x, y);
        // At x + 124, the 16 px arrow ends exactly at x + ROW_W.
        l.button(arrow + 4, IntroSprites.ARROW_R, IntroSprites.ARROW_R_HOVER, 16, ROW_H, "Next", null,
                SMALL, PARCHMENT, x + ROW_W - 16, y);
        // Previous takes the given content type and next takes content + 1.
        l.contentType(arrow, content);
        l.contentType(arrow + 4, content + 1);
    }

    /** X positions of the leaderboard columns. */
    private static int[] columns() {
        // A new array on each call, in the same order as the header labels.
        return new int[]{60, 88, 200, 288, 340, 396};
    }

    private IntroWidgets() {
    }
}
