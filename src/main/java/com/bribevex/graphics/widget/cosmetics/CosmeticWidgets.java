/*
 * Builds a 512 by 334 interface at id 70000 for choosing name colours and menu border frames.
 * build registers backdrop, header and text widgets on the root, then two panes at the same spot,
 * a hint and three hover buttons; each placement is queued in PLACEMENTS and becomes a root child
 * in queue order. Each pane holds twelve clickable tiles with name and state text, plus a framed
 * preview box. All text starts empty.
 */
package com.bribevex.graphics.widget.cosmetics;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public final class CosmeticWidgets {

	public static final int BASE = 70000;

	public static final int BACKDROP = 1;
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;
	public static final int HINT = 5;

	public static final int NAV_COLOURS = 8;
	public static final int NAV_FRAMES = 12;
	public static final int CLOSE = 16;

	public static final int COLOURS = 40;

	public static final int FRAMES = 42;

	/**
	 * STRIDE spaces swatch ids four apart, so colour tile 11's swatch is 70144; LABEL is the
	 * offset of a button's caption from its hover id.
	 */
	public static final int STRIDE = 4;
	public static final int LABEL = 3;

	public static final int TILES = 12;
	/**
	 * Added to every pane child id for the frames pane to keep it clear of the colours pane:
	 * colour name ids 70200-70211 become 70500-70511.
	 */
	public static final int PANE_SPAN = 300;

	public static final int T_SWATCH = 70100;
	public static final int T_NAME = 70200;
	public static final int T_STATE = 70240;

	public static final int P_RAIL = 70260;
	public static final int P_RAILS = 4;
	public static final int P_PLATE = 70270;
	public static final int P_HEAD = 70271;
	public static final int P_NAME = 70272;
	public static final int P_NOTE = 70273;
	public static final int P_CAPTION = 70274;

	private static final int W = 512;
	private static final int H = 334;
	private static final int MARGIN = 30;

	private static final int PANE_X = MARGIN;
	private static final int PANE_Y = 56;
	private static final int PANE_W = W - MARGIN * 2;
	private static final int PANE_H = 244;
	private static final int BUTTON_Y = H - 30;
	private static final int BUTTON_W = 88;
	private static final int BUTTON_PITCH = 94;

	private static final int GRID_X = 8;
	private static final int GRID_Y = 10;
	private static final int COLS = 3;
	private static final int TILE_W = 88;
	private static final int TILE_H = 22;
	private static final int COL_PITCH = 100;
	private static final int ROW_PITCH = 54;
	private static final int NAME_Y = 26;
	private static final int STATE_Y = 45;

	private static final int PV_X = 312;
	private static final int PV_Y = 30;
	private static final int PV_W = 132;
	private static final int PV_H = 110;
	private static final int RAIL = 2;

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;

	private static final int SMALL = 0;
	private static final int BOLD = 2;
	private static final int FANCY = 3;

	private static final int DEFAULT_SWATCH = 0xF8F8F8;
	private static final int MENU_PLATE = 0x5D5447;

	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	private CosmeticWidgets() {
	}

	public static void build() {
		// Cleared first so a repeated build does not queue children twice.
		PLACEMENTS.clear();
		Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);
		text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
		text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 37);

		pane(COLOURS);
		at(COLOURS, PANE_X, PANE_Y);
		// Both panes are placed at the same position on the root.
		pane(FRAMES);
		at(FRAMES, PANE_X, PANE_Y);

		text(HINT, SMALL, DIM, true, W / 2, PANE_Y + PANE_H - 16);
		// Each button claims offsets n, n+1 and n+3, so NAV_COLOURS, NAV_FRAMES and CLOSE sit four
		// apart and their ids do not overlap.
		button(NAV_COLOURS, "Name colours", "Colours", PANE_X, BUTTON_Y);
		button(NAV_FRAMES, "Menu border frames", "Frames",
				PANE_X + BUTTON_PITCH, BUTTON_Y);
		button(CLOSE, "Close", "Close", 406, BUTTON_Y);

		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	private static void pane(int offset) {
		// The frames pane uses ids shifted by PANE_SPAN from the colours pane.
		int set = offset == FRAMES ? PANE_SPAN : 0;
		Widget pane = Widget.addTabInterface(BASE + offset);
		List<int[]> kids = new ArrayList<>();

		for (int t = 0; t < TILES; t++) {
			// Tiles run left to right in rows of three: tile 5 is column 2, row 1, so tx = 8 + 200
			// = 208 and ty = 10 + 54 = 64; twelve tiles make four rows.
			int tx = GRID_X + (t % COLS) * COL_PITCH;
			int ty = GRID_Y + (t / COLS) * ROW_PITCH;
			kids.add(buttonRectAt(T_SWATCH + set + t * STRIDE,
					DEFAULT_SWATCH, TILE_W, TILE_H, "Wear this", tx, ty));
			// Name and state text are centred on the tile's 88-pixel swatch, at tx + 44.
			kids.add(textAt(T_NAME + set + t, BOLD, PARCHMENT,
					tx + TILE_W / 2, ty + NAME_Y));
			kids.add(textAt(T_STATE + set + t, SMALL, DIM, tx + TILE_W / 2,
					ty + STATE_Y));
		}

		// Four rails outline the preview box; the plate below is inset 2 pixels, so its 128 by 106
		// exactly fills the 132 by 110 box inside them.
		for (int r = 0; r < P_RAILS; r++) {
			int[] rect = railRect(r);
			kids.add(rectAt(P_RAIL + set + r, MENU_PLATE, rect[2], rect[3],
					rect[0], rect[1]));
		}
		kids.add(rectAt(P_PLATE + set, MENU_PLATE, 128, 106, PV_X + 2, PV_Y + 2));

		// 66 is half of PV_W, so preview text is centred on the box at x 378.
		int cx = PV_X + 66;
		kids.add(textAt(P_HEAD + set, BOLD, 0xFFFFFF, cx, 38));
		kids.add(textAt(P_NAME + set, BOLD, DEFAULT_SWATCH, cx, 70));
		kids.add(textAt(P_NOTE + set, SMALL, PARCHMENT, cx, 92));
		// The caption sits below the box: PV_H + 38 = 148, past the box's bottom edge at 140.
		kids.add(textAt(P_CAPTION + set, SMALL, GOLD, cx, PV_H + 38));

		pane.totalChildren(kids.size());
		for (int i = 0; i < kids.size(); i++) {
			int[] k = kids.get(i);
			pane.child(i, k[0], k[1], k[2]);
		}

		pane.width = PANE_W;
		pane.height = PANE_H;
		pane.scrollMax = 0;
	}

	// Returns {x, y, width, height} of one border rail of the preview box.
	private static int[] railRect(int rail) {
		switch (rail) {
			case 0: return new int[] { PV_X, PV_Y, PV_W, RAIL };
			case 1: return new int[] { PV_X, PV_Y + PV_H - RAIL, PV_W, RAIL };
			case 2: return new int[] { PV_X, PV_Y, RAIL, PV_H };
			// Case 1 puts the bottom rail at 30 + 110 - 2 = 138; any index outside 0-2 gives the
			// right rail at x 442.
			default: return new int[] { PV_X + PV_W - RAIL, PV_Y, RAIL, PV_H };
		}
	}

	private static void at(int offset, int x, int y) {
		PLACEMENTS.add(new int[] { BASE + offset, x, y });
	}

	private static void sprite(int offset, int sprite, int x, int y) {
		Widget.addSpriteLoader(BASE + offset, sprite);
		at(offset, x, y);
	}

	private static void text(int offset, int font, int color,
			boolean center, int x, int y) {
		Widget.addText(BASE + offset, "", Widget.fonts, font, color, center,
				false, false, true);
		at(offset, x, y);
	}

	private static int[] textAt(int id, int font, int color, int x, int y) {
		Widget.addText(id, "", Widget.fonts, font, color, true, false, false, true);
		return new int[] { id, x, y };
	}

	private static int[] rectAt(int id, int color, int w, int h, int x, int y) {
		Widget.addPixels(id, color, w, h, 0, true);
		return new int[] { id, x, y };
	}

	private static int[] buttonRectAt(int id, int color, int w, int h,
			String tip, int x, int y) {
		Widget.addPixels(id, color, w, h, 0, true);
		Widget rect = Widget.interfaceCache[id];
		rect.atActionType = 1;
		rect.tooltip = tip;
		return new int[] { id, x, y };
	}

	private static void button(int offset, String tip, String label, int x,
			int y) {
		// The normal-state button names offset + 1 as its hovered widget, and both are placed at
		// the same position.
		Widget.addHoverButton(BASE + offset, 650, BUTTON_W, 26, tip, -1,
				BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, 26,
				BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
		Widget.addText(BASE + offset + LABEL, label, Widget.fonts, BOLD,
				PARCHMENT, true, true);
		// The caption is centred on the 88-pixel button, 8 pixels below its top.
		at(offset + LABEL, x + BUTTON_W / 2, y + 8);
	}
}
