package com.bribevex.graphics.widget.pkisland;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The island help window: a field map with a hidden fog overlay and camp pins,
 * guide rows beside it with a detail plaque, a worn-kit slot row, and
 * Join / Close buttons.
 */
public final class IslandHelpWidgets {

	public static final int BASE = 61000;

	/** Full-window backdrop sprite. */
	public static final int BACKDROP = 1;
	/** Header plaque behind the title. */
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	/** Crest icon on the header plaque. */
	public static final int CREST = 5;
	/** The field map sprite. */
	public static final int MAP = 6;
	/** Hidden fog overlay on the map. */
	public static final int FOG = 7;
	/** Hidden fog labels, {@link #FOG_LABELS} of them. */
	public static final int FOG_LABEL_BASE = 8;
	public static final int FOG_LABELS = 3;
	/** Centred line under the map. */
	public static final int HINT = 11;
	/** Detail plaque + {@link #DETAIL_LINES} text lines. */
	public static final int DETAIL = 12;
	public static final int DETAIL_TITLE = 13;
	public static final int DETAIL_LINE = 14;
	public static final int DETAIL_LINES = 4;
	/** Caption over the kit slot row. */
	public static final int KIT_LABEL = 19;
	/**
	 * Detail lines use 14-17 and the kit caption uses 19. Join reserves 20-23 and Close 24-27
	 * under the button layout.
	 */
	public static final int JOIN = 20;
	public static final int CLOSE = 24;
	/** Sub-slot: text label on a button. */
	public static final int LABEL = 3;

	/** Guide rows beside the map. */
	public static final int ROW_BASE = 100;
	/**
	 * Rows take 100-131, slots 200-215 and pins 300-315, so these ranges stay apart.
	 */
	public static final int ROW_STRIDE = 8;
	public static final int ROW_NAME = 3;
	public static final int ROW_NOTE = 4;
	public static final int MAX_ROWS = 4;

	/** Kit slot row, {@link #SLOTS} slots. */
	public static final int SLOT_BASE = 200;
	public static final int SLOT_STRIDE = 4;
	public static final int SLOT_ITEM = 1;
	public static final int SLOT_CAPTION = 2;
	public static final int SLOTS = 4;

	/** Hidden camp pins on the map, {@link #PINS} of them. */
	public static final int PIN_BASE = 300;
	public static final int PIN_STRIDE = 4;
	public static final int PIN_CAPTION = 2;
	public static final int PINS = 4;

	private static final int W = 512;
	private static final int H = 334;

	/** The map and its frame. */
	private static final int MAP_X = 10;
	private static final int MAP_Y = 42;
	private static final int MAP_FRAME = 4;
	private static final int MAP_PX = 236;

	/** Guide-row column. */
	private static final int COL_X = 286;
	private static final int COL_W = 214;
	private static final int ROW_Y = 42;
	private static final int ROW_H = 26;
	private static final int ROW_PITCH = 26;

	private static final int DETAIL_X = 286;
	private static final int DETAIL_Y = 146;

	/** Kit slot row. */
	private static final int KIT_Y = 244;
	private static final int KIT_X = 290;
	private static final int KIT_PITCH = 54;
	private static final int KIT_PX = 36;

	/** Button plates. */
	private static final int PLATE_W = 88;
	private static final int PLATE_H = 26;
	private static final int PLATE_Y = 304;

	private static final int PIN_W = 13;
	private static final int PIN_H = 17;

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;
	private static final int WHITE = 0xFFFFFF;
	private static final int EMBER = 0xE0813A;

	private static final int SMALL = 0;
	private static final int BOLD = 2;
	private static final int FANCY = 3;

	/** Accumulates {id, x, y} placements for the single total_children call. */
	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	private IslandHelpWidgets() {
	}

	public static void build() {
		PLACEMENTS.clear();

		Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);
		sprite(CREST, IslandSprites.CREST, 34, 10);
		text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 24);

		sprite(MAP, IslandSprites.MAP, MAP_X, MAP_Y);

		for (int r = 0; r < MAX_ROWS; r++)
			row(r);

		sprite(DETAIL, 773, DETAIL_X, DETAIL_Y);
		text(DETAIL_TITLE, BOLD, GOLD_BRIGHT, false, DETAIL_X + 8, DETAIL_Y + 7);
		for (int i = 0; i < DETAIL_LINES; i++)
			text(DETAIL_LINE + i, SMALL, PARCHMENT, false, DETAIL_X + 8, DETAIL_Y + 24 + i * 13);
		text(KIT_LABEL, SMALL, DIM, false, DETAIL_X + 8, KIT_Y - 12);

		for (int s = 0; s < SLOTS; s++)
			slot(s);

		// Centred on the map's inner area: 10+4+118 = 132.
		text(HINT, SMALL, PARCHMENT, true, MAP_X + MAP_FRAME + MAP_PX / 2, 292);

		button(JOIN, "Join the muster", "Join", MAP_X, PLATE_Y);
		button(CLOSE, "Close", "Close", 168, PLATE_Y);

		/** Fog and its labels start hidden; they are placed late so they draw over the map. */
		sprite(FOG, IslandSprites.FOG, MAP_X + MAP_FRAME, MAP_Y + MAP_FRAME);
		hidden(FOG);
		for (int i = 0; i < FOG_LABELS; i++) {
			// With MAP_PX=236, labels land 2, 80 and 118 px below the inner top edge.
			text(FOG_LABEL_BASE + i, SMALL, EMBER, true, MAP_X + MAP_FRAME + MAP_PX / 2, MAP_Y + MAP_FRAME + fogLabelY(i));
			hidden(FOG_LABEL_BASE + i);
		}

		// Pins are placed after the fog so they draw above it.
		for (int c = 0; c < PINS; c++)
			pin(c);

		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	/** Fog label i's y inside the map, scaled from a 256-unit map height. */
	private static int fogLabelY(int index) {
		// Has one entry per fog label and must stay FOG_LABELS long. Multiplying before dividing
		// keeps precision: 44*236/256 = 40.
		int[] halves = { 128, 44, 3 };
		int centre = MAP_PX / 2;
		return centre - halves[index] * MAP_PX / 256 + 2;
	}

	/** One guide row: alternating plate, hover plate, name and note. */
	private static void row(int r) {
		int y = ROW_Y + r * ROW_PITCH;
		int base = ROW_BASE + r * ROW_STRIDE;
		Widget.addHoverButton(BASE + base, r % 2 == 0 ? 770 : 771, COL_W, ROW_H, "Read", 0, BASE + base + 1, 1);
		Widget.addHoveredButton(BASE + base + 1, 772, COL_W, ROW_H, BASE + base + 2);
		at(base, COL_X, y);
		at(base + 1, COL_X, y);
		text(base + ROW_NAME, SMALL, WHITE, false, COL_X + 10, y + 4);
		text(base + ROW_NOTE, SMALL, DIM, false, COL_X + 10, y + 15);
	}

	/** One kit slot: a plate, the item on top and a caption under it. */
	private static void slot(int s) {
		int base = SLOT_BASE + s * SLOT_STRIDE;
		// Four 36px plates at a 54px pitch span x 290 to 488.
		int x = KIT_X + s * KIT_PITCH;
		sprite(base, IslandSprites.SLOT, x, KIT_Y);
		itemSlot(base + SLOT_ITEM, x + 2, KIT_Y + 2);
		text(base + SLOT_CAPTION, SMALL, GOLD, true, x + KIT_PX / 2, KIT_Y + 40);
	}

	/** One camp pin with its caption, hidden at the map's corner until placed. */
	private static void pin(int c) {
		int base = PIN_BASE + c * PIN_STRIDE;
		int x = MAP_X + MAP_FRAME;
		int y = MAP_Y + MAP_FRAME;
		Widget.addHoverButton(BASE + base, IslandSprites.PIN, PIN_W, PIN_H, "Camp", -1, BASE + base + 1, 1);
		// The hovered target is base+3 rather than base+2 because base+2 holds the caption.
		Widget.addHoveredButton(BASE + base + 1, IslandSprites.PIN_HOVER, PIN_W, PIN_H, BASE + base + 3);
		hidden(base);
		hidden(base + 1);
		at(base, x, y);
		at(base + 1, x, y);
		text(base + PIN_CAPTION, SMALL, GOLD_BRIGHT, true, x, y);
		hidden(base + PIN_CAPTION);
	}

	private static void hidden(int offset) {
		// The widget must already exist in the cache, so call this after it is created.
		Widget.interfaceCache[BASE + offset].hidden = true;
	}

	private static void at(int offset, int x, int y) {
		PLACEMENTS.add(new int[] { BASE + offset, x, y });
	}

	private static void sprite(int offset, int spriteId, int x, int y) {
		Widget.addSpriteLoader(BASE + offset, spriteId);
		at(offset, x, y);
	}

	private static void text(int offset, int font, int color, boolean centered, int x, int y) {
		Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
		at(offset, x, y);
	}

	/** A 1x1 item slot with no sprite padding. */
	private static void itemSlot(int offset, int x, int y) {
		Widget.addItemOnInterface(BASE + offset, BASE, new String[0]);
		Widget slot = Widget.interfaceCache[BASE + offset];
		slot.width = 1;
		slot.height = 1;
		slot.spritePaddingX = 0;
		slot.spritePaddingY = 0;
		at(offset, x, y);
	}

	private static void button(int offset, String tooltip, String label, int x, int y) {
		Widget.addHoverButton(BASE + offset, 650, PLATE_W, PLATE_H, tooltip, -1, BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, 651, PLATE_W, PLATE_H, BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
		Widget.addText(BASE + offset + LABEL, label, Widget.fonts, BOLD, PARCHMENT, true, true);
		at(offset + LABEL, x + PLATE_W / 2, y + 8);
	}
}
