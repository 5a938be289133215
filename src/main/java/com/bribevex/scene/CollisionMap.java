package com.bribevex.scene;

/**
 * Which tiles of one plane of the 104-tile load window can't be walked onto:
 * tiles the terrain flags as blocked and tiles under a solid object
 * ({@link MapRegion} sets them).
 */
public final class CollisionMap {

    /**
     * Indexed [x][y]. MapRegion sets tiles directly, and setDefault clears them before a new load.
     */
    final boolean[][] blocked = new boolean[104][104];

    /** Opens every tile. */
    public void setDefault() {
        for (boolean[] column : blocked) {
            java.util.Arrays.fill(column, false);
        }
    }
}
