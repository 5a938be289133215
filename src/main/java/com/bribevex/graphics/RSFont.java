package com.bribevex.graphics;

import com.bribevex.cache.FileArchive;

/**
 * The same fonts as {@link GameFont}, with the drawing calls the panels use:
 * text first, then position, colour and a shadow colour (-1 for none).
 */
public final class RSFont extends GameFont {

    public RSFont(boolean fancy, String name, FileArchive archive) {
        super(fancy, name, archive);
    }

    public void drawBasicString(String text, int x, int y, int rgb, int shadow) {
        // shadow is the colour of a one-pixel drop shadow: 0 is black, -1 is none.
        draw(text, x, y, rgb, shadow);
    }

    public void drawCenteredString(String text, int cx, int y, int rgb, int shadow) {
        // Integer half width: 15 wide starts 7 left of cx.
        draw(text, cx - getTextWidth(text) / 2, y, rgb, shadow);
    }

    public void drawRightAlignedString(String text, int rx, int y, int rgb, int shadow) {
        // Starts one text width left of rx, so the pen ends at rx: text 40 wide at rx 100 starts
        // at 60.
        draw(text, rx - getTextWidth(text), y, rgb, shadow);
    }
}
