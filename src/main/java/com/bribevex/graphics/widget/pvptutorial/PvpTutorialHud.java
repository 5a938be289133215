package com.bribevex.graphics.widget.pvptutorial;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the guided PvP tutorial from the text held in
 * {@link PvpTutorialWidgets}' hidden data widgets. State arrives as one
 * pipe-packed string ({@code step|stepCount|done}).
 *
 * <p>Two overlays: {@link #drawPanel} is the step panel with the step
 * counter, title, body, objective checkbox and hint; {@link #highlight} rings
 * the widgets or inventory slots named by the highlight spec.
 * {@link #PULSE_MS} sets how fast the highlight ring breathes and
 * {@link #SLIDE_MS} how long the panel takes to ease in whenever the state
 * changes. Both are driven by {@link System#currentTimeMillis()}.
 */
public final class PvpTutorialHud {

	/** Panel palette. */
	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;
	private static final int GREEN = 0x4FD25F;
	private static final int PLATE = 0x1C1A17;
	private static final int EDGE = 0x3E3831;

	/** One full pulse of the highlight ring, in milliseconds. */
	private static final int PULSE_MS = 1100;
	/** How long the panel takes to ease in when the state changes, in milliseconds. */
	private static final int SLIDE_MS = 260;
	/** How far the panel is offset the instant the state changes, px. */
	private static final int SLIDE_PIXELS = 18;

	private static final int BODY_LINES = 4;
	private static final int CELL = 32;

	/** The highlight directive currently being rendered, re-parsed on change. */
	private static String highlightSource = null;
	/** Item ids to ring in the inventory, parsed from {@link #highlightSource}. */
	private static int[] itemIds = new int[0];
	/** Widget ids to ring, parsed from {@link #highlightSource}. */
	private static int[] widgetIds = new int[0];

	/** The {@link PvpTutorialWidgets#STATE} the panel last showed, to spot a change. */
	private static String lastState = "";
	/** When the current state arrived, for the slide-in. {@link System#currentTimeMillis()}. */
	private static long stateChangedAt;

	private PvpTutorialHud() {
	}

	/**
	 * Paints the guided step panel into its content area.
	 *
	 * @param x panel origin
	 * @param y panel origin
	 * @param width panel width
	 * @param height panel height
	 * @param small font for the body, objective and hint
	 * @param bold title font
	 */
	public static void drawPanel(int x, int y, int width, int height, RSFont small, RSFont bold) {
		String state = PvpTutorialWidgets.text(PvpTutorialWidgets.STATE);
		// A new state re-arms the slide-in.
		if (!state.equals(lastState)) {
			lastState = state;
			stateChangedAt = System.currentTimeMillis();
		}
		long since = System.currentTimeMillis() - stateChangedAt;
		if (since < SLIDE_MS) {
			// At half time t = 0.5, eased is 0.875 and the offset is (int)(18 * 0.125) = 2 px; at
			// t = 0 it is the full 18 px.
			double t = since / (double) SLIDE_MS;
			// Ease-out cubic: drops quickly at first then slows, so the panel settles.
			double eased = 1.0 - Math.pow(1.0 - t, 3);
			// Offset drops out as the eased animation completes, landing the panel at
			// its true position.
			y += (int) (SLIDE_PIXELS * (1.0 - eased));
		}

		plate(x, y, width, height);

		// Defaults are step 1 of 10. done is true only when the third field is exactly 1.
		int step = intField(state, 0, 1);
		int total = intField(state, 1, 10);
		boolean done = intField(state, 2, 0) == 1;

		// Step counter pips, with the current step's pip bigger to show progress.
		pips(x + 14, y + 14, step, total);

		bold.drawBasicString(PvpTutorialWidgets.text(PvpTutorialWidgets.TITLE), x + 14, y + 44, GOLD_BRIGHT, 0);

		// Body, wrapped the way PracticeHud wraps the drill brief.
		int bodyY = y + 58;
		// Body width leaves the right 130 px free; on a 500 px panel the text ends by x + 384,
		// left of the buttons at x + 400.
		String[] lines = wrap(PvpTutorialWidgets.text(PvpTutorialWidgets.BODY), small, width - 130);
		for (int i = 0; i < lines.length && i < BODY_LINES; i++) {
			small.drawBasicString(lines[i], x + 14, bodyY + i * 12, PARCHMENT, 0);
		}

		// Objective badge
		objective(x + 14, y + height - 18, PvpTutorialWidgets.text(PvpTutorialWidgets.OBJECTIVE), done, small);

		// Hint, right-aligned on the title line.
		String hint = PvpTutorialWidgets.text(PvpTutorialWidgets.HINT);
		if (hint.length() > 0) {
			small.drawRightAlignedString(hint, x + width - 14, y + 44, DIM, 0);
		}
	}

	private static void plate(int x, int y, int width, int height) {
		Rasterizer2D.drawTransparentBox(x, y, width, height, PLATE, 218);
		Rasterizer2D.drawBoxOutline(x, y, width, height, EDGE);
		Rasterizer2D.drawHorizontalLine(x + 1, y + 1, width - 2, GOLD, 90);
	}

	/** The step strip: one pip per step, the current one pulsing. */
	private static void pips(int x, int y, int step, int total) {
		for (int i = 0; i < total; i++) {
			int px = x + i * 13;
			// step is 1-based. A step of 0 or beyond total leaves no pip pulsing. Pips are 13 px
			// apart.
			boolean past = i + 1 < step;
			boolean current = i + 1 == step;
			if (current) {
				// Alpha swings 190 ± 60 over one PULSE_MS period, so it stays within 130..250.
				int alpha = 190 + (int) (60 * Math.sin((System.currentTimeMillis() % PULSE_MS) / (double) PULSE_MS
						* Math.PI * 2));
				Rasterizer2D.drawFilledCircle(px + 4, y + 4, 4, GOLD_BRIGHT, Math.max(130, Math.min(255, alpha)));
			} else {
				Rasterizer2D.drawFilledCircle(px + 4, y + 4, 3, past ? GOLD : EDGE, 255);
			}
		}
	}

	private static void objective(int x, int y, String text, boolean done, RSFont small) {
		if (text.length() == 0) {
			return;
		}
		int colour = done ? GREEN : GOLD;
		// Tick box, with a check mark once done.
		Rasterizer2D.drawBoxOutline(x, y - 8, 9, 9, colour);
		if (done) {
			// The check mark is five 2 px rows stepping down and then back up.
			Rasterizer2D.drawHorizontalLine(x + 2, y - 4, 2, GREEN);
			Rasterizer2D.drawHorizontalLine(x + 3, y - 3, 2, GREEN);
			Rasterizer2D.drawHorizontalLine(x + 4, y - 4, 2, GREEN);
			Rasterizer2D.drawHorizontalLine(x + 5, y - 5, 2, GREEN);
			Rasterizer2D.drawHorizontalLine(x + 6, y - 6, 2, GREEN);
		}
		small.drawBasicString(text, x + 15, y, done ? GREEN : PARCHMENT, 0);
	}

	/**
	 * Draws a pulsing gold ring around {@code child} if the current highlight
	 * spec names it, or around each inventory slot holding a named item.
	 *
	 * <p>Inventory slots are ringed per grid cell rather than by bounding box,
	 * so a single item among several can be pointed at.
	 *
	 * @param child the child widget being drawn this frame
	 * @param x resolved screen x of {@code child}
	 * @param y resolved screen y of {@code child}
	 */
	public static void highlight(Widget child, int x, int y) {
		String spec = PvpTutorialWidgets.text(PvpTutorialWidgets.HIGHLIGHT);
		if (spec.length() == 0) {
			return;
		}
		// parse() returns early when the spec is unchanged, so calling it every frame costs only a
		// string compare.
		parse(spec);
		// Inventory grid: ring the slots holding a wanted item. Type 2 is the
		// inventory component.
		if (child.type == 2 && itemIds.length > 0) {
			ringInventory(child, x, y);
			return;
		}
		for (int i = 0; i < widgetIds.length; i++) {
			if (child.id == widgetIds[i]) {
				// Widened to at least 8 px so a zero-size widget still gets a visible ring, drawn
				// 2 px outside its bounds.
				ring(x - 2, y - 2, Math.max(child.width, 8) + 4, Math.max(child.height, 8) + 4);
				return;
			}
		}
	}

	/** Rings each slot of the inventory grid that holds one of {@link #itemIds}. */
	private static void ringInventory(Widget container, int x, int y) {
		if (container.inventoryItemId == null) {
			return;
		}
		int slot = 0;
		// For the inventory, width and height are column and row counts, not pixels. Slots are
		// walked row by row.
		for (int row = 0; row < container.height; row++) {
			for (int column = 0; column < container.width; column++) {
				if (slot >= container.inventoryItemId.length) {
					return;
				}
				// Slots hold an item id plus one; zero or less is taken as empty and skipped.
				int id = container.inventoryItemId[slot] - 1;
				if (id >= 0) {
					for (int i = 0; i < itemIds.length; i++) {
						if (id == itemIds[i]) {
							// Each cell is 32 px plus the container's sprite padding. The ring
							// sits 2 px outside the cell.
							ring(x + column * (CELL + container.spritePaddingX) - 2,
									y + row * (CELL + container.spritePaddingY) - 2, CELL + 4, CELL + 4);
							// Stops at the first match, so a slot is ringed once even if its id is
							// listed twice.
							break;
						}
					}
				}
				slot++;
			}
		}
	}

	/** One pulsing double-outline ring with corner ticks. */
	private static void ring(int x, int y, int width, int height) {
		double phase = (System.currentTimeMillis() % PULSE_MS) / (double) PULSE_MS;
		// Alpha swings 150 ± 105, roughly 45..255, and is then floored at 60. The outer outline
		// uses a third of it.
		int alpha = 150 + (int) (105 * Math.sin(phase * Math.PI * 2));
		alpha = Math.max(60, Math.min(255, alpha));
		Rasterizer2D.drawTransparentBoxOutline(x, y, width, height, GOLD_BRIGHT, alpha);
		Rasterizer2D.drawTransparentBoxOutline(x - 1, y - 1, width + 2, height + 2, GOLD, alpha / 3);
		// Bracket ticks on each corner.
		int tick = 4;
		// Corner ticks are 4 px long; the right and bottom ticks sit on width - 1 and height - 1
		// so they stay inside the box.
		Rasterizer2D.drawHorizontalLine(x, y, tick, GOLD_BRIGHT);
		Rasterizer2D.drawVerticalLine(x, y, tick, GOLD_BRIGHT);
		Rasterizer2D.drawHorizontalLine(x + width - tick, y, tick, GOLD_BRIGHT);
		Rasterizer2D.drawVerticalLine(x + width - 1, y, tick, GOLD_BRIGHT);
		Rasterizer2D.drawHorizontalLine(x, y + height - 1, tick, GOLD_BRIGHT);
		Rasterizer2D.drawVerticalLine(x, y + height - tick, tick, GOLD_BRIGHT);
		Rasterizer2D.drawHorizontalLine(x + width - tick, y + height - 1, tick, GOLD_BRIGHT);
		Rasterizer2D.drawVerticalLine(x + width - 1, y + height - tick, tick, GOLD_BRIGHT);
	}

	/** Parses {@code "widget:68010|item:1131|item:2659"}. Cached, reparsed on change. */
	private static void parse(String spec) {
		if (spec.equals(highlightSource)) {
			return;
		}
		highlightSource = spec;
		int items = 0;
		int widgets = 0;
		// Entries are counted by prefix first so both arrays are sized exactly; parts with any
		// other prefix are ignored.
		String[] parts = spec.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith("item:")) {
				items++;
			} else if (parts[i].startsWith("widget:")) {
				widgets++;
			}
		}
		itemIds = new int[items];
		widgetIds = new int[widgets];
		items = 0;
		widgets = 0;
		for (int i = 0; i < parts.length; i++) {
			try {
				if (parts[i].startsWith("item:")) {
					itemIds[items++] = Integer.parseInt(parts[i].substring("item:".length()));
				} else if (parts[i].startsWith("widget:")) {
					widgetIds[widgets++] = Integer.parseInt(parts[i].substring("widget:".length()));
				}
			} catch (NumberFormatException malformed) {
			}
		}
	}

	private static int intField(String state, int index, int fallback) {
		// String.split drops trailing empty fields, so "3|10|" reads done as the fallback 0.
		// Values are not trimmed, so " 3" also falls back.
		String[] parts = state.split("\\|");
		if (index >= parts.length) {
			return fallback;
		}
		try {
			return Integer.parseInt(parts[index]);
		} catch (NumberFormatException malformed) {
			return fallback;
		}
	}

	private static String[] wrap(String text, RSFont font, int width) {
		// text() never returns null, so only the empty case needs handling.
		if (text.length() == 0) {
			return new String[0];
		}
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		String[] words = text.split(" ");
		for (int i = 0; i < words.length; i++) {
			String candidate = line.length() == 0 ? words[i] : line + " " + words[i];
			if (font.getTextWidth(candidate) > width && line.length() > 0) {
				lines.add(line.toString());
				line.setLength(0);
				line.append(words[i]);
			} else {
				line.setLength(0);
				line.append(candidate);
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines.toArray(new String[lines.size()]);
	}

}
