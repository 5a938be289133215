/*
 * Checks how RSFont measures and draws text that carries colour markup, using the p12_full font
 * from CacheTest.title() on a 200×30 raster.
 */
package com.bribevex.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.CacheTest;
import com.bribevex.draw.Rasterizer2D;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class FontTest {

    /**
     * Counts the pixels that exactly equal rgb.
     */
    private static int count(int[] raster, int rgb) {
        int n = 0;
        for (int p : raster) if (p == rgb) n++;
        return n;
    }

    @Test
    void markupTakesNoWidthAndColoursWhatFollows() throws IOException {
        RSFont font = new RSFont(false, "p12_full", CacheTest.title());
        int plain = font.getTextWidth("PK League");
        assertTrue(plain > 30);
        // The @yel@ code and the col and trans tags add no width.
        assertEquals(plain, font.getTextWidth("PK @yel@League"));
        assertEquals(plain, font.getTextWidth("<col=ff8000><trans=120>PK League"));
        // Widths add up: the whole string is exactly as wide as its two parts measured separately.
        assertEquals(font.getTextWidth("PK ") + font.getTextWidth("League"), plain);

        int[] raster = new int[200 * 30];
        Rasterizer2D.initDrawingArea(30, 200, raster);
        font.drawBasicString("PK @yel@League", 2, 20, 0xFFFFFF, -1);
        int white = count(raster, 0xFFFFFF), yellow = count(raster, 0xFFFF00);
        assertTrue(white > 0 && yellow > white, "PK in white, League in yellow");
        for (int y = 0; y < 30; y++)
            for (int x = 2 + font.getTextWidth("PK "); x < 200; x++)
                assertFalse(raster[y * 200 + x] == 0xFFFFFF, "no white after the colour code");

        java.util.Arrays.fill(raster, 0);
        // drawCenteredString takes the centre x, and the last argument is the shadow colour;
        // 0x000001 keeps the shadow apart from the zeroed background.
        font.drawCenteredString("PK League", 100, 20, 0xFFFFFF, 0x000001);
        assertEquals(white + yellow, count(raster, 0xFFFFFF), "the same glyphs, all white, over their shadow");
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 200; x++)
                if (raster[y * 200 + x] == 0xFFFFFF)
                    assertTrue(Math.abs(x - 100) <= plain / 2 + 1, "centred on x 100");
        assertTrue(count(raster, 0x000001) > 0, "a shadow colour draws a shadow");
    }
}
