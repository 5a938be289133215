package com.bribevex.graphics.widget.outfits;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the outfit browser interface: slot and colour filter tabs, page
 * buttons and a scrolling grid of claimable items.
 *
 * Placements are collected as the tree is built and then written to the root
 * in one pass, so child indices never have to be counted by hand.
 */
public final class OutfitWidgets {

	public static final int BASE = 63300;

	/** Offsets of the slot and colour filter tabs, and the stride between tabs. */
	private static final int SLOT_TAB = 40, COLOR_TAB = 100, STRIDE = 4;
	private static final int LIST = 150, ART = 580;

	/** Grid cells use their own id range rather than offsets from BASE. */
	public static final int TILE_BUTTON = 63500, TILE_SLOT = 63600;
	/**
	 * Ranges of 60 ids each: names start at 63660 and second lines at 63720. With more than 48
	 * tiles, the highlight ids (TILE_BUTTON + 280 + i) would run into the TILE_BUTTON + 328 + i
	 * ids.
	 */
	public static final int TILE_NAME = TILE_SLOT + 60, TILE_NAME_2 = TILE_NAME + 60;

	public static final int MAX_TILES = 48;

	private static final int ROOT_HEIGHT = 468;

	/** Full rows visible in the list, and the pitch between them. */
	private static final int VISIBLE_ROWS = 5, ROW_PITCH = 58;

	private static final List<int[]> PLACES = new ArrayList<>();

	private static final int GOLD = 0xd5ad45, GOLD_DARK = 0x6e5421;
	private static final int PARCHMENT = 0xe7d6a5, INK = 0x17130f, WELL = 0x211b15;
	private static final int ACCENT = 0x9c3427, MUTED = 0xa99c82;

	public static void build() {
		// Clearing here keeps a second build from adding every child twice.
		PLACES.clear();
		Widget root = Widget.addTabInterface(BASE);
		root.width = 512;
		root.height = ROOT_HEIGHT;

		// The order of at() calls becomes the child order, so the backdrop sprite is placed first
		// and the list last.
		sprite(1, 644, 0, 0);

		panel(586, 0, 328, 512, 140, INK, 255);
		outline(587, 16, 328, 480, 140, GOLD_DARK);
		sprite(2, 645, 21, 6);
		text(3, 3, 0xffd257, true, 256, 18);

		panel(580, 16, 54, 116, 374, INK, 215);
		outline(581, 16, 54, 116, 374, GOLD_DARK);
		panel(582, 140, 54, 356, 374, INK, 215);
		outline(583, 140, 54, 356, 374, GOLD_DARK);

		panel(584, 146, 118, 344, 305, WELL, 170);
		outline(585, 146, 118, 344, 305, GOLD_DARK);
		text(8, 1, GOLD, false, 150, 103);
		textRight(9, 0, MUTED, 486, 104);
		text(10, 0, MUTED, false, 20, 450);

		// Slot tabs take offsets 40 to 75, and their right-hand labels take 76 to 84, just past
		// them.
		for (int i = 0; i < 9; i++) slotTab(i);
		for (int i = 0; i < 9; i++) colorTab(i);

		button(16, "Search", "Search", 146, 434, 78);
		button(20, "Previous page", "Prev", 230, 434, 58);
		button(24, "Next page", "Next", 294, 434, 58);
		button(12, "Close", "Close", 408, 434, 78);

		grid();

		at(LIST, LIST, 123);

		// The child count comes from the recorded placements, so adding a placement needs no index
		// bookkeeping.
		root.totalChildren(PLACES.size());
		for (int i = 0; i < PLACES.size(); i++) {
			int[] p = PLACES.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	/** Button and highlight take the first two offsets of a tab, its label the fourth. */
	private static void slotTab(int i) {
		int id = SLOT_TAB + i * STRIDE;
		// Tabs are 25 pixels apart; the ninth tab sits at y = 261.
		int y = 61 + i * 25;
		Widget.addHoverButton(BASE + id, 654, 104, 24, "Filter slot", 0, BASE + id + 1, 1);
		Widget.addHoveredButton(BASE + id + 1, 655, 104, 24, BASE + id + 2);
		at(id, 22, y);
		at(id + 1, 22, y);
		text(id + 3, 0, PARCHMENT, false, 29, y + 4);
		textRight(76 + i, 0, MUTED, 118, y + 4);
	}

	/** Colour tabs are a plain panel under an invisible click area. */
	private static void colorTab(int i) {
		int id = COLOR_TAB + i * STRIDE;
		// Colour tabs form a 3 by 3 grid; tab 4 lands at (263, 70).
		int x = 150 + (i % 3) * 113;
		int y = 54 + (i / 3) * 16;
		clickable(id, 108, 16, "Filter colour");
		// Panel ids run 610 to 627, two per tab; only the first tab gets the accent fill.
		panel(610 + i * 2, x, y, 108, 16, i == 0 ? ACCENT : WELL, 0);
		outline(611 + i * 2, x, y, 108, 16, GOLD_DARK);
		at(id, x, y);
		text(id + 3, 0, PARCHMENT, true, x + 54, y + 2);
	}

	/**
	 * Scrolling list of item tiles, four per row. Each tile is a hover button,
	 * its highlight, an item slot and two lines of text.
	 */
	private static void grid() {
		Widget list = Widget.addTabInterface(OutfitWidgets.BASE + LIST);
		// 240 = MAX_TILES (48) times the five children each tile adds, so this must change along
		// with MAX_TILES.
		list.totalChildren(240);
		int child = 0;
		for (int i = 0; i < MAX_TILES; i++) {
			int x = (i % 4) * 84;
			int y = (i / 4) * ROW_PITCH;
			Widget.addHoverButton(TILE_BUTTON + i, 681, 80, 66, "Claim item", 0, TILE_BUTTON + 280 + i, 1, new String[] { "Claim" });
			Widget.addHoveredButton(TILE_BUTTON + 280 + i, 682, 80, 66, TILE_BUTTON + 328 + i);
			Widget.addItemOnInterface(TILE_SLOT + i, BASE + LIST, new String[0]);
			Widget.interfaceCache[TILE_SLOT + i].width = 1;
			Widget.interfaceCache[TILE_SLOT + i].height = 1;
			Widget.addText(TILE_NAME + i, "", Widget.fonts, 0, PARCHMENT, true, true);
			Widget.addText(TILE_NAME_2 + i, "", Widget.fonts, 0, MUTED, true, true);
			list.child(child++, TILE_BUTTON + i, x, y);
			list.child(child++, TILE_BUTTON + 280 + i, x, y);
			list.child(child++, TILE_SLOT + i, x + 24, y + 3);
			list.child(child++, TILE_NAME + i, x + 40, y + 35);
			list.child(child++, TILE_NAME_2 + i, x + 40, y + 45);
		}
		list.width = 336;
		list.height = 298;
		// 12 rows times 58 pixels gives a scroll height of 696.
		list.scrollMax = (MAX_TILES / 4) * ROW_PITCH;
	}

	private static void button(int off, String tooltip, String label, int x, int y, int width) {
		Widget.addHoverButton(BASE + off, 650, width, 26, tooltip, -1, BASE + off + 1, 1);
		Widget.addHoveredButton(BASE + off + 1, 651, width, 26, BASE + off + 2);
		at(off, x, y);
		at(off + 1, x, y);
		Widget.addText(BASE + off + 3, label, Widget.fonts, 1, PARCHMENT, true, true);
		// The label is centred on the button and sits 7 pixels below its top.
		at(off + 3, x + width / 2, y + 7);
	}

	private static void clickable(int off, int width, int height, String tooltip) {
		// Invisible area that only carries a tooltip.
		Widget.addPixels(BASE + off, 0, 0, width, height, 255, true);
		Widget.interfaceCache[BASE + off].tooltip = tooltip;
	}

	private static void panel(int off, int x, int y, int w, int h, int colour, int alpha) {
		Widget.addPixels(BASE + off, colour, w, h, alpha, true);
		at(off, x, y);
	}

	private static void outline(int off, int x, int y, int w, int h, int colour) {
		Widget.addPixels(BASE + off, colour, w, h, 0, false);
		at(off, x, y);
	}

	private static void sprite(int off, int sprite, int x, int y) {
		Widget.addSpriteLoader(BASE + off, sprite);
		at(off, x, y);
	}

	private static void text(int off, int font, int colour, boolean centred, int x, int y) {
		Widget.addText(BASE + off, "", Widget.fonts, font, colour, centred, true);
		at(off, x, y);
	}

	private static void textRight(int off, int font, int colour, int x, int y) {
		Widget.addText(BASE + off, "", Widget.fonts, font, colour, false, true, false, true);
		// With right alignment, x is the text's right edge; for example, 486 lines it up with the
		// list well.
		Widget.interfaceCache[BASE + off].rightAlignedText = true;
		at(off, x, y);
	}

	private static void at(int off, int x, int y) {
		// Ids are stored absolute, so root.child receives real widget ids.
		PLACES.add(new int[] { BASE + off, x, y });
	}

	private OutfitWidgets() {}
}
