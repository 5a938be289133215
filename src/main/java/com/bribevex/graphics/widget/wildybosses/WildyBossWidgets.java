package com.bribevex.graphics.widget.wildybosses;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.wilderness.HotZoneSprites;

import java.util.ArrayList;
import java.util.List;

/**
 * The wilderness boss compass: a scrollable map with boss pins, a boss list on the right, and
 * teleport / close buttons.
 *
 * Widgets (all offsets added to base 35000):
 *
 *   1          backdrop
 *   2, 5       header and crest
 *   3          title text
 *   6          map frame
 *   8..10      legend labels
 *   18         hint line
 *   20 / 24    teleport / close buttons
 *   30         the map pane; holds the zoom layers (31..33), the reticle (190) and the pins (200..)
 *   40 / 44    zoom in / zoom out buttons
 *   100..      boss rows
 */
public final class WildyBossWidgets {

	public static final int BASE = 35000;

	public static final int BACKDROP   = 1;
	public static final int HEADER     = 2;
	public static final int TITLE      = 3;
	public static final int CREST      = 5;
	// The frame around the map.
	public static final int FRAME      = 6;
	public static final int VIEWPORT   = 30;     // the map window, a scroll pane
	public static final int MAP        = 31;     // the world map, child inside the window
	// Three zoom levels of the map; all but the first start hidden.
	public static final int ZOOMS      = 3;      // 31,32,33

	public static final int ZOOM_IN    = 40;
	public static final int ZOOM_OUT   = 44;
	public static final int LEGEND_BASE= 8;		 // three legend labels
	public static final int LEGEND_LABELS = 3;
	public static final int HINT       = 18;
	public static final int CLOSE      = 24;
	public static final int TELEPORT   = 20;

	/** The cursor reticle, drawn over the map. */
	public static final int RETICLE    = 190;
	public static final int RETICLE_PX = 29;

	// Boss rows on the right.
	public static final int ROW_BASE   = 100;
	public static final int ROW_STRIDE = 6;      // button, hover, -, name, state
	public static final int ROW_NAME   = 3;
	public static final int ROW_STATE  = 4;
	public static final int MAX_ROWS   = 10;

	// Map pins, hidden until shown.
	public static final int SLOT_BASE  = 200;
	public static final int SLOT_STRIDE= 4;      // marker, pointer, -, label
	public static final int SLOT_LABEL = 3;
	public static final int SLOTS      = 10;

	// --- Layout ------------------------------------------------------------------------------

	private static final int W = 512, H = 334;

	private static final int MAP_X = 10, MAP_Y = 42;
	private static final int MAP_FRAME = 4;
	/**
	 * The pane spans x 14..258, so the 18 px zoom buttons at x 236 end at 254, inside it.
	 */
	private static final int MAP_PX = 244;

	private static final int LEGEND_X = 10, LEGEND_Y = 296;
	// Boss rows, in the panel's right half.
	private static final int COL_X = 286, COL_W = 214;
	private static final int ROW_Y = 44, ROW_H = 22, ROW_PITCH = 22;

	private static final int PLATE_W = 88, PLATE_H = 26, PLATE_Y = 296;

	private static final int PIN_W = WildyBossSprites.PIN_W;
	private static final int PIN_H = WildyBossSprites.PIN_H;

	private static final int ZOOM_PX = 18, ZOOM_X = 236, ZOOM_Y = 50;

	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT   = 0xD8C9A8;
	private static final int DIM         = 0x9A8D72;
	private static final int WHITE       = 0xFFFFFF;

	private static final int SMALL = 0, BOLD = 2, FANCY = 3;

	// Child placements collected while building, bound to their parent at the end.
	private static final List<int[]> PLACEMENTS = new ArrayList<int[]>();

	// The map pane's own children, collected separately and bound to the pane.
	private static final List<int[]> VIEW_PLACEMENTS = new ArrayList<int[]>();
	/**
	 * Decides which list at() adds to. viewport() points it at VIEW_PLACEMENTS while it builds the
	 * pane's children, then points it back.
	 */
	private static List<int[]> target = PLACEMENTS;

	public static void build() {
		// Clearing both lists and resetting target lets build() run again without duplicating
		// children.
		PLACEMENTS.clear();
		VIEW_PLACEMENTS.clear();
		target = PLACEMENTS;

		Widget root = Widget.addTabInterface(BASE);
		root.width = W; root.height = H;

		sprite(BACKDROP, 644, 0, 0);

		sprite(HEADER, 645, 21, 8);
		sprite(CREST, HotZoneSprites.CREST, 34, 10);
		// Centered on the panel, at x 256.
		text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 24);

		// The box, at the map's own size.
		sprite(FRAME, HotZoneSprites.FRAME, MAP_X, MAP_Y);

		// Labels sit 80 px apart, at x 10, 90 and 170.
		for (int i = 0; i < LEGEND_LABELS; i++)
			text(LEGEND_BASE + i, SMALL, PARCHMENT, false, LEGEND_X + i * 80, LEGEND_Y + 5);

		for (int i = 0; i < MAX_ROWS; i++) row(i);

		button(TELEPORT, "Teleport", "Teleport", COL_X, PLATE_Y);
		button(CLOSE, "Close", "Close", COL_X + COL_W - PLATE_W, PLATE_Y);

		// x 136 is the map's centre: 14 + 244 / 2.
		text(HINT, SMALL, PARCHMENT, true, 136, 317);

		// The pane is queued into root's list after the rows and buttons. The zoom buttons are
		// queued after it, so they follow it in the child order.
		viewport();

		// Zoom buttons over the map's corner.
		zoom(ZOOM_IN, HotZoneSprites.ZOOM_IN, HotZoneSprites.ZOOM_IN_HOVER, "Zoom in", ZOOM_X, ZOOM_Y);
		zoom(ZOOM_OUT, HotZoneSprites.ZOOM_OUT, HotZoneSprites.ZOOM_OUT_HOVER, "Zoom out", ZOOM_X, ZOOM_Y + 21);

		// Must come last, so the pane added by viewport() and the zoom buttons are included.
		place(root, PLACEMENTS);
	}

	/**
	 * Builds the map pane: the zoom layers, the cursor reticle and the pins, all direct children of
	 * the pane.
	 */
	private static void viewport() {
		Widget view = Widget.addTabInterface(BASE + VIEWPORT);
		view.width = MAP_PX;
		view.height = MAP_PX;
		view.scrollMax = 0;

		target = VIEW_PLACEMENTS;
		for (int layer = 0; layer < ZOOMS; layer++) {
			// All layers sit at 0,0 on top of one another; visibility decides which one shows.
			sprite(MAP + layer, HotZoneSprites.map(layer), 0, 0);
			// Only the first zoom level starts visible.
			if (layer > 0) hidden(MAP + layer);
		}
		// The pin and the cursor reticle live in here too, so they are drawn over the map and move
		// with it when the view is scrolled.
		sprite(RETICLE, HotZoneSprites.RETICLE, 0, 0);
		hidden(RETICLE);

		// Pins are queued after the layers and the reticle, so they come later in the pane's child
		// list.
		for (int p = 0; p < SLOTS; p++) slot(p);
		target = PLACEMENTS;

		place(view, VIEW_PLACEMENTS);

		// 14, 46 is the map origin plus the frame border: 10 + 4, 42 + 4.
		at(VIEWPORT, 14, 46);
	}

	/**
	 * Sets the parent's children from the collected placements.
	 */
	private static void place(Widget parent, List<int[]> list) {
		// Child index follows queue order.
		parent.totalChildren(list.size());
		for (int i = 0; i < list.size(); i++) {
			int[] place = list.get(i);
			parent.child(i, place[0], place[1], place[2]);
		}
	}

	// --- Builders ------------------------------------------------------------------------------

	private static void row(int i) {
		int y = ROW_Y + i * ROW_PITCH;
		int c = ROW_BASE + i * ROW_STRIDE;
		// i % 2 alternates between two row sprites. Each row uses ids c..c+4 and c+2 is passed on,
		// so stride 6 leaves c+5 free. Row 9 ends at id 158, and at y 242 + 22 = 264, above the
		// plates at 296.
		Widget.addHoverButton(BASE + c, HotZoneSprites.ROW + (i % 2), COL_W, ROW_H, "Select", 0, BASE + c + 1, 1);
		Widget.addHoveredButton(BASE + c + 1, HotZoneSprites.ROW_SEL, COL_W, ROW_H, BASE + c + 2);
		at(c, COL_X, y);
		at(c + 1, COL_X, y);
		text(c + ROW_NAME, SMALL, WHITE, false, COL_X + 10, y + 2);
		text(c + ROW_STATE, SMALL, DIM, false, COL_X + 10, y + 12);
	}

	private static void slot(int i) {
		int c = SLOT_BASE + i * SLOT_STRIDE;
		// Rest and hover use the same portrait. Slot 9 uses ids 236..239.
		Widget.addHoverButton(BASE + c, WildyBossSprites.pin(i), PIN_W, PIN_H, "Select", 0, BASE + c + 1, 1);
		Widget.addHoveredButton(BASE + c + 1, WildyBossSprites.pin(i), PIN_W, PIN_H, BASE + c + 2);
		// Pins start hidden at 0,0 inside the pane.
		hidden(c); hidden(c + 1);
		at(c, 0, 0); at(c + 1, 0, 0);
		// The boss name, over the pin.
		text(c + SLOT_LABEL, SMALL, GOLD_BRIGHT, true, 0, 0);
		hidden(c + SLOT_LABEL);
	}

	private static void hidden(int child) {
		// Only works after the widget has been created by one of the builders.
		Widget w = Widget.interfaceCache[BASE + child];
		w.hidden = true;
	}

	private static void at(int child, int x, int y) {
		// Queued; bound to the parent by place().
		target.add(new int[] { BASE + child, x, y });
	}

	private static void sprite(int child, int spriteId, int x, int y) {
		Widget.addSpriteLoader(BASE + child, spriteId);
		at(child, x, y);
	}

	private static void text(int child, int font, int colour, boolean centered, int x, int y) {
		Widget.addText(BASE + child, "", Widget.fonts, font, colour, centered, false, false, true);
		at(child, x, y);
	}

	private static void zoom(int child, int rest, int hover, String tip, int x, int y) {
		// Uses child..child+2. ZOOM_IN takes 40..42, so it stays clear of ZOOM_OUT at 44. The 21
		// px step leaves 3 px between the two 18 px buttons.
		Widget.addHoverButton(BASE + child, rest, ZOOM_PX, ZOOM_PX, tip, -1, BASE + child + 1, 1);
		Widget.addHoveredButton(BASE + child + 1, hover, ZOOM_PX, ZOOM_PX, BASE + child + 2);
		at(child, x, y);
		at(child + 1, x, y);
	}

	private static void button(int child, String tip, String label, int x, int y) {
		// Uses child..child+3. TELEPORT 20..23 and CLOSE 24..27 do not overlap. Close at x 412
		// ends at 500, the column's right edge.
		Widget.addHoverButton(BASE + child, 650, PLATE_W, PLATE_H, tip, -1, BASE + child + 1, 1);
		Widget.addHoveredButton(BASE + child + 1, 651, PLATE_W, PLATE_H, BASE + child + 2);
		at(child, x, y);
		at(child + 1, x, y);
		Widget.addText(BASE + child + 3, label, Widget.fonts, BOLD, PARCHMENT, true, true);
		// Centred on the plate: x + 44.
		at(child + 3, x + PLATE_W / 2, y + 8);
	}

	private WildyBossWidgets() { }
}
