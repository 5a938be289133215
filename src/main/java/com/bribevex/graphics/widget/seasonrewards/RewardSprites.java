package com.bribevex.graphics.widget.seasonrewards;

/**
 * Sprite ids the season rewards panel ships with.
 */
public final class RewardSprites {

    /** Band for milestone rows. */
    public static final int ROW = 798;

    /** Alternate band so long lists stay readable. */
    public static final int ROW_ALT = 799;

    /** Accent for the viewer's own row. */
    public static final int ROW_OWN = 800;

    /** Framed plaque behind the viewer's own tier block. */
    public static final int PLAQUE = 801;

    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    private RewardSprites() {
    }
}
