package com.bribevex.graphics.widget.intro;

/**
 * Sprite ids used by the intro deck, kept in one place so they stay disjoint.
 */
public final class IntroSprites {

    // -- content -------------------------------------------------------------
    public static final int BACKDROP = 644;         // full-canvas backdrop
    public static final int HEADER = 645;           // header bar behind the slide title

    // -- surfaces ------------------------------------------------------------
    public static final int PANEL = 646;            // bevelled frame plate
    public static final int PANEL_SUNKEN = 647;     // recessed field / data well
    public static final int CARD = 648;             // upright card
    /**
     * Each hover or active variant is passed to Layout.button on its own, so a pair does not have
     * to sit on adjacent ids.
     */
    public static final int CARD_HOVER = 649;       // the same card: hover / selected

    // -- buttons -------------------------------------------------------------
    public static final int BTN = 650;              // resting
    public static final int BTN_HOVER = 651;        // hovered
    public static final int BTN_WIDE = 652;         // primary action, resting
    public static final int BTN_WIDE_HOVER = 653;   // primary action, hovered

    // -- selectors -----------------------------------------------------------
    public static final int TAB = 654;
    public static final int TAB_ACTIVE = 655;
    public static final int DOT = 656;
    public static final int DOT_ACTIVE = 657;
    public static final int SLOT = 658;

    // -- rows & ornament -----------------------------------------------------
    public static final int ROW = 659;
    public static final int ROW_ALT = 660;
    public static final int ROW_TOP = 661;          // table header
    public static final int CREST = 662;            // decorative crest
    public static final int CRATE_GLOW = 663;       // glow behind the welcome bonus crate
    public static final int LIVE = 664;             // leaderboard "live" marker
    public static final int TROPHY_GOLD = 665;
    public static final int TROPHY_SILVER = 666;
    public static final int TROPHY_BRONZE = 667;
    public static final int DIVIDER = 668;          // section rule
    /**
     * Ids run without gaps from 644 to 669, and 670 to 672 are not used here. IntroWidgets also
     * passes sprite ids 720 to 723 and 831 directly, so a new constant must avoid those too.
     */
    public static final int PRIZE_BAR = 669;        // reward bar

    // -- model frame ---------------------------------------------------------
    public static final int PORTRAIT = 673;         // frame behind the appearance model preview

    // -- customisation rows --------------------------------------------------
    public static final int ARROW_L = 674;
    public static final int ARROW_L_HOVER = 675;
    public static final int ARROW_R = 676;
    public static final int ARROW_R_HOVER = 677;
    public static final int FIELD = 678;
    public static final int TOGGLE = 679;
    public static final int TOGGLE_HOVER = 680;

    // -- ranks ---------------------------------------------------------------
    public static final int RANK_CARD = 702;        // card behind each rank emblem

    /**
     * Holds constants only and is never instantiated.
     */
    private IntroSprites() {
    }
}
