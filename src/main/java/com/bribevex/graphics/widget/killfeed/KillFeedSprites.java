package com.bribevex.graphics.widget.killfeed;

/**
 * Sprite cache ids for the kill feed. KillFeed draws BAND after PANEL, so the band must stay drawn
 * second.
 */
public final class KillFeedSprites {

    public static final int PANEL = 726;                                   //  the frame
    public static final int BAND = 727;                                    //  the KILL band, drawn over it
    public static final int WELL = 728;                                    //  tile behind the weapon icon
    public static final int BLADES = 729;                                  //  crossed blades, beside the killer
    public static final int SKULL = 730;                                   //  skull, beside the victim

    private KillFeedSprites() {
    }
}
