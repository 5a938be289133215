package com.bribevex.graphics.widget.skulltab;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.sprite.Sprite;

/**
 * The searching state: a marching comet of gold sparks round a skull.
 *
 * The ring has twelve positions; a head dot and a fading tail of six dots
 * advance along it on wall-clock time.
 */
public final class QueueSpinner {

    private static final int DOTS = 12;
    private static final int STEP_MS = 70;      // marches one dot per 70ms
    private static final int RING = 27;         // px from centre
    private static final int DOT = 3;
    private static final int TAIL = 6;          // dots lit, head included

    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int GOLD = 0xFF981F;

    private QueueSpinner() {
    }

    /**
     * Draw the marching ring and skull centred in the given box. The skull is
     * skipped if its sprite isn't loaded.
     */
    public static void draw(int x, int y, int width, int height) {
        int cx = x + width / 2;
        int cy = y + height / 2;

        // which dot leads the march, advancing on wall clock
        int head = (int) (System.currentTimeMillis() / STEP_MS) % DOTS;

        for (int i = 0; i < TAIL; i++) {
            // These are the dots behind the head, wrapped to 0..11. For example, head 2 and i 4
            // give -2, which wraps to 10.
            int index = ((head - i) % DOTS + DOTS) % DOTS;
            // The -PI/2 puts index 0 at the top. Screen y grows downward, so rising indices go
            // clockwise.
            double angle = index * (Math.PI * 2 / DOTS) - Math.PI / 2;  // start at the top
            int dx = cx + (int) Math.round(Math.cos(angle) * RING);
            int dy = cy + (int) Math.round(Math.sin(angle) * RING);

            // Down the tail, radii run 3,3,2,2,1,1 and alpha runs 255,222,189,155,122,89.
            int radius = DOT - (i * DOT / TAIL);    // shrink down the tail
            int alpha = 255 - (i * 200 / TAIL);
            Rasterizer2D.drawFilledCircle(dx, dy, radius < 1 ? 1 : radius, i == 0 ? GOLD_BRIGHT : GOLD, alpha);
        }

        // the skull itself
        Sprite skull = Client.spriteCache.lookup(690);
        if (skull != null) {
            skull.drawSprite(cx - skull.myWidth / 2, cy - skull.myHeight / 2);
        }
    }
}
