package com.bribevex.graphics.widget.petbox;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Component ids for the pet mystery box roller.
 */
public final class PetBoxWidgets {

	/** Root interface. */
	public static final int BASE = 36000;

	// ---- Pane linkage. ----

	public static final int BACKDROP = 1;
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;
	public static final int RIBBON = 5;
	public static final int BANNER = 6;
	public static final int HINT = 7;
	/**
	 * CLOSE takes four offsets, 8 to 11: button, hover, hover image and label. The next free
	 * offset is 12.
	 */
	public static final int CLOSE = 8;

	private static final int W = 512;
	private static final int H = 334;
	private static final int PANE_X = 0;
	private static final int PANE_Y = 84;
	private static final int PANE_W = 512;
	private static final int PANE_H = 210;

	private static final int RIBBON_W = 300;
	private static final int RIBBON_H = 28;
	private static final int RIBBON_Y = 56;

	private static final int CENTRE_X = 256;

	// ---- The reel. ----

	public static final int REEL = 20;

	private static final int CELL_W = 80;
	private static final int CELL_H = 66;
	private static final int CELL_GUTTER = 6;

	/** Start-to-start distance. Six gutter plus eighty wide is eighty-six. */
	private static final int CELL_PITCH = CELL_W + CELL_GUTTER;

	/** Five cells across: 5 × 86 − 6 = 424. */
	private static final int STRIP_W = CELL_PITCH * 5 - CELL_GUTTER;

	private static final int STRIP_X = CENTRE_X - STRIP_W / 2; // 44.
	private static final int STRIP_Y = 40;

	/** Marker drawn over the centre cell. */
	public static final int L_MARKER = 36100;

	/** Flash centred on the centre cell. */
	public static final int L_FLASH = 36101;

	/** The well tile behind cell {@code slot}. */
	public static final int L_PLATE = 36110;

	/** The item on it. */
	public static final int L_MODEL = 36120;

	/** Its name. */
	public static final int L_NAME = 36130;

	/** Five well tiles, five item models, five name labels. */
	public static final int CELLS = 5;

	/** The middle cell, under the marker. */
	public static final int CENTRE = (CELLS - 1) / 2;

	/** Line beneath the strip. */
	public static final int L_LINE = 36140;

	/** How far the marker reaches past the cell on each side. */
	private static final int MARKER_PAD = 4;

	/** Size of the square flash sprite. */
	private static final int FLASH = 148;

	// ---- The reveal. ----

	/** The result's pane. */
	public static final int RESULT = 22;

	/** The model, the plate beneath it, and the name beneath that. */
	public static final int R_PLATE = 36160;
	public static final int R_MODEL = 36161;
	public static final int R_NAME = 36162;

	/** The line below the name. */
	public static final int R_LINE = 36163;

	/** The reveal's plate. */
	private static final int HEAD_W = 150;
	private static final int HEAD_H = 128;
	private static final int HEAD_X = CENTRE_X - HEAD_W / 2; // 181.
	private static final int HEAD_Y = 16;

	private static final int BUTTON_W = 88;

	// ---- Paints. ----

	private static final int GOLD_BRIGHT = 0xFFD257;

	private static final int PARCHMENT = 0xD8C9A8;

	/** Dim text for the hint line. */
	private static final int DIM = 0x9A8D72;

	private static final int WHITE = 0xFFFFFF;

	// ---- Fonts. ----

	private static final int SMALL = 0;

	private static final int BOLD = 2;

	/** The display face. */
	private static final int FANCY = 3;

	/** Every root placement, in draw order. */
	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	private PetBoxWidgets() {
	}

	/**
	 * Lay them all out.
	 */
	public static void build() {
		// PLACEMENTS is static. Without clearing it, a second build would place every root child
		// twice.
		PLACEMENTS.clear();

		Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		// Backdrop and header.
		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);
		text(TITLE, FANCY, GOLD_BRIGHT, true, CENTRE_X, 15);

		text(SUBTITLE, SMALL, PARCHMENT, true, CENTRE_X, 37);

		sprite(RIBBON, 718, CENTRE_X - RIBBON_W / 2, RIBBON_Y);

		// Banner text on the ribbon; starts empty.
		text(BANNER, BOLD, WHITE, true, CENTRE_X, 64);

		reel();
		at(REEL, PANE_X, PANE_Y);
		// REEL and RESULT both sit at (0, 84) with the same 512 by 210 size. RESULT is placed
		// later, so in draw order it lies over the reel.
		result();
		at(RESULT, PANE_X, PANE_Y);
		text(HINT, SMALL, DIM, true, CENTRE_X, 300);

		// Close sits at (394, 296), 118 in from the right edge and 38 up from the bottom.
		button(CLOSE, "Close", "Close", W - 118, H - 38);

		// The root is sized from PLACEMENTS, so every at() call has to come before this.
		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			int[] placement = PLACEMENTS.get(i);
			root.child(i, placement[0], placement[1], placement[2]);
		}
	}

	/**
	 * The reel: a marker and flash over the centre cell, five cells of plate,
	 * model and name, and a line beneath the strip.
	 */
	private static void reel() {
		Widget reel = Widget.addTabInterface(BASE + REEL);

		List<int[]> c = new ArrayList<>();

		// With CENTRE at 2, the marker starts at 44 + 2 × 86 − 4 = 212, y 36. The flash then lands
		// at 212 + 4 + 40 − 74 = 182, y 40 + 33 − 74 = −1.
		int markerX = STRIP_X + CENTRE * CELL_PITCH - MARKER_PAD;
		c.add(spriteAt(L_MARKER, 682, markerX, STRIP_Y - MARKER_PAD));

		// The flash is centred on the centre cell.
		c.add(spriteAt(L_FLASH, 714, markerX + MARKER_PAD + CELL_W / 2 - FLASH / 2,
				STRIP_Y + CELL_H / 2 - FLASH / 2));

		for (int slot = 0; slot < CELLS; slot++) {
			// Cells start at 44, 130, 216, 302 and 388; the last ends at 468.
			int x = STRIP_X + slot * CELL_PITCH;

			// Plate, model and name ids are their band plus slot, and each band is ten wide. A
			// CELLS above 10 would run into the next band. These are absolute ids, not the BASE
			// offsets that sprite() and text() take.
			c.add(spriteAt(L_PLATE + slot, 681, x, STRIP_Y));
			// The model is 72 by 44, inset four from the plate's corner.
			c.add(itemModelAt(L_MODEL + slot, CELL_W - 8, 44, x + 4, STRIP_Y + 4));
			c.add(textAt(L_NAME + slot, SMALL, PARCHMENT, true, x + CELL_W / 2, STRIP_Y + 52));
		}

		// The line sits 26 below the cells: 40 + 66 + 26 = 132.
		c.add(textAt(L_LINE, BOLD, GOLD_BRIGHT, true, CENTRE_X, STRIP_Y + CELL_H + 26));

		flush(reel, c);
	}

	/**
	 * The reveal: a plate, one model on it, a name and a line below.
	 */
	private static void result() {
		Widget result = Widget.addTabInterface(BASE + RESULT);

		List<int[]> c = new ArrayList<>();
		c.add(spriteAt(R_PLATE, 716, HEAD_X, HEAD_Y));

		// A 130-wide model centred on 256 starts at 191, 12 below the plate's top.
		c.add(itemModelAt(R_MODEL, 130, 88, CENTRE_X - 130 / 2, HEAD_Y + 12));
		c.add(textAt(R_NAME, BOLD, GOLD_BRIGHT, true, CENTRE_X, 122));
		c.add(textAt(R_LINE, SMALL, PARCHMENT, true, CENTRE_X, 156));
		flush(result, c);
	}

	/** Lay {@code c} down as {@code pane}'s children and size it. */
	private static void flush(Widget pane, List<int[]> c) {
		// Every pane gets the same PANE_W by PANE_H and a scrollMax of 0.
		pane.totalChildren(c.size());
		for (int ci = 0; ci < c.size(); ci++) {
			int[] child = c.get(ci);
			pane.child(ci, child[0], child[1], child[2]);
		}
		pane.width = PANE_W;
		pane.height = PANE_H;
		pane.scrollMax = 0;
	}

	private static void at(int field, int x, int y) {
		PLACEMENTS.add(new int[] { BASE + field, x, y });
	}

	private static void sprite(int field, int sprite, int x, int y) {
		Widget.addSpriteLoader(BASE + field, sprite);
		at(field, x, y);
	}

	private static void text(int field, int font, int colour, boolean centred, int x, int y) {
		Widget.addText(BASE + field, "", Widget.fonts, font, colour, centred, false, false, true);
		at(field, x, y);
	}

	// ---- Records for the child panes, placed by flush. ----

	private static int[] spriteAt(int id, int sprite, int x, int y) {
		Widget.addSpriteLoader(id, sprite);
		return new int[] { id, x, y };
	}

	private static int[] textAt(int id, int font, int colour, boolean centred, int x, int y) {
		Widget.addText(id, "", Widget.fonts, font, colour, centred, false, false, true);
		return new int[] { id, x, y };
	}

	/**
	 * A bare model widget of the given size; returns its placement record.
	 */
	private static int[] itemModelAt(int id, int w, int h, int x, int y) {
		// This writes straight into interfaceCache, replacing whatever sat at id. Parent is the
		// widget's own id, not the pane's.
		Widget model = Widget.interfaceCache[id] = new Widget();
		model.parent = id;
		model.id = id;
		model.type = 6;
		model.atActionType = 0;
		model.contentType = 0;
		model.width = w;
		model.height = h;
		model.opacity = 0;
		model.hoverType = -1;
		model.modelZoom = 720;
		model.modelRotation1 = 0;
		model.modelRotation2 = 0;
		model.defaultAnimationId = -1;
		model.secondaryAnimationId = -1;
		return new int[] { id, x, y };
	}

	private static void button(int field, String tooltip, String text, int x, int y) {
		// Field + 2 is handed to the hover as its image but never placed. The label is at field +
		// 3.
		Widget.addHoverButton(BASE + field, 650, BUTTON_W, 26, tooltip, -1, BASE + field + 1, 1);
		Widget.addHoveredButton(BASE + field + 1, 651, BUTTON_W, 26, BASE + field + 2);

		at(field, x, y);
		at(field + 1, x, y);
		Widget.addText(BASE + field + 3, text, Widget.fonts, BOLD, PARCHMENT, true, true);
		// The label is centred on the 88-wide button, 8 down.
		at(field + 3, x + BUTTON_W / 2, y + 8);
	}
}
