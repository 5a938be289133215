package com.bribevex.draw;

import com.bribevex.cache.FileArchive;

/**
 * The 3D drawing state over {@link Rasterizer2D}'s area. API skeleton: the
 * stand-in renderer comes with the models issue.
 */
public final class Rasterizer3D {

    public static boolean lowMem;
    /** False while drawing into a portrait's own raster. */
    public static boolean aBoolean1464;
    /** The viewport's centre. */
    public static int originViewX, originViewY;
    /** The raster offset of each row of the viewport. */
    public static int[] scanOffsets;
    /** Sine and cosine of 2048ths of a turn, times 65536. */
    public static int[] anIntArray1470, COSINE;
    /** RGB of each HSL16 colour, built by {@link #setBrightness}. */
    public static int[] hslToRgb = new int[65536];

    /** Fits the viewport to the 2D drawing area, its origin at the centre. */
    public static void useViewport() {
    }

    public static void reposition(int width, int height) {
    }

    public static void loadTextures(FileArchive archive) {
    }

    public static void setBrightness(double brightness) {
    }

    public static void initiateRequestBuffers() {
    }

    public static void clearTextureCache() {
    }

    private Rasterizer3D() {
    }
}
