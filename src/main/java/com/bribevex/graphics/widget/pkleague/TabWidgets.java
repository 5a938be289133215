/*
 * Builds the league tab panel as a tab interface rooted at BASE, with each child id formed as BASE
 * plus a small offset. build() creates each child widget through the sprite and text helpers or
 * direct Widget calls, and pairs every creation with at(), which appends an {id, x, y} record to
 * the shared PLACEMENTS list. Once all records are in, build() sizes the root's child table to the
 * list length and writes the records in the order they were added, so call order fixes each
 * child's index.
 */
package com.bribevex.graphics.widget.pkleague;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget IDs and layout of the league tab panel.
 */
public final class TabWidgets {

	/** The root of the league panel. */
	public static final int BASE = 73000;

	/**
	 * Offsets from BASE, not absolute ids, so TITLE resolves to 73003.
	 */
	public static final int BACKDROP = 1;
	public static final int CREST = 2;
	public static final int TITLE = 3;
	public static final int TIER = 4;
	public static final int BAND = 5;
	public static final int RATING_LABEL = 6;
	public static final int RATING_VALUE = 7;
	public static final int EMBLEM = 8;
	public static final int HINT = 9;

	/** The "View Ladder" hover-button. */
	public static final int VIEW_LADDER = 10;
    public static final int VIEW_LADDER_HOVER = 11;
	public static final int VIEW_LADDER_LABEL = 12;
	public static final int VIEW_LADDER_IMAGE = 13;

	/**
	 * Text colours in 0xRRGGBB form, passed to Widget.addText.
	 */
	private static final int GOLD = 0xff981f;
	private static final int GOLD_BRIGHT = 0xffd257;
	private static final int PARCHMENT = 0xd8c9a8;
	private static final int DIM = 0x9a8d72;

	private static final int WHITE = 0xffffff;

	/**
	 * Font indices handed to Widget.addText together with Widget.fonts.
	 */
	private static final int SMALL = 0;
	private static final int BOLD = 2;
	private static final int FANCY = 3;

	private static final int PANE_BACKDROP = 196;

	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	public static void build() {
		// Clearing first lets a second build() start a fresh child table instead of appending
		// duplicate records after the first run's.
		PLACEMENTS.clear();

		final Widget tab = Widget.addTabInterface(BASE);

		sprite(BACKDROP, PANE_BACKDROP, 0, 0);
		sprite(CREST, 829, 65, 6);
		text(TITLE, FANCY, GOLD_BRIGHT, true, 87, 58);

		// The emblem is created by EloBadge rather than a local helper, so its placement has to be
		// recorded separately with at().
		EloBadge.addDynamic(BASE + EMBLEM, 44, 44);
		at(EMBLEM, 65, 66);

		text(TIER, BOLD, GOLD, true, 87, 122);
		text(BAND, SMALL, PARCHMENT, true, 87, 136);
		text(RATING_LABEL, SMALL, DIM, true, 87, 154);
		text(RATING_VALUE, BOLD, GOLD_BRIGHT, true, 87, 168);

		// The rest plate names the hover plate's id as its partner, and both are placed at (23,
		// 196), so they cover the same area.
		Widget.addHoverButton(BASE + VIEW_LADDER, 650, 128, 26, "View", -1, BASE + VIEW_LADDER_HOVER, 1);
		Widget.addHoveredButton(BASE + VIEW_LADDER_HOVER, 651, 128, 26, BASE + VIEW_LADDER_IMAGE);
		at(VIEW_LADDER, 23, 196);
		at(VIEW_LADDER_HOVER, 23, 196);

		Widget.addText(BASE + VIEW_LADDER_LABEL, "View Ladder", Widget.fonts, BOLD, PARCHMENT, true, true);
		at(VIEW_LADDER_LABEL, 87, 204);

		text(HINT, SMALL, DIM, true, 87, 232);

		tab.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			final int[] p = PLACEMENTS.get(i);
			tab.child(i, p[0], p[1], p[2]);
		}
	}

	private static void at(final int offset, final int x, final int y) {
		PLACEMENTS.add(new int[] { BASE + offset, x, y });
	}

	private static void sprite(final int offset, final int spriteId, final int x, final int y) {
		Widget.addSpriteLoader(BASE + offset, spriteId);
		at(offset, x, y);
	}

	private static void text(final int offset, final int font, final int color, final boolean centered, final int x, final int y) {
		Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
		at(offset, x, y);
	}

	private TabWidgets() {}

}
