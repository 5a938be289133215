/*
 * Draws LoginPanel's card, field, button and plain fill into a 200x120 grey buffer, then checks
 * chosen pixels: the bezel, inner ring, corner bracket, gradient rows, a blended shadow, and
 * clipping at the buffer's right edge. A second test checks LoginArt.mix at both ends and in the
 * middle.
 */
package com.bribevex.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class LoginPanelTest {

    /**
     * Buffer width and height; pixel (x,y) is at index y * W + x.
     */
    private static final int W = 200, H = 120;

    @Test
    void drawsCardFieldAndButtonIntoTheBuffer() {
        int[] dst = new int[W * H];
        java.util.Arrays.fill(dst, 0x808080);
        LoginPanel.card(dst, W, H, 20, 20, 160, 80);
        assertEquals(LoginPanel.GOLD_DEEP, dst[20 * W + 20]);       // bezel
        assertEquals(0x0F0E0C, dst[21 * W + 21]);                   // inner ring
        assertEquals(LoginPanel.GOLD, dst[22 * W + 27]);            // corner bracket
        // With a card height of 80 the gradient divides by 79, and row 22 is its third row, so the
        // mix amount is 2 * 255 / 79 = 6 in integer division.
        assertEquals(LoginArt.mix(LoginPanel.OBSIDIAN_LIGHT, LoginPanel.OBSIDIAN, 2 * 255 / 79),
                dst[22 * W + 60]);                                   // body gradient, third row
        // Two rows above the card, the shadow must differ from both the grey fill and pure black,
        // which shows it was blended into what was there.
        int shadow = dst[18 * W + 100];                              // blended darker, not replaced
        assertNotEquals(0x808080, shadow);
        assertNotEquals(0x000000, shadow);

        LoginPanel.field(dst, W, H, 30, 40, 60, 14, true);
        assertEquals(LoginPanel.GOLD_DEEP, dst[40 * W + 30]);
        assertEquals(0x121110, dst[45 * W + 40]);

        LoginPanel.button(dst, W, H, 100, 40, 60, 14, true, false);
        assertEquals(0x0F0E0C, dst[40 * W + 130]);                  // dark rim
        // A button 14 tall divides by 13, and row 52 is 12 rows below its top at 40, so the amount
        // is 12 * 255 / 13 = 235.
        assertEquals(LoginArt.mix(LoginPanel.GOLD, LoginPanel.GOLD_DEEP, 12 * 255 / 13),
                dst[52 * W + 130]);                                  // gold gradient, last inner row

        // clipped at the buffer's edge: drawing off the right side writes nothing out of row
        LoginPanel.fill(dst, W, H, W - 5, 0, 20, 1, 0xABCDEF);
        // The fill starts at x 195 and asks for 20 columns, but only 195..199 are written: dst[W -
        // 1] changes, while dst[W], the first pixel of row 1, keeps its colour.
        assertEquals(0xABCDEF, dst[W - 1]);
        assertNotEquals(0xABCDEF, dst[W]);
    }

    @Test
    void mixRunsFromFirstColourToSecond() {
        assertEquals(0x102030, LoginArt.mix(0x102030, 0xF0E0D0, 0));
        assertEquals(0xF0E0D0, LoginArt.mix(0x102030, 0xF0E0D0, 255));
        // 0 must give the first colour exactly, 255 the second, and 127 between black and white
        // gives 0x7F in every channel.
        assertEquals(0x7F7F7F, LoginArt.mix(0x000000, 0xFFFFFF, 127));
    }
}
