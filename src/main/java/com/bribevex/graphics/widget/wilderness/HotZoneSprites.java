package com.bribevex.graphics.widget.wilderness;

/** Sprite ids used by the hot-zone and skilling hotspot panels. */
public final class HotZoneSprites {
    /** Map layers, one per zoom step. */
    public static final int MAP = 766;
    public static final int MAP_Z1 = 805;
    public static final int MAP_Z2 = 806;

    /** Viewport side at each zoom step: 1x / 2x / 4x magnification. */
    public static final int[] ZOOM_PX = {244, 488, 976};

    /** The border framing the map. */
    public static final int FRAME = 807;

    /** The +/- zoom buttons and their hover sprites. */
    public static final int ZOOM_IN = 808;
    public static final int ZOOM_IN_HOVER = 809;
    public static final int ZOOM_OUT = 810;
    public static final int ZOOM_OUT_HOVER = 811;
    public static final int ZOOM_BTN_PX = 18;

    /** Map pins per state (idle, soon, live) and their hover sprites. */
    public static final int PIN_IDLE = 767;
    public static final int PIN_SOON = 768;
    public static final int PIN_LIVE = 769;
    public static final int PIN_IDLE_HOVER = 776;
    public static final int PIN_SOON_HOVER = 777;
    public static final int PIN_LIVE_HOVER = 778;

    /** The details panel background. */
    public static final int DETAIL = 773;

    /** Legend strip below the map. */
    public static final int LEGEND = 774;

    /** Crest beside the title. */
    public static final int CREST = 775;

    /** List rows: plain, alternate banding, and the selected band. */
    public static final int ROW = 770;
    public static final int ROW_ALT = 771;
    public static final int ROW_SEL = 772;

    /** Boost sprites. */
    public static final int BOOST_DRAGON = 802;
    public static final int BOOST_CRATE = 803;
    public static final int BOOST_ARROW = 804;
    /** Native pixel sizes of the boost sprites. */
    public static final int BOOST_DRAGON_PX = 24;
    public static final int BOOST_CRATE_PX = 20;
    public static final int BOOST_ARROW_W = 11;
    public static final int BOOST_ARROW_H = 14;

    /**
     * Any zoom other than 1 or 2, including out-of-range values, falls back to the base layer.
     */
    public static int map(int zoom) {
        return zoom == 2 ? MAP_Z2 : zoom == 1 ? MAP_Z1 : MAP;
    }

    /** Map icon for each skill track, in display order. */
    public static int skillIcon(int track) {
        // Indexed by track 0..11; any other value throws ArrayIndexOutOfBoundsException. Display
        // order is not declaration order: cooking and thieving come before agility. This order
        // must match skillRowIcon.
        return new int[] {
            SKILL_MINING, SKILL_FISHING, SKILL_HUNTER, SKILL_HERBLORE, SKILL_WOODCUTTING_FIREMAKING, SKILL_RUNECRAFTING,
            SKILL_FARMING, SKILL_SMITHING, SKILL_CRAFTING_FLETCHING, SKILL_COOKING, SKILL_THIEVING, SKILL_AGILITY
        }[track];
    }

    /**
     * Any state other than 1 or 2 shows the idle pin; pinHover uses the same mapping.
     */
    public static int pin(int state) {
        return state == 2 ? PIN_LIVE : state == 1 ? PIN_SOON : PIN_IDLE;
    }

    public static int pinHover(int state) {
        return state == 2 ? PIN_LIVE_HOVER : state == 1 ? PIN_SOON_HOVER : PIN_IDLE_HOVER;
    }

    public static final int RETICLE = 779;

    // Skill hotspot list rows: rest, hover and selected bands, 214x19.
    public static final int SKILL_ROW = 840;
    public static final int SKILL_ROW_HOVER = 841;
    public static final int SKILL_ROW_SEL = 842;
    public static final int SKILL_ROW_W = 214;
    public static final int SKILL_ROW_H = 19;

    /** First of the row glyphs for the first eight skill tracks (843..850). */
    public static final int SKILL_ROW_ICON = 843;

    // The 12 skill hotspot tracks, in display order: map icon and, where separate, row glyph.
    public static final int SKILL_TRACKS = 12;
    public static final int SKILL_MINING = 812;
    public static final int SKILL_FISHING = 813;
    public static final int SKILL_HUNTER = 814;
    public static final int SKILL_HERBLORE = 815;
    public static final int SKILL_WOODCUTTING_FIREMAKING = 816;
    public static final int SKILL_RUNECRAFTING = 824;
    public static final int SKILL_FARMING = 825;
    public static final int SKILL_SMITHING = 839;
    public static final int SKILL_CRAFTING_FLETCHING = 861;
    public static final int SKILL_CRAFTING_FLETCHING_ROW = 862;
    public static final int SKILL_AGILITY = 882;
    public static final int SKILL_AGILITY_ROW = 883;
    public static final int SKILL_COOKING = 869;
    public static final int SKILL_COOKING_ROW = 870;
    public static final int SKILL_THIEVING = 879;
    public static final int SKILL_THIEVING_ROW = 880;

    /**
     * Same track order as skillIcon; track 4's glyph, for example, is SKILL_ROW_ICON + 4 = 847.
     */
    public static int skillRowIcon(int track) {
        return new int[] {
            SKILL_ROW_ICON,      SKILL_ROW_ICON + 1, SKILL_ROW_ICON + 2, SKILL_ROW_ICON + 3,
            SKILL_ROW_ICON + 4,  SKILL_ROW_ICON + 5, SKILL_ROW_ICON + 6, SKILL_ROW_ICON + 7,
            SKILL_CRAFTING_FLETCHING_ROW, SKILL_COOKING_ROW, SKILL_THIEVING_ROW, SKILL_AGILITY_ROW
        }[track];
    }

    private HotZoneSprites() {}
}
