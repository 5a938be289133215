/*
 * Draws a camera glyph with Rasterizer2D inside the given box: a small hump above a body
 * rectangle, both filled dark and outlined gold, then a layered lens in the body's centre and a
 * shutter square near its top right. Every size scales from width and height, with minimum floors
 * so small boxes still show each part.
 */
package com.bribevex.graphics.widget.skulltab;

import com.bribevex.draw.Rasterizer2D;

/**
 * A drawn camera glyph.
 */
public final class CameraIcon {

    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int BODY = 0x2B241A;
    private static final int LENS = 0x0F0C08;

    private CameraIcon() {
    }

    /** A camera filling the given box. */
    public static void draw(int x, int y, int width, int height) {
        // A quarter of the height, at least 2px; a height of 20 gives a hump of 5 and a body 15
        // tall.
        int hump = Math.max(2, height / 4);   // the top bump
        int bodyY = y + hump;
        int bodyH = height - hump;

        // top hump
        int humpW = Math.max(4, width / 3);
        int humpX = x + width / 6;
        Rasterizer2D.drawBox(humpX, y, humpW, hump + 1, BODY);
        Rasterizer2D.drawBoxOutline(humpX, y, humpW, hump + 1, GOLD);

        // body
        Rasterizer2D.drawBox(x, bodyY, width, bodyH, BODY);
        Rasterizer2D.drawBoxOutline(x, bodyY, width, bodyH, GOLD);

        // lens
        int cx = x + width / 2;
        int cy = bodyY + bodyH / 2;
        int radius = Math.max(2, Math.min(width, bodyH) / 3);
        // An opaque dark disc, then a faint bright wash at alpha 90, then an opaque gold core of
        // half the radius.
        Rasterizer2D.drawFilledCircle(cx, cy, radius, LENS, 255);
        Rasterizer2D.drawFilledCircle(cx, cy, radius, GOLD_BRIGHT, 90);
        Rasterizer2D.drawFilledCircle(cx, cy, Math.max(1, radius / 2), GOLD, 255);

        // shutter nub
        int dot = Math.max(1, width / 8);
        Rasterizer2D.drawBox(x + width - dot - 2, bodyY + 2, dot, dot, GOLD_BRIGHT);
    }
}
