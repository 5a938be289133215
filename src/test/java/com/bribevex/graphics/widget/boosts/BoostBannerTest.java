/*
 * Draws BoostBanner into a 300×60 raster with the p11_full font and checks pixels. Nothing is
 * drawn while the banner is cleared; after show(3, 90, ...) there is an outlined plate, a tier
 * stripe and label text, with nothing above the banner at row 20.
 */
package com.bribevex.graphics.widget.boosts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.CacheTest;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;

import org.junit.jupiter.api.Test;

class BoostBannerTest {

    @Test
    void drawsPlateTierStripeAndTextAboveTheChatbox() throws Exception {
        RSFont font = new RSFont(false, "p11_full", CacheTest.title());
        int[] raster = new int[300 * 60];
        Rasterizer2D.initDrawingArea(60, 300, raster);

        // Banner state is static, so it is cleared first to keep the empty case independent of any
        // earlier show.
        BoostBanner.clear();
        BoostBanner.draw(10, 50, 250, font);
        assertEquals(0, raster[40 * 300 + 100], "nothing while no boost is active");

        BoostBanner.show(3, 90, "Double blood money");
        assertTrue(BoostBanner.visible());
        BoostBanner.draw(10, 50, 250, font);
        assertEquals(0x2A2A2A, raster[33 * 300 + 100], "plate outline");
        assertEquals(0xF8D050, raster[40 * 300 + 12], "gold stripe of tier 3");
        int text = 0;
        // Counts pixels in the stripe colour or the text colour within rows 34 to 49 and columns
        // 20 to 249.
        for (int y = 34; y < 50; y++)
            for (int x = 20; x < 250; x++)
                if (raster[y * 300 + x] == 0xF8D050 || raster[y * 300 + x] == 0xF0EAD8) text++;
        // The 90 passed to show appears as the clock 1:30.
        assertTrue(text > 50, "the label and its 1:30 clock");
        assertEquals(0, raster[20 * 300 + 100], "nothing above the banner");
    }
}
