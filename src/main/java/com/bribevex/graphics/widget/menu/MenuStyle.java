package com.bribevex.graphics.widget.menu;

import com.bribevex.draw.Rasterizer2D;

/**
 * Colour codes menu writers embed in their text, and the frames that box one off.
 */
public final class MenuStyle {

	private static final int[] COLOURS = {
		0xf8f8f8, // white
		0xd8c8a8, // tan
		0xa8b0b8, // grey
		0xf8d050, // gold
		0xf89818, // orange
		0x60d068, // green
		0x68c0f8, // sky blue
		0xf890a8, // pink
		0xc0a0f8, // lavender
		0xe04030, // red
		0x40c080, // emerald
		0xa8e8f8  // pale cyan
	};

	private static final int[] FRAMES = {
		0x000000,
		0xc09050, // gold
		0xb8b8c0, // steel
		0xe0e8f0, // silver
		0x88a0e0, // blue
		0x68a880, // green
		0x80c8d8, // seafoam
		0xe05840  // red
	};

	public static int colours() { return COLOURS.length; }
	public static int frames() { return FRAMES.length; }

	public static int colour(int index) {
		// An out-of-range index falls back to white instead of throwing.
		return index < 0 || index >= COLOURS.length ? COLOURS[0] : COLOURS[index];
	}

	public static String tag(int index) {
		// ORing in 0x1000000 forces seven hex digits, and substring(1) keeps six with their
		// leading zeros: 0x40c080 becomes "140c080" and then "40c080".
		return "<col=" + Integer.toHexString(0x1000000 | (colour(index) & 0xffffff)).substring(1) + ">";
	}

	public static boolean framed(int index) {
		// Index 0 means "no frame". Negative and too-large indices are also unframed.
		return index > 0 && index < FRAMES.length;
	}

	/**
	 * Two-tone outline: outer at full strength, inner at two thirds of it. Index 0
	 * is "no frame" and draws nothing.
	 */
	public static void draw(int x, int y, int w, int h, int index) {
		if (!framed(index)) return;
		int c = FRAMES[index];
		Rasterizer2D.drawBoxOutline(x, y, w, h, c);
		Rasterizer2D.drawBoxOutline(x + 1, y + 1, w - 2, h - 2, shade(c));
	}

	private static int shade(int rgb) {
		// Each channel is scaled on its own, and integer division rounds down: gold 0xc09050
		// becomes 0x806035.
		int r = ((rgb >> 16) & 0xff) * 2 / 3;
		int g = ((rgb >> 8) & 0xff) * 2 / 3;
		int b = (rgb & 0xff) * 2 / 3;
		return (r << 16) | (g << 8) | b;
	}

	private MenuStyle() {}
}
