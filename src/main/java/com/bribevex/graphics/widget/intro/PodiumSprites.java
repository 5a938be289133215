/*
 * Constant sprite-cache ids for the results podium; PodiumScene looks up the two burst ids to draw
 * the flash behind the trophy.
 */
package com.bribevex.graphics.widget.intro;

/**
 * Sprite ids used by the results podium.
 */
public final class PodiumSprites {
     public static final int PODIUM = 720;
     public static final int TIER = 721;
     public static final int TIER_ACTIVE = 722;
     public static final int BOARD_WELL = 723;

     /**
      * If the sprite cache has no sprite for a burst id, that ring is skipped and the trophy still
      * draws.
      */
     public static final int BURST_INNER = 724;
     public static final int BURST_OUTER = 725;

     private PodiumSprites() {
     }
}
