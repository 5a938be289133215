/*
 * Builds a 512 by 334 crate interface at id 52000: root widgets for backdrop, header, title text
 * and a tier ribbon, then a scene pane and a rewards pane at the same spot, a hint and a close
 * button. Root pieces use offsets from BASE and are queued in PLACEMENTS, while pane children use
 * fixed ids such as 52100 and go through flush, one pane at a time. The scene centres rings, a
 * skull and a crate model; the rewards pane holds a large headline slot, five smaller slots and a
 * total line. All text starts empty.
 */
package com.bribevex.graphics.widget.crates;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public final class CrateWidgets {

	public static final int BASE = 52000;

	public static final int BACKDROP = 1;
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;
	public static final int RIBBON = 5;
	public static final int TIER = 6;
	public static final int HINT = 7;
	public static final int CLOSE = 8;

	public static final int SCENE = 20;
	public static final int REWARDS = 22;

	public static final int S_RING_OUTER = 52100;
	public static final int S_RING_INNER = 52101;
	public static final int S_SKULL = 52102;
	public static final int S_CRATE = 52103;
	public static final int S_LINE = 52104;

	public static final int R_PLATE = 52120;
	public static final int R_MODEL = 52130;
	public static final int R_NAME = 52140;
	public static final int R_VALUE = 52150;
	/**
	 * Each reward id block is spaced ten apart and slot s adds s, so with six slots the name ids
	 * run 52140 to 52145, and R_WELL follows the last value id, 52155.
	 */
	public static final int SLOTS = 6;
	public static final int R_WELL = 52160;
	public static final int R_TOTAL = 52161;

	private static final int W = 512;
	private static final int H = 334;

	private static final int PANE_X = 0;
	private static final int PANE_Y = 84;
	private static final int PANE_W = W;
	private static final int PANE_H = 210;

	private static final int RIBBON_W = 300;
	private static final int RIBBON_H = 28;
	/**
	 * The ribbon ends flush with the panes' top: 84 - 28 = 56.
	 */
	private static final int RIBBON_Y = PANE_Y - RIBBON_H;
	private static final int CENTRE_X = W / 2;

	private static final int SCENE_CY = 98;
	private static final int OUTER = 190;
	private static final int INNER = 148;
	private static final int SKULL = 120;
	private static final int HEAD_W = 150;
	private static final int HEAD_H = 128;
	private static final int HEAD_X = 20;
	private static final int HEAD_Y = 4;

	private static final int SLOT_W = 96;
	private static final int SLOT_H = 84;
	private static final int GRID_X = 186;
	private static final int GRID_PITCH_X = 102;
	private static final int GRID_ROW_A = 4;
	private static final int GRID_ROW_B = 92;
	private static final int WELL_W = 180;
	private static final int WELL_H = 22;
	private static final int WELL_Y = 182;

	private static final int BUTTON_W = 88;

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;
	private static final int WHITE = 0xFFFFFF;

	private static final int SMALL = 0;
	private static final int BOLD = 2;
	private static final int FANCY = 3;

	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	public static void build() {
		PLACEMENTS.clear();
		Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);

		text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
		text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 37);
		sprite(RIBBON, CrateSprites.RIBBON, W / 2 - RIBBON_W / 2, RIBBON_Y);
		// Tier text is centred on the ribbon: x 256, y 56 + 14 - 6 = 64.
		text(TIER, BOLD, WHITE, true, W / 2, RIBBON_Y + RIBBON_H / 2 - 6);

		scene();
		at(SCENE, PANE_X, PANE_Y);
		rewards();
		at(REWARDS, PANE_X, PANE_Y);

		// The hint sits just below the panes at 84 + 210 + 6 = 300.
		text(HINT, SMALL, DIM, true, W / 2, PANE_Y + PANE_H + 6);
		// Close sits 30 pixels in from the right edge: 512 - 30 - 88 = 394.
		button(CLOSE, "Close", "Close", W - 30 - BUTTON_W, H - 38);

		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	private static void scene() {
		Widget pane = Widget.addTabInterface(BASE + SCENE);
		List<int[]> kids = new ArrayList<>();

		// Rings and skull are each centred on (256, 98); the outer ring's top-left is (256 - 95,
		// 98 - 95) = (161, 3).
		kids.add(spriteAt(S_RING_OUTER, CrateSprites.RING_OUTER,
				CENTRE_X - OUTER / 2, SCENE_CY - OUTER / 2));
		kids.add(spriteAt(S_RING_INNER, CrateSprites.RING_INNER,
				CENTRE_X - INNER / 2, SCENE_CY - INNER / 2));

		int skullY = SCENE_CY - SKULL / 2;
		kids.add(spriteAt(S_SKULL, CrateSprites.SKULL,
				CENTRE_X - SKULL / 2, skullY));

		// The 96-pixel model is centred horizontally at x 208 and placed at y 38 + 60 - 30 = 68,
		// 30 pixels above the skull's centre.
		kids.add(itemModelAt(S_CRATE, 96, 96, 900, CENTRE_X - 48,
				skullY + SKULL / 2 - 30));

		kids.add(textAt(S_LINE, BOLD, GOLD_BRIGHT, true, false, CENTRE_X, SCENE_CY
				+ 76));

		flush(pane, kids);
	}

	private static void rewards() {
		Widget pane = Widget.addTabInterface(BASE + REWARDS);
		List<int[]> kids = new ArrayList<>();

		// Slot 0 is the headline reward and uses the base ids with nothing added.
		kids.add(spriteAt(R_PLATE, CrateSprites.HEADLINE, HEAD_X, HEAD_Y));
		kids.add(itemModelAt(R_MODEL, 130, 88, 780, HEAD_X + 10, HEAD_Y + 12));
		// 95 is the centre of the 150-pixel headline width that starts at x 20.
		kids.add(textAt(R_NAME, BOLD, GOLD_BRIGHT, true, false,
				HEAD_X + HEAD_W / 2, 107));
		kids.add(textAt(R_VALUE, SMALL, PARCHMENT, true, false,
				HEAD_X + HEAD_W / 2, 119));

		// Remaining slots fill a 3-wide, 2-row grid beside the headline reward.
		for (int s = 1; s < SLOTS; s++) {
			int col = (s - 1) % 3;
			// Slots 1 to 3 fill row 0 and slots 4 and 5 fill row 1, so row 1's third cell stays
			// empty; slot 5 is column 1, row 1, at tx = 186 + 102 = 288, ty = 92.
			int row = s - 1 < 3 ? 0 : 1;
			// GRID_X 186 starts the grid just right of the headline, which ends at 20 + 150 = 170.
			int tx = GRID_X + col * GRID_PITCH_X;
			int ty = row == 0 ? GRID_ROW_A : GRID_ROW_B;
			kids.add(spriteAt(R_PLATE + s, CrateSprites.SLOT, tx, ty));
			kids.add(itemModelAt(R_MODEL + s, 80, 58, 640, tx + 8, ty + 6));
			// Name and value text are centred on each 96-pixel slot, 18 and 8 pixels above its
			// bottom.
			kids.add(textAt(R_NAME + s, SMALL, WHITE, true, false,
					tx + SLOT_W / 2, ty + SLOT_H - 18));
			kids.add(textAt(R_VALUE + s, SMALL, GOLD, true, false,
					tx + SLOT_W / 2, ty + SLOT_H - 8));
		}

		// The well is centred on the interface: 256 - 90 = 166.
		int wellX = CENTRE_X - WELL_W / 2;
		kids.add(spriteAt(R_WELL, CrateSprites.VALUE_WELL, wellX, WELL_Y));
		kids.add(textAt(R_TOTAL, BOLD, GOLD_BRIGHT, true, false,
				wellX + WELL_W / 2, WELL_Y + 5));

		flush(pane, kids);
	}

	private static void flush(Widget pane, List<int[]> kids) {
		pane.totalChildren(kids.size());
		for (int i = 0; i < kids.size(); i++) {
			int[] k = kids.get(i);
			pane.child(i, k[0], k[1], k[2]);
		}
		// Both panes share PANE_W by PANE_H and have scrollMax set to 0.
		pane.width = PANE_W;
		pane.height = PANE_H;
		pane.scrollMax = 0;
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

	private static int[] spriteAt(int id, int sprite, int x, int y) {
		Widget.addSpriteLoader(id, sprite);
		return new int[] { id, x, y };
	}

	private static int[] textAt(int id, int font, int color, boolean center,
			boolean right, int x, int y) {
		Widget.addText(id, "", Widget.fonts, font, color, center, right,
				false, true);
		return new int[] { id, x, y };
	}

	/**
	 * Builds the model widget field by field; id and parent are both its own id, and apart from
	 * size and zoom every field is fixed.
	 */
	private static int[] itemModelAt(int id, int w, int h, int zoom, int x, int y) {
		Widget.interfaceCache[id] = new Widget();
		Widget model = Widget.interfaceCache[id];
		model.parent = model.id = id;
		model.type = 6;
		model.atActionType = 0;
		model.contentType = 0;
		model.width = w;
		model.height = h;
		model.opacity = 0;
		model.hoverType = -1;
		model.modelZoom = zoom;
		model.modelRotation1 = 0;
		model.modelRotation2 = 0;
		model.defaultAnimationId = -1;
		model.secondaryAnimationId = -1;
		return new int[] { id, x, y };
	}

	private static void button(int offset, String tip, String label, int x, int y) {
		// Uses offsets n, n+1 and n+3; for CLOSE these are 52008, 52009 and 52011, all below
		// SCENE's offset 20.
		Widget.addHoverButton(BASE + offset, 650, BUTTON_W, 26, tip, -1,
				BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, 26,
				BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
		Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT,
				true, true);
		at(offset + 3, x + BUTTON_W / 2, y + 8);
	}

	private CrateWidgets() {
	}
}
