package com.bribevex.graphics.widget.practice;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the practice drill panel from the text held in {@link PracticeWidgets}'
 * hidden data widgets.
 *
 * State is one pipe-delimited string:
 * <pre>
 * attempt | spec% | botHp | botMax | gapTiles
 * </pre>
 * Title, brief and tag are plain text widgets of their own.
 *
 * @see PracticeWidgets for the ids this reads
 */
public final class PracticeHud {

	private PracticeHud() {
	}

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;
	private static final int GREEN = 0x4FD25F;
	private static final int RED = 0xD2544F;
	private static final int PLATE = 0x1C1A17;
	private static final int EDGE = 0x3E3831;

	/** How long the attempt counter stays highlighted after it changes. */
	private static final int FLASH_MS = 420;
	/** Bar geometry, shared by the spec and bot hp bars. */
	private static final int BAR_W = 130;
	private static final int BAR_H = 6;
	/** Spec full-charge threshold (percent). */
	private static final int SPEC_READY = 100;

	/** The brief is wrapped to this many lines so a long one cannot overgrow. */
	private static final int BRIEF_LINES = 2;

	private static int lastAttempt = -1;
	private static long attemptChangedAt;

	/** Spec fraction last drawn and when, for easing the spec bar upward. */
	private static double drawnSpec = -1;
	private static long drawnSpecAt;

	/**
	 * Draws the practice panel into its content area.
	 *
	 * @param x panel origin
	 * @param y panel origin
	 * @param width panel width
	 * @param height panel height
	 * @param small small font
	 * @param bold title font
	 */
	public static void draw(int x, int y, int width, int height, RSFont small, RSFont bold) {
		// Each field falls back when missing or not a number, so an empty state shows attempt 0,
		// spec 100, bot hp 0 of 99 and a 0 tile gap.
		String state = PracticeWidgets.text(PracticeWidgets.STATE);
		int attempt = field(state, 0, 0);
		int spec = field(state, 1, 100);
		int botHp = field(state, 2, 0);
		// Clamped to at least 1 so the hp fraction below never divides by zero.
		int botMax = Math.max(1, field(state, 3, 99));
		int gap = field(state, 4, 0);

		// lastAttempt starts at -1, so the first draw always counts as a change and flashes the
		// counter.
		if (attempt != lastAttempt) {
			lastAttempt = attempt;
			attemptChangedAt = System.currentTimeMillis();
		}

		plate(x, y, width, height);

		bold.drawBasicString(PracticeWidgets.text(PracticeWidgets.TITLE), x + 12, y + 18, GOLD_BRIGHT, 0);
		String tag = PracticeWidgets.text(PracticeWidgets.TAG);
		if (tag.length() > 0) {
			small.drawRightAlignedString(tag, x + width - 12, y + 18,
					"Live".equals(tag) ? RED : DIM, 0);
		}

		String[] brief = wrap(PracticeWidgets.text(PracticeWidgets.BRIEF), small, width - 24);
		// Lines past BRIEF_LINES are dropped, not drawn.
		for (int i = 0; i < brief.length && i < BRIEF_LINES; i++) {
			small.drawBasicString(brief[i], x + 12, y + 32 + i * 11, PARCHMENT, 0);
		}

		long flashAge = System.currentTimeMillis() - attemptChangedAt;
		int attemptColour = flashAge < FLASH_MS ? GOLD_BRIGHT : PARCHMENT;
		small.drawBasicString("Attempt " + attempt, x + 12, y + 58, attemptColour, 0);
		// Only a gap of exactly 1 takes the singular.
		small.drawRightAlignedString(gap + (gap == 1 ? " tile" : " tiles"), x + width - 12, y + 58,
				DIM, 0);

		bar(x + 12, y + 64, eased(spec), spec >= SPEC_READY ? GOLD_BRIGHT : GOLD);
		bar(x + width - 12 - BAR_W, y + 64, botHp / (double) botMax, GREEN);

		small.drawBasicString("Spec", x + 12, y + 80, DIM, 0);
		small.drawRightAlignedString(botHp + "/" + botMax, x + width - 12, y + 80, DIM, 0);
	}

	private static void plate(int x, int y, int width, int height) {
		Rasterizer2D.drawTransparentBox(x, y, width, height, PLATE, 218);
		Rasterizer2D.drawBoxOutline(x, y, width, height, EDGE);
		Rasterizer2D.drawHorizontalLine(x + 1, y + 1, width - 2, GOLD, 90);
	}

	private static void bar(int x, int y, double fraction, int colour) {
		Rasterizer2D.drawTransparentBox(x, y, BAR_W, BAR_H, PLATE, 235);
		Rasterizer2D.drawBoxOutline(x, y, BAR_W, BAR_H, EDGE);
		// The fraction is clamped to 0..1 and fills the 128 px inside the outline; 0.5 gives 64
		// px.
		int filled = (int) Math.round(Math.max(0, Math.min(1, fraction)) * (BAR_W - 2));
		// A zero-width fill is skipped rather than drawn.
		if (filled > 0) {
			Rasterizer2D.drawBox(x + 1, y + 1, filled, BAR_H - 2, colour);
		}
	}

	/** Spec eases upward between updates; a drop is shown immediately. */
	private static double eased(int spec) {
		double target = spec / 100.0;
		long now = System.currentTimeMillis();
		// The first call snaps to the target instead of rising from empty.
		if (drawnSpec < 0) {
			drawnSpec = target;
			drawnSpecAt = now;
			return target;
		}
		if (target < drawnSpec) {
			// A spend is authoritative and immediate.
			drawnSpec = target;
			drawnSpecAt = now;
			return target;
		}
		// Rises one full bar per 300 ms of elapsed time; a 16 ms frame adds about 0.053. It is
		// capped at the target, so it never overshoots.
		double rise = (now - drawnSpecAt) / 300.0;
		drawnSpecAt = now;
		drawnSpec = Math.min(target, drawnSpec + rise);
		return drawnSpec;
	}

	/**
	 * Steps past index pipes; if one is missing, the fallback is returned. The last field has no
	 * trailing pipe, so it runs to the end of the string. The value is trimmed, so " 50" parses.
	 */
	private static int field(String state, int index, int fallback) {
		int from = 0;
		for (int i = 0; i < index; i++) {
			from = state.indexOf('|', from);
			if (from < 0) {
				return fallback;
			}
			from++;
		}
		int to = state.indexOf('|', from);
		// A trailing pipe yields an empty value, which fails to parse and gives the fallback.
		String value = to < 0 ? state.substring(Math.min(from, state.length())) : state.substring(from, to);
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException notANumber) {
			return fallback;
		}
	}

	private static String[] wrap(String text, RSFont font, int width) {
		if (text == null || text.length() == 0) {
			return new String[0];
		}
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			String candidate = line.length() == 0 ? word : line + " " + word;
			// A line is broken only once it already holds text, so a single word wider than the
			// width still gets a line of its own.
			if (font.getTextWidth(candidate) > width && line.length() > 0) {
				lines.add(line.toString());
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(candidate);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines.toArray(new String[0]);
	}
}
