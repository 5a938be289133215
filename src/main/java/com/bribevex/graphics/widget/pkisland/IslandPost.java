package com.bribevex.graphics.widget.pkisland;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;

/**
 * Paints the threshold post plate: background, crest, corner glyph, title, count and state
 * lines, and a fill bar read from the '|'-separated meter string
 * ({@code mode|filled|total|permille}).
 */
public final class IslandPost {
	private IslandPost() {
	}

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;
	private static final int PLATE = 0x1C1A17;
	private static final int EDGE = 0x3E3831;
	private static final int WELL = 0x120F0D;
	private static final int EMBER = 0xE0813A;

	//The mode token may arrive as a name or as an ordinal; either marks the queued state.
	private static final String MODE_QUEUED         = "QUEUED";
	private static final int    MODE_QUEUED_ORDINAL = 1;

	//Slot count used when the meter carries none; also the most slots that get tick marks.
	private static final int ROSTER = 16;

	//Plate layout offsets, in pixels.
	private static final int CREST_X  = 8;
	private static final int CREST_Y  = 7;
	private static final int GLYPH_Y  = 9;
	private static final int GLYPH_PX = 14;
	private static final int TEXT_X   = 38;
	private static final int TITLE_BASE = 20;
	private static final int COUNT_BASE = 34;
	private static final int STATE_BASE = 46;
	private static final int BAR_H      = 6;
	private static final int BAR_INSET  = 8;

	//Smoothed bar level in permille; negative until the first draw.
	private static double barAt = -1.0;

	/**
	 * Reads the meter as mode|filled|total|permille. For example, "QUEUED|5|16|312" draws as
	 * queued, with 5 of 16 slots filled and the bar easing toward 312.
	 */
	public static void drawPlate(int x, int y, int width, int height,
								 RSFont small, RSFont bold) {
		String meter = IslandPostWidgets.text(IslandPostWidgets.METER);
		boolean queued = queued(word(meter, 0));
		// Kept at least 1 so that width / total in bar never divides by zero; a missing total
		// falls back to 16.
		int total = Math.max(1, field(meter, 2, ROSTER));
		int filled = Math.max(0, Math.min(total, field(meter, 1, 0)));
		// Only the upper bound is applied here. A negative permille reaches bar, which then lights
		// nothing.
		int permille = Math.min(1000, field(meter, 3, 0));
		ground(x, y, width, height);
		sprite(IslandPostSprites.CREST, x + CREST_X, y + CREST_Y);
		// Mirrors the crest inset from the right edge. With width 188, the glyph sits at x + 166.
		int cx = x + width - CREST_X - GLYPH_PX;
		sprite(queued ? IslandPostSprites.QUEUED : IslandPostSprites.BARRIER, cx, y + GLYPH_Y);
		bold.drawBasicString(IslandPostWidgets.text(IslandPostWidgets.TITLE),
				x + TEXT_X, y + TITLE_BASE, GOLD_BRIGHT, 0);
		small.drawBasicString(IslandPostWidgets.text(IslandPostWidgets.COUNT),
				x + TEXT_X, y + COUNT_BASE, queued ? GOLD_BRIGHT : PARCHMENT, 0);
		small.drawBasicString(IslandPostWidgets.text(IslandPostWidgets.STATE),
				x + TEXT_X, y + STATE_BASE, DIM, 0);
		// The bar sits 7 px above the bottom edge and is inset 8 px on each side. On a 66 x 188
		// plate it is at y + 53 and 172 wide.
		bar(x + BAR_INSET, y + height - BAR_H - 7, width - BAR_INSET * 2,
				permille, filled, total);
	}

	/** The plate sprite when it is loaded, else a translucent box with an outline and a
	 *  gold top line. */
	private static void ground(int x, int y, int width, int height) {
		Sprite plate = lookup(IslandPostSprites.PLATE);
		// A sprite of width 1 or less counts as not loaded, and the drawn box is used instead.
		if (plate != null && plate.myWidth > 1) {
			plate.drawSprite(x, y);
			return;
		}
		Rasterizer2D.drawTransparentBox(x, y, width, height, PLATE, 215);
		Rasterizer2D.drawBoxOutline(x, y, width, height, EDGE);
		Rasterizer2D.drawHorizontalLine(x + 1, y + 1, width - 2, GOLD, 90);
	}

	//The bar eases toward the target permille each draw; the first draw and jumps of more
	//than 240 permille are taken at once.
	private static void bar(int x, int y, int width, int permille, int filled, int total) {
		// barAt is static, so every plate drawn shares one eased level. For example, from 500
		// toward 600 the next draw gives 518, while a jump to 800 snaps at once.
		if (barAt < 0 || Math.abs(permille - barAt) > 240) {
			barAt = permille;
		} else {
			barAt += (permille - barAt) * 0.18;
		}
		int drawn = (int) Math.round(barAt);
		Rasterizer2D.drawTransparentBox(x, y, width, BAR_H, WELL, 235);
		Rasterizer2D.drawBoxOutline(x, y, width, BAR_H, EDGE);
		// For example, with width 172 and drawn at 500, 170 * 500 / 1000 = 85 px are lit.
		int lit = permille < 0 ? 0 : (width - 2) * Math.max(0, Math.min(1000, drawn)) / 1000;
		if (lit > 0) {
			Rasterizer2D.fillGradientRectangle(x + 1, y + 1, lit, BAR_H - 2, EMBER, GOLD);
		}
		// Ticks appear only for 2-16 slots that are each at least 6 px wide. The tick at index
		// filled is bright and marks where the filled slots end.
		if (total > 1 && total <= ROSTER && width / total >= 6) {
			for (int i = 1; i < total; i++) {
				int tick = x + width * i / total;
				Rasterizer2D.drawVerticalLine(tick, y + 1, BAR_H - 2,
						i == filled ? GOLD_BRIGHT : EDGE);
			}
		}
	}

	private static boolean queued(String mode) {
		if (MODE_QUEUED.equalsIgnoreCase(mode)) {
			return true;
		}
		try {
			// Accepts the ordinal "1" as queued. Blank or other text falls through to false.
			return Integer.parseInt(mode) == MODE_QUEUED_ORDINAL;
		} catch (NumberFormatException notANumber) {
			return false;
		}
	}

	/** Paints a sprite when it is loaded; otherwise the slot stays empty. */
	private static void sprite(int spriteId, int x, int y) {
		Sprite sprite = lookup(spriteId);
		if (sprite != null && sprite.myWidth > 1) {
			sprite.drawSprite(x, y);
		}
	}

	private static Sprite lookup(int spriteId) {
		try {
			return Client.spriteCache.lookup(spriteId);
		} catch (RuntimeException unreadable) {
			return null; //treat a failing lookup as a missing sprite
		}
	}

	/** The n-th '|'-separated token of the meter string, trimmed; blank when absent. */
	private static String word(String meter, int index) {
		int from = 0;
		// Skips index separators. If the string has too few, the result is "". For example,
		// "QUEUED|5" at index 2 gives "".
		for (int i = 0; i < index; i++) {
			from = meter.indexOf('|', from);
			if (from < 0) {
				return "";
			}
			from++;
		}
		int to = meter.indexOf('|', from);
		return (to < 0 ? meter.substring(from) : meter.substring(from, to)).trim();
	}

	private static int field(String meter, int index, int fallback) {
		try {
			// A blank token also takes the fallback, because parseInt("") throws
			// NumberFormatException.
			return Integer.parseInt(word(meter, index));
		} catch (NumberFormatException malformed) {
			return fallback;
		}
	}
}
