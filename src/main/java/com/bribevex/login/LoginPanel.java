package com.bribevex.login;

/**
 * The shared panel look for the native login screens: a small immediate-mode
 * toolkit over a raw 32-bit pixel buffer (fills, blends, gradients, outlines,
 * cards, buttons and input fields), so every screen draws the same way.
 *
 * All coordinates are in the buffer's own pixels; writes are clipped to the
 * buffer bounds.
 */
public final class LoginPanel {

    /* palette */
    public static final int OBSIDIAN        = 0x1B1A17;
    /**
     * Palette values are 0xRRGGBB with a zero top byte, and fill writes them into the buffer as
     * they are.
     */
    public static final int OBSIDIAN_LIGHT  = 0x272520;
    public static final int GOLD            = 0xF5D97A;
    public static final int GOLD_DEEP       = 0xC98F14;
    public static final int BRONZE_SHADOW   = 0x7D6320;
    public static final int BONE            = 0xE8E2D4;
    public static final int VERDIGRIS       = 0x2F6F5E;

    private LoginPanel() {}

    /* cached skull art (hi-res, or low-res upscaled) */
    private static LoginArt.Raster skull;
    /**
     * The flag also records a failed load, so missing resources are looked up once, not on every
     * call.
     */
    private static boolean skullLoaded;
    private static boolean skullHiRes;

    /**
     * Returns the skull art. Prefers the high-res resource as is; only when
     * it is missing is the low-res one nearest-neighbour upscaled by
     * {@code scale}. Returns null if neither resource loads.
     */
    public static LoginArt.Raster skull(int scale) {
        if (!skullLoaded) {
            skullLoaded = true;
            skull = LoginArt.fromResource("/com/bribevex/login/skull_gold_hi.png");
            if (skull != null) {
                skullHiRes = true;
            } else {
                skull = LoginArt.fromResource("/com/bribevex/login/skull_gold.png");
            }
        }
        if (skull == null) return null;
        // scale applies only to the low-res art; the hi-res raster comes back unscaled whatever
        // scale is.
        return skullHiRes ? skull : LoginArt.scaleNearest(skull, scale);
    }

    /* === immediate-mode toolkit === */

    public static void fill(int[] dst, int dw, int dh, int x, int y, int w, int h, int rgb) {
        // Clip to the buffer; a zero or negative width or height gives an empty range and writes
        // nothing. The buffer is row-major with stride dw and must hold dw*dh pixels.
        int x0 = Math.max(0, x), y0 = Math.max(0, y);
        int x1 = Math.min(dw, x + w), y1 = Math.min(dh, y + h);
        for (int yy = y0; yy < y1; yy++) {
            int row = yy * dw;
            for (int xx = x0; xx < x1; xx++) dst[row + xx] = rgb;
        }
    }

    /** semi-transparent fill, alpha 0..255 */
    public static void blend(int[] dst, int dw, int dh, int x, int y, int w, int h, int rgb, int a) {
        int x0 = Math.max(0, x), y0 = Math.max(0, y);
        int x1 = Math.min(dw, x + w), y1 = Math.min(dh, y + h);
        for (int yy = y0; yy < y1; yy++) {
            int row = yy * dw;
            for (int xx = x0; xx < x1; xx++) dst[row + xx] = LoginArt.mix(dst[row + xx], rgb, a);
        }
    }

    public static void gradient(int[] dst, int dw, int dh, int x, int y, int w, int h,
                                int topRgb, int bottomRgb) {
        for (int yy = Math.max(0, y); yy < Math.min(dh, y + h); yy++) {
            // t runs from 0 on row y to 255 on row y+h-1. It is measured from y, not from the
            // clipped start, so a partly off-screen gradient keeps its colours. For h=11, row y+5
            // gets t=127. Math.max(1, h-1) keeps h=1 from dividing by zero.
            int t = ((yy - y) * 255) / Math.max(1, h - 1);
            int rgb = LoginArt.mix(topRgb, bottomRgb, t);
            int row = yy * dw;
            for (int xx = Math.max(0, x); xx < Math.min(dw, x + w); xx++) dst[row + xx] = rgb;
        }
    }

    /**
     * Four 1-pixel edges inside the rectangle, so the outline takes the outer ring of the w by h
     * area.
     */
    public static void outline(int[] dst, int dw, int dh, int x, int y, int w, int h, int rgb) {
        fill(dst, dw, dh, x, y, w, 1, rgb);
        fill(dst, dw, dh, x, y + h - 1, w, 1, rgb);
        fill(dst, dw, dh, x, y, 1, h, rgb);
        fill(dst, dw, dh, x + w - 1, y, 1, h, rgb);
    }

    /**
     * Card: drop shadow, dark body under a vertical gradient, a gold outline
     * with a near-black inner ring, and 6px L-brackets in the corners.
     */
    public static void card(int[] dst, int dw, int dh, int x, int y, int w, int h) {
        /* two-step drop shadow */
        blend(dst, dw, dh, x - 4, y - 3, w + 8, h + 8, 0x000000, 110);
        // Both shadow layers reach further below than above; this one covers x-2..x+w+1 and
        // y-1..y+h+2. Where they overlap the blends stack, darkening towards the card.
        blend(dst, dw, dh, x - 2, y - 1, w + 4, h + 4, 0x000000, 150);
        gradient(dst, dw, dh, x, y, w, h, OBSIDIAN_LIGHT, OBSIDIAN);
        /* bezel: gold ring around a dark inner ring */
        outline(dst, dw, dh, x, y, w, h, GOLD_DEEP);
        // The inner ring sits one pixel in, so the gradient body stays visible only from x+2, y+2
        // inward.
        outline(dst, dw, dh, x + 1, y + 1, w - 2, h - 2, 0x0F0E0C);
        /* L-brackets */
        int len = 6;
        // Each arm starts two pixels in, just inside both rings, and runs 6 pixels along its edge;
        // x+w-3 mirrors x+2.
        for (int i = 0; i < len; i++) {
            fill(dst, dw, dh, x + 2 + i, y + 2, 1, 1, GOLD);
            fill(dst, dw, dh, x + 2, y + 2 + i, 1, 1, GOLD);
            fill(dst, dw, dh, x + w - 3 - i, y + 2, 1, 1, GOLD);
            fill(dst, dw, dh, x + w - 3, y + 2 + i, 1, 1, GOLD);
            fill(dst, dw, dh, x + 2 + i, y + h - 3, 1, 1, GOLD);
            fill(dst, dw, dh, x + 2, y + h - 3 - i, 1, 1, GOLD);
            fill(dst, dw, dh, x + w - 3 - i, y + h - 3, 1, 1, GOLD);
            fill(dst, dw, dh, x + w - 3, y + h - 3 - i, 1, 1, GOLD);
        }
    }

    /** hairline gold rule with a small square centre */
    public static void rule(int[] dst, int dw, int dh, int x, int y, int w) {
        blend(dst, dw, dh, x, y, w, 1, GOLD_DEEP, 120);
        // The 3x3 centre square spans one row above and one below the hairline, centred on x+w/2.
        fill(dst, dw, dh, x + w / 2 - 1, y - 1, 3, 3, GOLD);
    }

    /** primary = gold gradient, ghost = dark body with bronze outline (hover lifts to gold) */
    public static void button(int[] dst, int dw, int dh, int x, int y, int w, int h,
                              boolean primary, boolean hovered) {
        if (primary) {
            gradient(dst, dw, dh, x, y, w, h, hovered ? 0xFFE9A0 : GOLD, hovered ? GOLD : GOLD_DEEP);
            outline(dst, dw, dh, x, y, w, h, 0x0F0E0C);
            // The highlight sits on the first row inside the outline.
            blend(dst, dw, dh, x + 1, y + 1, w - 2, 1, 0xFFFFFF, 90);
        } else {
            gradient(dst, dw, dh, x, y, w, h, hovered ? 0x35322A : OBSIDIAN_LIGHT, OBSIDIAN);
            outline(dst, dw, dh, x, y, w, h, hovered ? GOLD : BRONZE_SHADOW);
        }
    }

    /** input field: dark well, grey rim, gold rim when focused */
    public static void field(int[] dst, int dw, int dh, int x, int y, int w, int h, boolean focused) {
        fill(dst, dw, dh, x, y, w, h, 0x121110);
        outline(dst, dw, dh, x, y, w, h, focused ? GOLD_DEEP : 0x3A3730);
    }
}
