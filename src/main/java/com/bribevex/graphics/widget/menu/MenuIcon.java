/*
 * Maps an NPC id to one of three icon codes and draws that icon with line and box primitives,
 * placed relative to a text baseline. forNpc picks the code, and draw renders it.
 */
package com.bribevex.graphics.widget.menu;

import com.bribevex.draw.Rasterizer2D;

/**
 * Tiny pixel-art glyphs drawn next to menu links in dialogue, built from lines
 * and boxes rather than sprites.
 */
public final class MenuIcon {

	/**
	 * forNpc returns NONE for any unlisted id, and draw has no case for it, so nothing is drawn.
	 */
	public static final int NONE = -1, LADDER = 0, ISLAND = 1, BRACKET = 2;

	/** Pixels the icon occupies ahead of the text, including its gap. */
	public static final int WIDTH = 11;

	public static int forNpc(int npcId) {
		switch (npcId) {
		case 4171:
			return LADDER;
		case 4658:
			return ISLAND;
		case 4934:
			return BRACKET;
		default:
			return NONE;
		}
	}

	private static final int HEIGHT = 8, GOLD = 0xc09050, BONE = 0xd8d0c0, STEEL = 0xb8b8c0;

	public static void draw(int icon, int x, int baselineY) {
		// The icon's top sits HEIGHT + 2 pixels above the baseline. For example, a baseline of 100
		// gives y = 90.
		int y = baselineY - HEIGHT - 2;
		switch (icon) {
		case LADDER:
			Rasterizer2D.drawVerticalLine(x, y, HEIGHT, GOLD);
			// The right rail is at x + 7, and each 6-pixel rung from x + 1 fills the gap between
			// the rails exactly.
			Rasterizer2D.drawVerticalLine(x + WIDTH - 4, y, HEIGHT, GOLD);
			Rasterizer2D.drawHorizontalLine(x + 1, y + 1, WIDTH - 5, GOLD);
			Rasterizer2D.drawHorizontalLine(x + 1, y + 4, WIDTH - 5, GOLD);
			Rasterizer2D.drawHorizontalLine(x + 1, y + 7, WIDTH - 5, GOLD);
			break;
		case ISLAND:
			Rasterizer2D.drawBox(x + 1, y, WIDTH - 5, 5, BONE);
			// Black boxes are drawn over the bone shapes afterwards, so this drawing order must be
			// kept.
			Rasterizer2D.drawBox(x + 2, y + 1, 1, 2, 0x000000);
			Rasterizer2D.drawBox(x + WIDTH - 6, y + 1, 1, 2, 0x000000);
			Rasterizer2D.drawBox(x + 2, y + 5, WIDTH - 7, 2, BONE);
			Rasterizer2D.drawBox(x + 3, y + 5, 1, 2, 0x000000);
			break;
		case BRACKET:
			Rasterizer2D.drawHorizontalLine(x, y, 3, STEEL);
			Rasterizer2D.drawHorizontalLine(x, y + 3, 3, STEEL);
			Rasterizer2D.drawVerticalLine(x + 2, y, 4, STEEL);
			Rasterizer2D.drawHorizontalLine(x, y + 5, 3, STEEL);
			Rasterizer2D.drawHorizontalLine(x, y + 8, 3, STEEL);
			Rasterizer2D.drawVerticalLine(x + 2, y + 5, 4, STEEL);
			Rasterizer2D.drawVerticalLine(x + 5, y + 1, 7, GOLD);
			Rasterizer2D.drawHorizontalLine(x + 5, y + 4, 3, GOLD);
			break;
		}
	}

	private MenuIcon() {}
}
