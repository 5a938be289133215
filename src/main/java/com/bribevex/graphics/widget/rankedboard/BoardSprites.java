package com.bribevex.graphics.widget.rankedboard;

/**
 * Cache sprite ids used by the ranked board.
 */
public final class BoardSprites {

    /** The row band for even rows of a ladder column. */
    public static final int ROW = 794;
    /** The alternate row band for odd rows, so neighbouring rows are told apart. */
    public static final int ROW_ALT = 795;
    /** The header band painted along the top of each ladder column. */
    public static final int ROW_HEAD = 796;
    /** The season ribbon across the top of the panel. */
    public static final int SEASON = 797;

    /**
     * Holds constants only. The private constructor keeps the class from being instantiated.
     */
    private BoardSprites() {}
}
