package com.bribevex.draw;

import com.bribevex.cache.FileArchive;

import java.util.Arrays;

/**
 * STAND-IN for the game's 3D renderer: the 3D drawing state over
 * {@link Rasterizer2D}'s area, drawing plainly. Triangles are filled flat in
 * one colour each, inside {@link Rasterizer2D}'s clip rectangle, a model's
 * nearer faces hiding its farther ones; there are no textures and no smooth
 * shading. The viewport is the 2D raster: row
 * {@code y} starts at {@code scanOffsets[y]} in {@link Rasterizer2D#pixels},
 * and {@code originViewX/Y} is the point the camera looks through. A point
 * at depth {@code z} in front of the camera is drawn {@code x * 512 / z}
 * pixels right of the origin and {@code y * 512 / z} below it.
 */
public final class Rasterizer3D {

    /** Kept for the boot sequence; the flat renderer draws the same either way. */
    public static boolean lowMem;
    /** Whether faces may be textured; portraits turn it off while they draw. The flat renderer has no textures and draws the same either way. */
    public static boolean textured;
    /** The viewport's centre. */
    public static int originViewX, originViewY;
    /** The raster offset of each row of the viewport. */
    public static int[] scanOffsets;
    /** Sine and cosine of 2048ths of a turn, times 65536. */
    public static int[] SINE = new int[2048], COSINE = new int[2048];
    /** RGB of each HSL16 colour, built by {@link #setBrightness}. */
    public static int[] hslToRgb = new int[65536];
    /** The depth drawn at each pixel of the raster since {@link #clearDepth}. */
    private static int[] depth = new int[0];

    static {
        for (int i = 0; i < 2048; i++) {
            // i 2048ths of a turn is i * pi / 1024 radians. Example: SINE[512], a quarter turn, is
            // 65536.
            SINE[i] = (int) (65536 * Math.sin(i * Math.PI / 1024));
            COSINE[i] = (int) (65536 * Math.cos(i * Math.PI / 1024));
        }
    }

    /** Fits the viewport to the 2D raster, its origin at the centre of the clip rectangle. */
    public static void useViewport() {
        // Rows span the whole raster width, so viewport row y is raster row y; only the origin
        // follows the clip.
        scanOffsets = rows(Rasterizer2D.width, Rasterizer2D.height);
        // For a 32x32 raster with the full clip this puts the origin at (16, 16).
        originViewX = (Rasterizer2D.leftX + Rasterizer2D.rightX) / 2;
        originViewY = (Rasterizer2D.topY + Rasterizer2D.bottomY) / 2;
    }

    /** A viewport of the given size, its origin at the centre. */
    public static void reposition(int width, int height) {
        scanOffsets = rows(width, height);
        originViewX = width / 2;
        originViewY = height / 2;
    }

    private static int[] rows(int width, int height) {
        int[] offsets = new int[height];
        for (int y = 0; y < height; y++) {
            // Example: width 32 puts row 2 at offset 64.
            offsets[y] = y * width;
        }
        return offsets;
    }

    /** The flat renderer draws no textures, so it loads none. */
    public static void loadTextures(FileArchive archive) {
    }

    /**
     * Builds {@link #hslToRgb}. HSL16: hue {@code >> 10 & 63}, saturation
     * {@code >> 7 & 7}, lightness {@code & 127}; each RGB channel is raised
     * to the power {@code brightness} (below 1 brightens).
     */
    public static void setBrightness(double brightness) {
        for (int hsl = 0; hsl < 65536; hsl++) {
            // Half a step is added to hue and saturation so each index maps to the middle of its
            // band. Lightness gets none, so lightness 0 is black.
            double h = (hsl >> 10 & 63) / 64D + 1 / 128D;
            double s = (hsl >> 7 & 7) / 8D + 1 / 16D;
            double l = (hsl & 127) / 128D;
            // q and p are the top and bottom of the channel range in the usual HSL to RGB
            // conversion.
            double q = l < 0.5 ? l * (1 + s) : l + s - l * s;
            double p = 2 * l - q;
            int r = channel(hue(p, q, h + 1 / 3D), brightness);
            int g = channel(hue(p, q, h), brightness);
            int b = channel(hue(p, q, h - 1 / 3D), brightness);
            hslToRgb[hsl] = r << 16 | g << 8 | b;
        }
    }

    private static double hue(double p, double q, double t) {
        // Wraps t into 0-1, since h plus or minus 1/3 can leave that range.
        t -= Math.floor(t);
        if (t < 1 / 6D) {
            return p + (q - p) * 6 * t;
        }
        if (t < 1 / 2D) {
            return q;
        }
        return t < 2 / 3D ? p + (q - p) * (2 / 3D - t) * 6 : p;
    }

    private static int channel(double value, double brightness) {
        // Scales by 256 and caps at 255, so a channel of 1.0 gives 255 and never spills into the
        // next byte.
        return Math.min(255, (int) (Math.pow(value, brightness) * 256));
    }

    /** The flat renderer keeps no texture buffers. */
    public static void initiateRequestBuffers() {
    }

    /** The flat renderer caches no textures. */
    public static void clearTextureCache() {
    }

    /** Forgets what was drawn before, so the next triangles hide only one another: call once per model. */
    public static void clearDepth() {
        // Grows only. A smaller raster reuses the larger buffer, indexed by the same offsets as
        // the pixels.
        if (depth.length < Rasterizer2D.pixels.length) {
            depth = new int[Rasterizer2D.pixels.length];
        }
        // MAX_VALUE means nothing drawn yet, so any depth passes the first test.
        Arrays.fill(depth, Integer.MAX_VALUE);
    }

    /**
     * Fills a triangle in one colour, clipped to {@link Rasterizer2D}'s clip
     * rectangle, where it lies nearer than what was drawn since
     * {@link #clearDepth}; z is each corner's depth, and {@code alpha} the
     * triangle's transparency, 0 opaque to 255.
     */
    public static void drawFlatTriangle(int x0, int y0, int z0, int x1, int y1, int z1, int x2, int y2, int z2,
            int rgb, int alpha) {
        // Swaps corners until y0 <= y1 <= y2. Each call fixes one pair, so it recurses at most
        // three times.
        if (y1 < y0) {
            drawFlatTriangle(x1, y1, z1, x0, y0, z0, x2, y2, z2, rgb, alpha);
            return;
        }
        if (y2 < y1) {
            drawFlatTriangle(x0, y0, z0, x2, y2, z2, x1, y1, z1, rgb, alpha);
            return;
        }
        // Rows run from y0 up to but not including y2, so a triangle with y0 == y2 draws nothing
        // and lerp's divisors below are never 0.
        for (int y = Math.max(y0, Rasterizer2D.topY); y < y2 && y < Rasterizer2D.bottomY; y++) {
            int a = lerp(x0, x2, y - y0, y2 - y0), za = lerp(z0, z2, y - y0, y2 - y0);
            // a follows the long edge from y0 to y2; b follows the upper edge until y1 and the
            // lower edge after it.
            int b = y < y1 ? lerp(x0, x1, y - y0, y1 - y0) : lerp(x1, x2, y - y1, y2 - y1);
            int zb = y < y1 ? lerp(z0, z1, y - y0, y1 - y0) : lerp(z1, z2, y - y1, y2 - y1);
            // Puts the span's ends left to right so the x loop runs; the depths swap with their
            // ends.
            if (b < a) {
                int t = a;
                a = b;
                b = t;
                t = za;
                za = zb;
                zb = t;
            }
            // The right end is exclusive, and x starts at a or later, so b - a is positive and
            // lerp never divides by 0.
            for (int x = Math.max(a, Rasterizer2D.leftX); x < b && x < Rasterizer2D.rightX; x++) {
                int i = scanOffsets[y] + x, z = lerp(za, zb, x - a, b - a);
                // Only strictly nearer pixels draw, so of two faces at equal depth the first one
                // drawn stays.
                if (z < depth[i]) {
                    depth[i] = z;
                    // alpha is transparency, so opacity is 256 - alpha: 0 overwrites and 128 mixes
                    // evenly. A translucent face still writes its depth, hiding faces behind it
                    // that are drawn later.
                    Rasterizer2D.pixels[i] = alpha == 0 ? rgb : mix(Rasterizer2D.pixels[i], rgb, 256 - alpha);
                }
            }
        }
    }

    /** The value {@code step / steps} of the way from {@code from} to {@code to}. */
    private static int lerp(int from, int to, int step, int steps) {
        // Widened to long so (to - from) * step can't overflow an int; the division truncates
        // toward zero.
        return from + (int) ((long) (to - from) * step / steps);
    }

    /** {@code to} over {@code from} at an opacity of 0-256. */
    private static int mix(int from, int to, int opacity) {
        // Same packed red-blue arithmetic as Rasterizer2D's mix: the sums stay below 255 * 256 per
        // channel.
        int rb = ((from & 0xff00ff) * (256 - opacity) + (to & 0xff00ff) * opacity) >> 8 & 0xff00ff;
        int g = ((from & 0xff00) * (256 - opacity) + (to & 0xff00) * opacity) >> 8 & 0xff00;
        return rb | g;
    }

    private Rasterizer3D() {
    }
}
