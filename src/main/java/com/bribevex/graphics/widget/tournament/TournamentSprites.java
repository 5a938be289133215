package com.bribevex.graphics.widget.tournament;

/** <p>Sprite ids used by the tournament panel.</p> */
public final class TournamentSprites {

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private TournamentSprites() {}

    /** A bracket slot, drawn around both contestants. */
    public static final int NODE = 686;

    /** The badge that tops a bracket column, carrying the round it represents. */
    public static final int ROUND_HEAD = 687;

    /** A wide well behind the bracket and table views. */
    public static final int WELL_WIDE = 688;

    /** A wide card behind the caption line. */
    public static final int CARD_WIDE = 689;
}
