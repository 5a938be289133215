/*
 * Draws a small HUD plate whose text comes from the widgets CageWidgets builds. drawPanel reads
 * the title and surface strings through CageWidgets.text, then paints a translucent plate, a safe
 * icon, the title, a floor or roof glyph with the surface name, and a bottom line whose alpha
 * pulses over time. It keeps no state, so each call repaints from the current widget text and the
 * clock.
 */
package com.bribevex.graphics.widget.cage;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;

public final class CageHud {

	private CageHud() {
	}

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int PLATE = 0x1C1A17;
	private static final int EDGE = 0x3E3831;
	private static final int LEAF = 0x4AC458;

	private static final int PULSE_MS = 1600;

	public static void drawPanel(int x, int y, int width, int height,
			RSFont small, RSFont bold) {
		// Surface text is packed as "surface|roofed", roofed being "1" when covered.
		String[] parts = CageWidgets.text(CageWidgets.SURFACE).split("\\|");
		// An empty or missing surface string splits to a single empty part, so surface becomes ""
		// and roofed stays false.
		String surface = parts.length > 0 ? parts[0] : "";
		boolean roofed = parts.length > 1 && "1".equals(parts[1]);

		plate(x, y, width, height);

		int sx = x + 7;
		// Centres the icon vertically and adds one pixel; with height 46 the icon's top sits at y
		// + 14.
		int sy = y + ((height - CageSprites.SAFE_PX) / 2) + 1;
		sprite(CageSprites.SAFE, sx, sy);

		int tx = sx + CageSprites.SAFE_PX + 7;
		bold.drawBasicString(CageWidgets.text(CageWidgets.TITLE), tx, y + 20,
				GOLD_BRIGHT, 0);

		int iy = y + 26;
		sprite(roofed ? CageSprites.ROOF : CageSprites.FLOOR, tx, iy);
		small.drawBasicString(surface, tx + CageSprites.GLYPH_PX + 4,
				iy + 12, PARCHMENT, 0);

		Rasterizer2D.drawHorizontalLine(x + 1, y + height - 2, width - 2,
				LEAF, pulse());
	}

	// Alpha oscillating between 60 and 170 over one PULSE_MS cycle.
	private static int pulse() {
		double phase = (System.currentTimeMillis() % PULSE_MS)
				/ (double) PULSE_MS;
		// At 400 ms into the cycle sin is 1, giving 60 + 110 = 170; at 1200 ms sin is -1, giving
		// 60.
		return 60 + (int) (Math.sin(phase * Math.PI * 2) * 55 + 55);
	}

	private static void plate(int x, int y, int width, int height) {
		Rasterizer2D.drawTransparentBox(x, y, width, height, PLATE, 205);
		Rasterizer2D.drawBoxOutline(x, y, width, height, EDGE);
		Rasterizer2D.drawHorizontalLine(x + 1, y + 1, width - 2, GOLD, 90);
	}

	private static void sprite(int id, int x, int y) {
		// A sprite the cache cannot supply is skipped, not drawn.
		Sprite sprite = Client.spriteCache.lookup(id);
		if (sprite != null)
			sprite.drawSprite(x, y);
	}
}
