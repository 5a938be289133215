package com.bribevex.graphics.widget.pkisland;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;

/**
 * The island HUD plate: a translucent panel with a state chip, progress pips
 * and an eased progress bar, all read from the HUD widgets' text.
 */
public final class IslandHud {

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;

	private static final int PLATE = 0x1C1A17;
	private static final int EDGE = 0x3E3831;
	private static final int WELL = 0x120F0D;
	private static final int EMBER = 0xE0813A;
	private static final int BLOOD = 0xD6402C;
	private static final int ASH = 0x6F8CA8;
	/** Ink per state. */
	private static final int[] STATE_INK = { ASH, EMBER, GOLD_BRIGHT, BLOOD };
	/** Period of the chip pulse in the highest state. */
	private static final int PULSE_MS = 900;
	private static final int PIP_MAX = 16;
	private static final int PIP_PITCH = 11;
	private static final int PIP_R = 4;
	/** Eased bar position in permille; negative while no bar is shown. */
	private static double barAt = -1.0;

	private IslandHud() {
	}

	public static void drawPanel(int x, int y, int w, int h, RSFont small, RSFont bold) {
		// Meter text is "mode|filled|total|permille|state". A missing or malformed field takes its
		// fallback, and permille falls back to -1, which hides the bar.
		String meter = IslandHudWidgets.text(IslandHudWidgets.METER);
		int mode = field(meter, 0, 0);
		int filled = field(meter, 1, 0);
		int total = field(meter, 2, 0);
		int permille = field(meter, 3, -1);
		// Clamped to 0..3 so STATE_INK and the state-3 pulse are always indexable.
		int state = Math.max(0, Math.min(STATE_INK.length - 1, field(meter, 4, 0)));

		plate(x, y, w, h);

		bold.drawBasicString(IslandHudWidgets.text(IslandHudWidgets.TITLE), x + 10, y + 15, GOLD_BRIGHT, 0);
		chip(x + w - 10, y + 15, IslandHudWidgets.text(IslandHudWidgets.STATE), state, small);

		bold.drawBasicString(IslandHudWidgets.text(IslandHudWidgets.HEADLINE), x + 10, y + 36, PARCHMENT, 0);
		pips(x + 10, y + 44, filled, total, mode, state);
		bar(x + 10, y + 58, w - 20, permille, state);

		small.drawBasicString(IslandHudWidgets.text(IslandHudWidgets.LINE), x + 10, y + 78, PARCHMENT, 0);
		small.drawBasicString(IslandHudWidgets.text(IslandHudWidgets.NOTE), x + 10, y + 90, DIM, 0);
	}

	/**
	 * The plate: translucent body and outline, a gold highlight along the top
	 * and a divider under the header row.
	 */
	private static void plate(int x, int y, int w, int h) {
		Rasterizer2D.drawTransparentBox(x, y, w, h, PLATE, 205);
		Rasterizer2D.drawBoxOutline(x, y, w, h, EDGE);
		Rasterizer2D.drawHorizontalLine(x + 1, y + 1, w - 2, GOLD, 90);
		Rasterizer2D.drawHorizontalLine(x + 1, y + 21, w - 2, EDGE, 200);
	}

	/** The state word, right-aligned in a box outlined in the state's ink; pulses in state 3. */
	private static void chip(int rightX, int baselineY, String word, int state, RSFont small) {
		// An empty state word draws no chip at all.
		if (word.length() == 0) {
			return;
		}

		int ink = STATE_INK[state];
		int alpha = 255;
		if (state == 3) {
			// Swings 85..255 and is then clamped, so the pulse floors at 140 instead of dipping
			// lower.
			alpha = 170 + (int) (85 * Math.sin((System.currentTimeMillis() % PULSE_MS) / (double) PULSE_MS * Math.PI * 2));
			alpha = Math.max(140, Math.min(255, alpha));
		}

		int textWidth = small.getTextWidth(word);
		int boxX = rightX - textWidth - 8;
		// The box is 14px tall, starting 11 above the baseline, with 4px padding on each side of
		// the text.
		Rasterizer2D.drawTransparentBox(boxX, baselineY - 11, textWidth + 8, 14, WELL, alpha);
		Rasterizer2D.drawBoxOutline(boxX, baselineY - 11, textWidth + 8, 14, ink);
		small.drawBasicString(word, boxX + 4, baselineY, ink, 0);
	}

	/** Progress slots as small wells; filled ones light in the mode's ink. */
	private static void pips(int x, int y, int filled, int total, int mode, int state) {
		// At least one well is drawn even when total is 0 or missing, and at most 16. A filled
		// count above that lights every well.
		int slots = Math.max(1, Math.min(PIP_MAX, total));
		// Mode 1 always uses bright gold, whatever the state.
		int ink = mode == 1 ? GOLD_BRIGHT : STATE_INK[state];
		for (int i = 0; i < slots; i++) {
			int cx = x + i * PIP_PITCH + PIP_R;
			if (i < filled) {
				Rasterizer2D.drawFilledCircle(cx, y + PIP_R, PIP_R, ink, 255);
			} else {
				Rasterizer2D.drawFilledCircle(cx, y + PIP_R, PIP_R - 1, EDGE, 255);
			}
		}
	}

	/** Progress bar eased toward the target permille; large jumps snap, a negative value hides it. */
	private static void bar(int x, int y, int w, int permille, int state) {
		if (permille < 0) {
			barAt = -1;
			return;
		}
		// Only an upper clamp is needed here because negative values returned above.
		int clamped = Math.min(1000, permille);
		// Snaps on first show or on a jump over 240 permille. Otherwise it closes 18% of the gap
		// per call, so 0 toward 200 gives 36, then about 66. The speed follows the frame rate.
		if (barAt < 0 || Math.abs(clamped - barAt) > 240) {
			barAt = clamped;
		} else {
			barAt += (clamped - barAt) * 0.18;
		}
		clamped = (int) Math.round(barAt);
		Rasterizer2D.drawTransparentBox(x, y, w, 7, WELL, 235);
		Rasterizer2D.drawBoxOutline(x, y, w, 7, EDGE);
		// Fills the inner width inside the outline: w=200 at 500 permille lights 99px.
		int lit = (w - 2) * clamped / 1000;
		if (lit > 0) {
			Rasterizer2D.fillGradientRectangle(x + 1, y + 1, lit, 5, STATE_INK[state], GOLD);
		}
	}

	/** Reads one '|'-separated integer field of the meter text without allocating an array. */
	private static int field(String meter, int index, int fallback) {
		int from = 0;
		// Skips index separators. In "1|3|5", index 2 starts at char 4 and reads "5". Too few
		// separators returns the fallback.
		for (int i = 0; i < index; i++) {
			from = meter.indexOf('|', from);
			if (from < 0) {
				return fallback;
			}
			from++;
		}
		int to = meter.indexOf('|', from);
		String part = to < 0 ? meter.substring(from) : meter.substring(from, to);
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException malformed) {
			return fallback;
		}
	}
}
