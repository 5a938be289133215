package com.bribevex.draw;

/**
 * The 2D drawing area: one RGB pixel array with a clip rectangle, and the
 * fills, outlines, lines and blends every panel draws with. Colour 0 is the
 * transparent colour of sprites and portraits.
 */
public final class Rasterizer2D {

	public static int[] pixels;
	public static int width;
	public static int height;

	/** Clip rectangle; the right and bottom edges are exclusive. */
	public static int leftX;
	public static int topY;
	public static int rightX;
	public static int bottomY;

	/** Draws into {@code pixels} of the given size, with the whole of it as the clip. */
	public static void initDrawingArea(int height, int width, int[] pixels) {
		Rasterizer2D.pixels = pixels;
		Rasterizer2D.width = width;
		Rasterizer2D.height = height;
		// The clip becomes the whole raster: bottom height, left 0, right width, top 0.
		setDrawingArea(height, 0, width, 0);
	}

	/** Clips to the given rectangle, kept inside the raster. */
	public static void setDrawingArea(int bottom, int left, int right, int top) {
		// Only clamped to the raster. A left past right gives an empty clip, in which the fill
		// loops don't run.
		leftX = Math.max(0, left);
		topY = Math.max(0, top);
		rightX = Math.min(width, right);
		bottomY = Math.min(height, bottom);
	}

	public static void clear() {
		// Clears only width * height entries; a larger array keeps its tail.
		java.util.Arrays.fill(pixels, 0, width * height, 0);
	}

	public static void drawBox(int x, int y, int w, int h, int rgb) {
		drawTransparentBox(x, y, w, h, rgb, 256);
	}

	/**
	 * Fills a rectangle over what is there; opacity runs from 0 (invisible) to
	 * 256 (opaque).
	 */
	public static void drawTransparentBox(int x, int y, int w, int h, int rgb, int opacity) {
		// Clipping here lets callers pass boxes partly or wholly outside the clip; a w or h of 0
		// or less draws nothing.
		int x0 = Math.max(leftX, x), x1 = Math.min(rightX, x + w);
		int y0 = Math.max(topY, y), y1 = Math.min(bottomY, y + h);
		for (int yy = y0; yy < y1; yy++) {
			for (int xx = x0; xx < x1; xx++)
				blend(yy * width + xx, rgb, opacity);
		}
	}

	public static void drawBoxOutline(int x, int y, int w, int h, int rgb) {
		drawTransparentBoxOutline(x, y, w, h, rgb, 255);
	}

	/** A one-pixel rectangle outline, alpha 0-255. */
	public static void drawTransparentBoxOutline(int x, int y, int w, int h, int rgb, int alpha) {
		drawTransparentHorizontalLine(x, y, w, rgb, alpha);
		drawTransparentHorizontalLine(x, y + h - 1, w, rgb, alpha);
		// The sides skip the top and bottom rows, so corner pixels aren't blended twice. With h of
		// 1 or 2 the sides are empty.
		drawTransparentVerticalLine(x, y + 1, h - 2, rgb, alpha);
		drawTransparentVerticalLine(x + w - 1, y + 1, h - 2, rgb, alpha);
	}

	public static void drawHorizontalLine(int x, int y, int length, int rgb) {
		drawTransparentHorizontalLine(x, y, length, rgb, 255);
	}

	public static void drawHorizontalLine(int x, int y, int length, int rgb, int alpha) {
		drawTransparentHorizontalLine(x, y, length, rgb, alpha);
	}

	/** Alpha 0-255. */
	public static void drawTransparentHorizontalLine(int x, int y, int length, int rgb, int alpha) {
		drawTransparentBox(x, y, length, 1, rgb, opacity(alpha));
	}

	public static void drawVerticalLine(int x, int y, int length, int rgb) {
		drawTransparentVerticalLine(x, y, length, rgb, 255);
	}

	/** Alpha 0-255. */
	public static void drawTransparentVerticalLine(int x, int y, int length, int rgb, int alpha) {
		drawTransparentBox(x, y, 1, length, rgb, opacity(alpha));
	}

	/** A disc of radius {@code r} around (cx, cy); alpha 255 is opaque. */
	public static void drawFilledCircle(int cx, int cy, int r, int rgb, int alpha) {
		for (int dy = -r; dy <= r; dy++) {
			int y = cy + dy;
			if (y < topY || y >= bottomY)
				continue;
			// Half-width of the disc on this row, rounded down. Example: r 5 and dy 3 give half 4,
			// so pixels cx-4 to cx+4.
			int half = (int) Math.sqrt(r * r - dy * dy);
			// The span's right end is inclusive, unlike the clip's exclusive right edge.
			for (int x = Math.max(leftX, cx - half); x <= cx + half && x < rightX; x++)
				blend(y * width + x, rgb, opacity(alpha));
		}
	}

	/** Fills a rectangle with colour {@code left} at its left edge fading to {@code right} at its right. */
	public static void fillGradientRectangle(int x, int y, int w, int h, int left, int right) {
		for (int i = 0; i < w; i++) {
			// t runs from 0 at the first column to 256 at the last; a 1-wide box gets only the
			// left colour. Example: w 5 gives t of 0, 64, 128, 192, 256.
			int t = w > 1 ? (i << 8) / (w - 1) : 0;
			drawBox(x + i, y, 1, h, mix(left, right, t));
		}
	}

	/** Mixes {@code rgb} into the pixel at {@code index}, opacity 0-256. */
	private static void blend(int index, int rgb, int opacity) {
		// Full opacity overwrites and keeps rgb's top byte; mixed pixels have it cleared by the
		// masks.
		if (opacity >= 256) {
			pixels[index] = rgb;
			return;
		}
		pixels[index] = mix(pixels[index], rgb, opacity);
	}

	private static int mix(int from, int to, int t) {
		// Red and blue are mixed in one int. Each channel's sum stays below 255 * 256, so blue
		// never reaches red's bits, and the mask drops any sign bits the shift brings in.
		int rb = ((from & 0xff00ff) * (256 - t) + (to & 0xff00ff) * t) >> 8 & 0xff00ff;
		int g = ((from & 0xff00) * (256 - t) + (to & 0xff00) * t) >> 8 & 0xff00;
		return rb | g;
	}

	/** A 0-255 alpha on the 0-256 opacity scale. */
	private static int opacity(int alpha) {
		// Maps 255 to 256 so opaque alpha takes blend's overwrite path; 127 stays 127 and 128
		// becomes 129.
		return alpha + (alpha >> 7);
	}

	private Rasterizer2D() {
	}
}
