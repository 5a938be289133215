package com.bribevex.graphics.widget.sailing;

/**
 * @brief Sprite ids the sailing windows draw from.
 */
public final class SailingSprites {

    private SailingSprites() {
    }

    /** Sailing chart. */
    public static final int MAP = 871;
    /** Map pin and its hover twin. */
    public static final int PIN = 872;
    public static final int PIN_HOVER = 873;
    /** Crest badge. */
    public static final int CREST = 874;
    /** Four portraits, indexed by slot. */
    public static final int PORTRAIT_BASE = 875;
    public static final int PORTRAITS = 4;

    /**
     * The index is not range-checked. Indexes 0 to PORTRAITS - 1 give 875 to 878.
     */
    public static int portrait(int index) {
        return PORTRAIT_BASE + index;
    }
}
