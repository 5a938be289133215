package com.bribevex.graphics;

import com.bribevex.cache.FileArchive;
import com.bribevex.draw.Rasterizer2D;

import java.util.List;

/**
 * A bitmap font from the title archive, drawn onto the {@link Rasterizer2D}
 * area. {@code y} is always the baseline.
 *
 * <p>The font file {@code <name>.dat}: one byte, the line height; then for
 * each of the 256 characters its advance, glyph width and height (bytes), the
 * glyph's left and top offsets from the pen position on the baseline (signed
 * bytes), and width x height bytes of mask, non-zero where the glyph is inked.
 *
 * <p>Text may carry markup: {@code @yel@ @gre@ @red@ @whi@ @cya@} set the
 * colour, {@code @str@} strikes the rest through, {@code <col=rrggbb>} sets any
 * colour and {@code <trans=N>} the opacity (0-255).
 */
public class GameFont {

    /**
     * Index-aligned with CODE_COLOURS: a code's position in this list picks its colour there.
     */
    private static final List<String> CODES = List.of("yel", "gre", "red", "whi", "cya");
    private static final int[] CODE_COLOURS = { 0xFFFF00, 0x00FF00, 0xFF0000, 0xFFFFFF, 0x00FFFF };

    /** Line height in pixels. */
    public int verticalSpace;

    private final int[] advance = new int[256];
    private final int[] glyphWidth = new int[256];
    private final int[] glyphHeight = new int[256];
    private final int[] left = new int[256];
    private final int[] top = new int[256];
    private final byte[][] masks = new byte[256][];

    /** {@code fancy} is true for the decorative font ({@code q8_full}); its file carries its look. */
    public GameFont(boolean fancy, String name, FileArchive archive) {
        byte[] data = archive.readFile(name + ".dat");
        if (data == null) {
            throw new IllegalArgumentException("no font " + name + " in the archive");
        }
        int at = 0;
        // Sizes are unsigned bytes, 0-255. The offsets below stay signed, so a glyph can sit left
        // of the pen or above the baseline.
        verticalSpace = data[at++] & 0xff;
        for (int c = 0; c < 256; c++) {
            advance[c] = data[at++] & 0xff;
            glyphWidth[c] = data[at++] & 0xff;
            glyphHeight[c] = data[at++] & 0xff;
            left[c] = data[at++];
            top[c] = data[at++];
            // A glyph with width or height 0 gets an empty mask. A file shorter than the full
            // table throws ArrayIndexOutOfBoundsException here or in the reads above.
            masks[c] = new byte[glyphWidth[c] * glyphHeight[c]];
            System.arraycopy(data, at, masks[c], 0, masks[c].length);
            at += masks[c].length;
        }
    }

    /** Left-aligned at x. */
    public void render(int rgb, String text, int y, int x) {
        draw(text, x, y, rgb, -1);
    }

    /** Centred on cx. */
    public void drawText(int rgb, String text, int y, int cx) {
        draw(text, cx - getTextWidth(text) / 2, y, rgb, -1);
    }

    /** Centred on cx, with a black drop shadow when {@code shadow}. */
    public void drawCenteredText(int rgb, int cx, String text, int y, boolean shadow) {
        draw(text, cx - getTextWidth(text) / 2, y, rgb, shadow ? 0 : -1);
    }

    /** Left-aligned at x, with a black drop shadow when {@code shadow}. */
    public void drawTextWithPotentialShadow(boolean shadow, int x, int rgb, String text, int y) {
        draw(text, x, y, rgb, shadow ? 0 : -1);
    }

    /** Width of the text as drawn, markup left out. */
    public int getTextWidth(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int skip = markup(text, i);
            if (skip > 0) {
                // Minus one because the loop's own increment steps past the tag's last character:
                // "@red@" gives skip 5, so i moves 4, then 1.
                i += skip - 1;
            } else {
                // Only the low byte picks the glyph, so a char above 255 draws the glyph of its
                // low byte.
                width += advance[text.charAt(i) & 0xff];
            }
        }
        return width;
    }

    /**
     * Draws text with its top-left pen at (x, baseline y); the shadow, when
     * not -1, is drawn first one pixel down and right in that colour.
     */
    protected void draw(String text, int x, int y, int rgb, int shadow) {
        if (text == null) {
            return;
        }
        if (shadow != -1) {
            // The shadow pass goes first so the text covers it. It passes true so colour tags
            // don't recolour the shadow, while <trans> and @str@ still apply to it.
            draw(text, x + 1, y + 1, shadow, true);
        }
        draw(text, x, y, rgb, false);
    }

    private void draw(String text, int x, int y, int rgb, boolean shadow) {
        // Opacity and strike-through restart on each pass, so both passes read the markup from the
        // start.
        int alpha = 255;
        boolean strike = false;
        for (int i = 0; i < text.length(); i++) {
            int skip = markup(text, i);
            if (skip > 0) {
                String tag = text.substring(i, i + skip);
                if (tag.startsWith("<trans=")) {
                    // Drops "<trans=" and ">": "<trans=128>" gives 128. The value is not clamped,
                    // and a non-number throws NumberFormatException.
                    alpha = Integer.parseInt(tag.substring(7, skip - 1));
                } else if (tag.equals("@str@")) {
                    strike = true;
                } else if (!shadow) {
                    // "<col=ff0000>" parses "ff0000" as hex.
                    rgb = tag.startsWith("<col=") ? Integer.parseInt(tag.substring(5, skip - 1), 16)
                        : CODE_COLOURS[CODES.indexOf(tag.substring(1, 4))];
                }
                i += skip - 1;
                continue;
            }
            int c = text.charAt(i) & 0xff;
            glyph(c, x, y, rgb, alpha);
            if (strike) {
                // The line sits a third of the line height above the baseline (12 gives 4). It
                // spans the whole advance, so adjacent characters join up.
                Rasterizer2D.drawHorizontalLine(x, y - verticalSpace / 3, advance[c], rgb, alpha);
            }
            // The pen moves by the advance even for a glyph with no ink.
            x += advance[c];
        }
    }

    private void glyph(int c, int x, int y, int rgb, int alpha) {
        int w = glyphWidth[c];
        for (int row = 0; row < glyphHeight[c]; row++) {
            for (int col = 0; col < w; col++) {
                if (masks[c][row * w + col] != 0) {
                    // One single-pixel call per inked mask byte, placed at the glyph's offset from
                    // the pen.
                    Rasterizer2D.drawTransparentHorizontalLine(x + left[c] + col, y + top[c] + row, 1, rgb, alpha);
                }
            }
        }
    }

    /** Length of the markup tag starting at {@code i}, or 0 when none starts there. */
    private static int markup(String text, int i) {
        char c = text.charAt(i);
        // i + 4 < length keeps charAt(i + 4) in range. An unknown code such as "@abc@" returns 0
        // and is drawn as text.
        if (c == '@' && i + 4 < text.length() && text.charAt(i + 4) == '@') {
            String code = text.substring(i + 1, i + 4);
            return code.equals("str") || CODES.contains(code) ? 5 : 0;
        }
        if (c == '<' && (text.startsWith("<col=", i) || text.startsWith("<trans=", i))) {
            int end = text.indexOf('>', i);
            // Without a closing '>' the text is drawn as it is. Otherwise the tag runs to the
            // first '>' after i.
            return end < 0 ? 0 : end - i + 1;
        }
        return 0;
    }
}
