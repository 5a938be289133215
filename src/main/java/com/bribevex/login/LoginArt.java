package com.bribevex.login;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Art for the native login screens: bundled PNGs as plain ARGB rasters, and
 * the colour mixing the panel toolkit blends with.
 */
public final class LoginArt {

    /** An image as ARGB pixels, row by row. */
    public static final class Raster {
        public final int width, height;
        public final int[] pixels;

        public Raster(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    private LoginArt() {}

    /** Reads a bundled PNG; null if it is missing or unreadable. */
    public static Raster fromResource(String path) {
        try (InputStream in = LoginArt.class.getResourceAsStream(path)) {
            if (in == null) return null;
            BufferedImage image = ImageIO.read(in);
            if (image == null) return null;
            int w = image.getWidth(), h = image.getHeight();
            // A scansize of w fills a new w*h array row by row. Images without alpha come back
            // with alpha 255.
            return new Raster(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        } catch (Exception e) {
            return null;
        }
    }

    /** Each pixel repeated {@code scale} times across and down. */
    public static Raster scaleNearest(Raster src, int scale) {
        // Returns the same raster, not a copy, so changing the result changes src.
        if (scale <= 1) return src;
        int w = src.width * scale, h = src.height * scale;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out[y * w + x] = src.pixels[(y / scale) * src.width + x / scale];
        return new Raster(w, h, out);
    }

    /** Blends two RGB colours: {@code t} 0 gives {@code a}, 255 gives {@code b}. */
    public static int mix(int a, int b, int t) {
        // t must lie in 0..255, and the result carries no alpha byte. Worked: 0x000000 toward
        // 0xFFFFFF at t 128 gives 0x808080.
        int r = ((a >> 16 & 0xFF) * (255 - t) + (b >> 16 & 0xFF) * t) / 255;
        int g = ((a >> 8 & 0xFF) * (255 - t) + (b >> 8 & 0xFF) * t) / 255;
        int bl = ((a & 0xFF) * (255 - t) + (b & 0xFF) * t) / 255;
        return r << 16 | g << 8 | bl;
    }
}
