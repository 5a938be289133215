package com.bribevex.graphics.widget.pets;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Component ids and layout for the pets panel.
 */
public final class PetWidgets {

	/** Root interface. */
	public static final int BASE = 46000;

	// ---- Root children. ----

	public static final int BACKDROP = 1;
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;
	public static final int SIDE = 5;
	public static final int CARD = 6;
	public static final int WELL = 7;
	public static final int CAPTION = 8;

	/** The caption's tally, right-aligned. */
	public static final int CAPTION_COUNT = 9;
	public static final int HINT = 10;
	/**
	 * CLOSE spans 12 to 15 (button, hover, hover image, label). Offset 11 is left unused.
	 */
	public static final int CLOSE = 12;

	// ---- Tab column. ----

	/** First tab component. */
	public static final int TAB_BASE = 20;
	/** Ids reserved per tab: button, hover, hover image, label. */
	public static final int TAB_STRIDE = 4;
	/** Tabs the column seats. */
	public static final int MAX_TABS = 9;
	/** Per-tab count labels, after the grid list. */
	public static final int TAB_COUNT_BASE = 61;

	// ---- Grid. ----

	/** The scrolling list of tiles. */
	public static final int LIST = 60;

	/** Offset of a tab's label from its button. */
	public static final int LABEL = 3;

	// ---- Per-tile id ranges, indexed by tile. ----

	public static final int TILE_BUTTON = 46100;
	/**
	 * Each range is 100 wide, so a MAX_TILES above 100 would run into the next range.
	 */
	public static final int TILE_HOVER_BOX = 46200;
	public static final int TILE_HOVER_IMAGE = 46300;
	/** The tile's item slot. */
	public static final int TILE_SLOT = 46400;
	public static final int TILE_NAME = 46500;
	public static final int TILE_NAME_2 = 46600;

	/** Tiles the grid holds. */
	public static final int MAX_TILES = 60;

	// ---- Geometry. ----

	private static final int W = 512;

	/** Tiles across the grid; the rest wrap into rows. */
	public static final int COLUMNS = 4;
	private static final int TILE_W = 80;
	private static final int TILE_H = 66;
	private static final int GUTTER = 2;

	/** The scrolling grid's bounds. */
	private static final int LIST_X = 144;
	private static final int LIST_Y = 84;
	private static final int LIST_W = COLUMNS * 82; // 80 wide + 2 gutter.
	private static final int LIST_H = 206;

	private static final int SIDE_X = 16;
	private static final int SIDE_Y = 58;

	private static final int TAB_X = 23;
	private static final int TAB_Y = 66;
	private static final int TAB_W = 104;
	private static final int TAB_H = 24;
	private static final int TAB_PITCH = 26;

	/**
	 * The card and well sit four left of the list, at x 140.
	 */
	private static final int GRID_X = LIST_X - 4;

	/** Rows scroll by: tile height plus the gutter. */
	public static final int ROW_PITCH = TILE_H + GUTTER;

	// ---- Paints. ----

	private static final int GOLD = 0xFF981F; // The label gold.
	/** The title gold; brighter than a label's. */
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;

	/** Small. */
	private static final int SMALL = 0;

	private static final int BOLD = 2;

	/** The display face. */
	private static final int FANCY = 3;

	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	private PetWidgets() {
	}

	/** Builds every component and places the interface tree. */
	public static void build() {
		// PLACEMENTS is static. Clearing it keeps a rebuild from placing every child twice.
		PLACEMENTS.clear();

		Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = 334;

		// Backdrop and header.
		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);
		text(TITLE, FANCY, GOLD_BRIGHT, true, 256, 15);
		text(SUBTITLE, SMALL, PARCHMENT, true, 256, 36);

		// Tabs seat down the left.
		sprite(SIDE, PetSprites.SIDE, SIDE_X, SIDE_Y);
		for (int i = 0; i < MAX_TABS; i++) {
			tab(i);
		}

		sprite(CARD, PetSprites.CARD_TOP, GRID_X, SIDE_Y);

		// The caption, with a right-aligned count beside it.
		text(CAPTION, BOLD, GOLD_BRIGHT, false, 148, 62);
		textRight(CAPTION_COUNT, SMALL, PARCHMENT, 484, 63);

		sprite(WELL, PetSprites.WELL, GRID_X, 80);
		grid();
		at(LIST, LIST_X, LIST_Y);

		text(HINT, SMALL, DIM, false, 20, 302);

		button(CLOSE, "Close", "Close", W - 118, 300);

		// The root is sized from PLACEMENTS, so everything placed by at() must come first.
		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	/** The scrolling tile grid: button, hover box, item slot and two name lines per tile. */
	private static void grid() {
		Widget list = Widget.addTabInterface(BASE + LIST);
		// This must equal the five child() calls per tile below: 60 × 5 = 300.
		list.totalChildren(MAX_TILES * 5);

		int i = 0;
		for (int t = 0; t < MAX_TILES; t++) {
			// Columns sit at 0, 82, 164 and 246, and the last ends at 326 inside the 328-wide
			// list. Tile t is in row t / 4, 68 pixels per row.
			int x = (t % COLUMNS) * (TILE_W + GUTTER);
			int y = (t / COLUMNS) * ROW_PITCH;

			int button = TILE_BUTTON + t;
			int hoverBox = TILE_HOVER_BOX + t;
			int image = TILE_HOVER_IMAGE + t;
			int item = TILE_SLOT + t;
			int name = TILE_NAME + t;

			// The tile is a well tile (681) with its hover (682).
			Widget.addHoverButton(button, PetSprites.TILE, TILE_W, TILE_H, "Spawn", 0, hoverBox, 1,
					new String[] { "Spawn", "Take item", "Follow me" });
			Widget.addHoveredButton(hoverBox, PetSprites.TILE_HOVER, TILE_W, TILE_H, image);

			// An item slot holding the tile's pet.
			Widget.addItemOnInterface(item, BASE + LIST, new String[0]);
			Widget slot = Widget.interfaceCache[item];
			slot.width = 1;
			slot.height = 1;
			slot.spritePaddingX = 0;
			slot.spritePaddingY = 0;

			// Two lines for the name.
			Widget.addText(name, "", Widget.fonts, SMALL, PARCHMENT, true, true);
			Widget.addText(TILE_NAME_2 + t, "", Widget.fonts, SMALL, PARCHMENT, true, true);

			// Tile t takes child indices 5t to 5t + 4. Its hover image id goes to the hover box
			// but is never placed.
			list.child(i++, button, x, y);
			list.child(i++, hoverBox, x, y);
			list.child(i++, item, x + TILE_W / 2 - 16, y + 6);
			// The two name lines sit at 41 and 51, ten apart, centred on the tile.
			list.child(i++, name, x + TILE_W / 2, y + 41);
			list.child(i++, TILE_NAME_2 + t, x + TILE_W / 2, y + 51);
		}

		list.width = LIST_W;
		// scrollMax below is 60 / 4 = 15 rows × 68 = 1020. The division floors, so it counts only
		// full rows of COLUMNS.
		list.height = LIST_H;

		// Scrolls the full fifteen rows of tiles.
		list.scrollMax = (MAX_TILES / COLUMNS) * ROW_PITCH;
	}

	/** A tab: button, hover, label, and a right-aligned count. */
	private static void tab(int index) {
		// Tab i takes offsets 20 + 4i to 23 + 4i. With nine tabs the last label is 55; ten would
		// end at 59, just under LIST at 60. Counts run from 61 to 60 + MAX_TABS.
		int b = TAB_BASE + index * TAB_STRIDE;
		int x = TAB_X;
		// Rows are 26 apart for 24-high tabs. The last, i = 8, sits at 274 and ends at 298.
		int y = TAB_Y + index * TAB_PITCH;

		Widget.addHoverButton(BASE + b, 654, TAB_W, TAB_H, "Select", 0, BASE + b + 1, 1);
		Widget.addHoveredButton(BASE + b + 1, 655, TAB_W, TAB_H, BASE + b + 2);

		at(b, x, y);
		at(b + 1, x, y);
		text(b + 3, SMALL, GOLD, false, x + 9, y + 5);
		// The count's right edge is 23 + 104 − 7 = 120, seven in from the tab's edge.
		textRight(TAB_COUNT_BASE + index, SMALL, DIM, x + TAB_W - 7, y + 5);
	}

	private static void at(int field, int x, int y) {
		PLACEMENTS.add(new int[] { BASE + field, x, y });
	}

	private static void sprite(int field, int sprite, int x, int y) {
		Widget.addSpriteLoader(BASE + field, sprite);
		at(field, x, y);
	}

	private static void text(int field, int font, int colour, boolean centred, int x, int y) {
		Widget.addText(BASE + field, "", Widget.fonts, font, colour, centred, true);
		at(field, x, y);
	}

	/** Right-aligned: {@code x} is where the text's edge sits. */
	private static void textRight(int field, int font, int colour, int x, int y) {
		Widget.addText(BASE + field, "", Widget.fonts, font, colour, false, true, false, true);
		Widget.interfaceCache[BASE + field].rightAlignedText = true;
		at(field, x, y);
	}

	/** A button with a centred label. */
	private static void button(int field, String tooltip, String text, int x, int y) {
		// This uses the same four-id layout as the tabs, with the hover image at field + 2 never
		// placed. The 44 is half the 88 width.
		Widget.addHoverButton(BASE + field, 650, 88, 26, tooltip, -1, BASE + field + 1, 1);
		Widget.addHoveredButton(BASE + field + 1, 651, 88, 26, BASE + field + 2);

		at(field, x, y);
		at(field + 1, x, y);
		Widget.addText(BASE + field + 3, text, Widget.fonts, BOLD, PARCHMENT, true, true);
		at(field + 3, x + 44, y + 8);
	}
}
