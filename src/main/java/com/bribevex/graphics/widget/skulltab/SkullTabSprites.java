package com.bribevex.graphics.widget.skulltab;

/**
 * Sprite ids the skull-modes panel ships with.
 */
public final class SkullTabSprites {

    /** Back plate, the panel body. */
    public static final int BACK = 748;

    /** Its hover variant. */
    public static final int BACK_HOVER = 749;

    /**
     * Holds constants only; the private constructor blocks instances.
     */
    private SkullTabSprites() {
    }
}
