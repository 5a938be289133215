package com.bribevex.graphics.widget.pkstats;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * Block {@code 58000} - the PK stats window.
 *
 * <p>Shared chrome (backdrop, header, title lines, two tabs, a hint line and the navigation buttons) surrounds two
 * panes in the same place: the player profile and the global ladder. Root-level ids are offsets from
 * {@link #BASE}; the panes' own children use absolute ids.
 *
 * <h3>Every child is placed</h3>
 * {@link #build} places every root child absolutely, and each pane registers one matching position per child.
 */
public final class StatsWidgets {

	// ---------------------------------------------------------------------------------------------------------
	// Block geometry (root children: offsets from BASE)
	// ---------------------------------------------------------------------------------------------------------

	public static final int BASE = 58_000;

	/**
	 * Offsets, not ids: at(), sprite() and text() add BASE, so BACKDROP is widget 58001.
	 */
	public static final int BACKDROP = 1;
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;
	public static final int CROWN = 5;
	public static final int TAB_BASE = 8;
	/**
	 * A tab or button takes STRIDE ids: resting sprite at +0, hovered at +1, hover target at +2,
	 * caption at LABEL. Tabs use 8 to 15, and the nav and close buttons use 16 to 27.
	 */
	public static final int STRIDE = 4;
	public static final int LABEL = 3;
	public static final int TABS = 2;
	public static final int NAV_LEAGUE = 16;
	public static final int NAV_TOURNAMENT = 20;
	public static final int CLOSE = 24;
	public static final int HINT = 30;
	public static final int WELL = 31;

	/** The profile pane container. */
	public static final int PROFILE = 40;
	/** The ranking pane container. */
	public static final int GLOBAL = 42;

	/** Highlight drawn over the active tab, one per tab. */
	public static final int TAB_ACTIVE = 50;

	// ---------------------------------------------------------------------------------------------------------
	// The profile pane's own children (absolute ids under PROFILE)
	// ---------------------------------------------------------------------------------------------------------

	public static final int P_PLAQUE = BASE + 100;
	/**
	 * P_PLAQUE is BASE + 100, above the highest root id BASE + 51, so pane children and root
	 * children never share an id.
	 */
	public static final int P_EMBLEM = P_PLAQUE + 1;
	public static final int P_TIER = P_PLAQUE + 2;
	public static final int P_BAND = P_PLAQUE + 3;
	public static final int P_NAME = P_PLAQUE + 4;
	public static final int P_META = P_PLAQUE + 5;
	public static final int P_RATING = P_PLAQUE + 6;
	public static final int P_BAR_WELL = P_PLAQUE + 7;
	public static final int P_NEXT = P_PLAQUE + 8;
	public static final int P_LEAGUE = P_PLAQUE + 9;
	public static final int P_OWED = P_PLAQUE + 10;
	/** The back button to the global ladder. */
	public static final int P_BACK = P_PLAQUE + 11;
	/** {@link #PIPS} progress pips, absolutely placed along {@link #P_BAR_WELL}'s row. */
	public static final int P_PIP = P_PLAQUE + 20;
	/**
	 * Pips use 58120 to 58139, below T_PLATE at 58150. PIPS above 30 would run into the tile ids.
	 */
	public static final int PIPS = 20;

	/** {@link #TILES} tile plates, three per row, each with a caption, a value and a note. */
	public static final int T_PLATE = BASE + 150;
	public static final int T_CAPTION = BASE + 160;
	public static final int T_VALUE = BASE + 170;
	public static final int T_NOTE = BASE + 180;
	/**
	 * Each tile family has a 10-id block, so TILES above 10 would run one family into the next.
	 */
	public static final int TILES = 6;

	// ---------------------------------------------------------------------------------------------------------
	// The ranking pane's own children (absolute ids under GLOBAL)
	// ---------------------------------------------------------------------------------------------------------

	/** {@link #BOARDS} board-selection pills, {@link #STRIDE} ids each. */
	public static final int G_PILL = BASE + 200;
	/**
	 * Four pills at stride 4 span 58200 to 58215, ending just below G_PILL_ACTIVE.
	 */
	public static final int BOARDS = 4;
	/** Highlight drawn over the active pill, one per pill. */
	public static final int G_PILL_ACTIVE = BASE + 216;
	public static final int G_CARD = BASE + 220;
	public static final int G_TOTALS_LEFT = G_CARD + 1;
	public static final int G_TOTALS_RIGHT = G_CARD + 2;
	public static final int G_HEAD = G_CARD + 3;
	/** {@link #COLUMNS} column headers, absolutely placed along {@link #G_HEAD}'s row. */
	public static final int G_COLUMN = BASE + 230;
	public static final int COLUMNS = 6;
	/** Cups trimming the top {@link #CUPS} rows. */
	public static final int CUPS = 3;

	/** Per-row components, {@link #MAX_ROWS} ids each. */
	public static final int G_ROW_PLATE = BASE + 240;
	public static final int G_ROW_CUP = BASE + 250;
	public static final int G_ROW_RANK = BASE + 260;
	public static final int G_ROW_NAME = BASE + 270;
	public static final int G_ROW_TIER = BASE + 280;
	public static final int G_ROW_VALUE = BASE + 290;
	public static final int G_ROW_KILLS = BASE + 300;
	public static final int G_ROW_KD = BASE + 310;
	/** Full-width row hit areas, {@link #ROW_CLICK_STRIDE} ids each. */
	public static final int G_ROW_CLICK = BASE + 320;
	/**
	 * plateAt uses id, id + 1 and id + 2 with no caption, hence stride 3 rather than STRIDE. Seven
	 * rows end at 58340.
	 */
	public static final int ROW_CLICK_STRIDE = 3;
	/**
	 * Each per-row family has 10 ids, so more than 10 rows would collide. Seven rows fill the pane
	 * exactly: 70 + 7 * 18 = 196 = PANE_H.
	 */
	public static final int MAX_ROWS = 7;

	private static final int W = 512, H = 334;

	// Content area below the header.
	private static final int MARGIN = 30;
	private static final int PANEL_W = W - 2 * MARGIN; // 452

	// The sub-tabs.
	private static final int TAB_W = 104, TAB_H = 24, TAB_Y = 58;
	private static final int TAB_PITCH = TAB_W + 4;

	// The well under the tab row.
	private static final int WELL_Y = TAB_Y + TAB_H + 2; // 84

	// The area both panes share.
	private static final int PANE_X = MARGIN;
	private static final int PANE_Y = WELL_Y + 6; // 90
	private static final int PANE_W = PANEL_W;
	private static final int PANE_H = 196;

	// The button strip below the pane.
	private static final int BUTTON_Y = PANE_Y + PANE_H + 14;
	/**
	 * BUTTON_Y is 90 + 196 + 14 = 300, so 26-pixel buttons end at 326, inside the 334 height.
	 */
	private static final int BUTTON_W = 88, BUTTON_PITCH = BUTTON_W + 6; // 94

	// The profile.
	private static final int CARD_W = 106, CARD_H = 100;
	private static final int COL_X = 120, BAR_W = 240;
	private static final int PIP_PITCH = 11;
	/**
	 * Tiles sit at x 0, 155 and 310 with width 142, so the third ends at 452, the pane width. Row
	 * B at 150 plus 46 ends at 196, the pane height.
	 */
	private static final int TILE_W = 142, TILE_H = 46, TILE_PITCH = 155, TILE_ROW_A = 104, TILE_ROW_B = 150;

	// The ranking.
	private static final int PILL_W = 84, PILL_H = 22, PILL_PITCH = PILL_W + 4;
	private static final int G_HEAD_Y = 52;
	private static final int ROW_H = 18, G_ROW_Y = 70;

	// Columns of the ladder, x relative to the pane.
	private static final int GC_RANK = 10, GC_CUP = 22, GC_NAME = 44, GC_TIER = 250, GC_VALUE = 330, GC_KILLS = 386,
			GC_KD = 444,

			// Colours.
			GOLD = 0xFF981F, GOLD_BRIGHT = 0xFFD257, PARCHMENT = 0xD8C9A8, DIM = 0x9A8D72,
			WHITE = 0xFFFFFF, GREEN = 0x62D16A;

	/** Font indices. */
	private static final int SMALL = 0, BOLD = 2, FANCY = 3;

	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	// ---------------------------------------------------------------------------------------------------------
	// Build
	// ---------------------------------------------------------------------------------------------------------

	public static void build() {
		// Cleared so a rebuild starts from an empty placement list.
		PLACEMENTS.clear();
		final Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);
		sprite(CROWN, 858, 34, 14);
		text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
		text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 37);

		for (int i = 0; i < TABS; i++) {
			final int x = PANE_X + i * TAB_PITCH;
			plate(TAB_BASE + i * STRIDE, 654, 655, TAB_W, TAB_H, "Select", x, TAB_Y);
			// Highlight drawn over whichever tab is active.
			sprite(TAB_ACTIVE + i, 655, x, TAB_Y);
			text(TAB_BASE + i * STRIDE + LABEL, BOLD, GOLD, true, x + TAB_W / 2, TAB_Y + 6);
		}

		sprite(WELL, 647, PANE_X, WELL_Y);

		profile();
		// Both panes take the same position and share the area at (PANE_X, PANE_Y).
		at(PROFILE, PANE_X, PANE_Y);

		global();
		at(GLOBAL, PANE_X, PANE_Y);

		text(HINT, SMALL, DIM, true, W / 2, PANE_Y + PANE_H + 2);
		button(NAV_LEAGUE, "Open the PK League board", "PK League", PANE_X, BUTTON_Y);
		button(NAV_TOURNAMENT, "Open the tournament view", "Tourneys", PANE_X + BUTTON_PITCH, BUTTON_Y);
		// Fifth button slot: 30 + 4 * 94 = 406.
		button(CLOSE, "Close", "Close", PANE_X + 4 * BUTTON_PITCH, BUTTON_Y);

		// Root child i is the i-th placement, in call order from the top of build().
		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			final int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Panes
	// ---------------------------------------------------------------------------------------------------------

	/**
	 * The profile: an identity plaque with the ELO badge, name and rating lines, a pip progress bar, and six
	 * score tiles.
	 */
	private static void profile() {
		final Widget pane = Widget.addTabInterface(BASE + PROFILE);
		final List<int[]> c = new ArrayList<>();

		// The identity plaque, with the badge on its left.
		c.add(spriteAt(P_PLAQUE, 702, 0, 0));
		// 96 is CARD_H - 4. The tier and band lines are centred on 5 + 96 / 2 = 53, the middle of
		// a badge that starts at x 5.
		EloBadge.addDynamic(P_EMBLEM, CARD_H - 4, 56);
		c.add(new int[] {P_EMBLEM, 5, 22});
		// Tier and band lines centred under the badge.
		c.add(textAt(P_TIER, BOLD, GOLD_BRIGHT, true, false, 5 + (CARD_H - 4) / 2, 68));
		c.add(textAt(P_BAND, SMALL, PARCHMENT, true, false, 5 + (CARD_H - 4) / 2, 82));
		// The right of the plaque: name, meta line, then rating.
		c.add(textAt(P_NAME, FANCY, GOLD_BRIGHT, false, false, COL_X, 2));
		c.add(textAt(P_META, SMALL, PARCHMENT, false, false, COL_X, 24));
		c.add(textAt(P_RATING, BOLD, GOLD_BRIGHT, false, false, COL_X, 42));

		// Right-aligned lines at the pane's right edge.
		c.add(textAt(P_OWED, SMALL, GOLD_BRIGHT, false, true, W - 2 * MARGIN, 4));
		c.add(textAt(P_LEAGUE, SMALL, PARCHMENT, false, true, W - 2 * MARGIN, 24));
		// 70 wide at 452 - 70 = 382, so the back button also ends at the right edge.
		c.addAll(buttonAt(P_BACK, "Back to the global ladder", "< Back", 70, W - 2 * MARGIN - 70, 42));

		// The progress bar: a well with pips inside it.
		c.add(spriteAt(P_BAR_WELL, StatsSprites.BAR_WELL, COL_X, 60));
		for (int i = 0; i < PIPS; i++) {
			// Pips start 4 pixels into the well and step 11: x 124 to 333 for 20 pips.
			c.add(spriteAt(P_PIP + i, StatsSprites.PIP, COL_X + 4 + i * PIP_PITCH, 63));
		}
		c.add(textAt(P_NEXT, SMALL, DIM, false, false, COL_X, 78));

		// Score tiles, three per row.
		for (int i = 0; i < TILES; i++) {
			// i % 3 picks the column and i < 3 the row, so tile 4 sits at (155, 150).
			final int x = i % 3 * TILE_PITCH;
			final int y = i < 3 ? TILE_ROW_A : TILE_ROW_B;
			c.add(spriteAt(T_PLATE + i, StatsSprites.TILE, x, y));
			c.add(textAt(T_CAPTION + i, SMALL, GOLD, false, false, x + 8, y + 3));
			c.add(textAt(T_VALUE + i, FANCY, GOLD_BRIGHT, true, false, x + TILE_W / 2, y + 19));
			c.add(textAt(T_NOTE + i, SMALL, DIM, true, false, x + TILE_W / 2, y + 32));
		}

		flush(pane, c);
	}

	/**
	 * The ladder: board pills, a totals card, column headings, and rows each with a plate, a click area, text
	 * columns, and a cup on the top three.
	 */
	private static void global() {
		final Widget pane = Widget.addTabInterface(BASE + GLOBAL);
		final List<int[]> c = new ArrayList<>();

		// The board switch: four equal pills.
		for (int i = 0; i < BOARDS; i++) {
			// Pills at x 0, 88, 176 and 264.
			final int x = i * PILL_PITCH;
			c.addAll(plateAt(G_PILL + i * STRIDE, 693, 694, PILL_W, PILL_H, "Select", x, 0));
			c.add(spriteAt(G_PILL_ACTIVE + i, 694, x, 0));
			c.add(textAt(G_PILL + i * STRIDE + LABEL, SMALL, GOLD, true, false, x + PILL_W / 2, 5));
		}

		c.add(spriteAt(G_CARD, 669, 0, 26));
		final int cy = 26;
		c.add(textAt(G_TOTALS_LEFT, BOLD, GOLD_BRIGHT, false, false, 8, cy + 4));
		c.add(textAt(G_TOTALS_RIGHT, SMALL, PARCHMENT, false, true, W - 2 * MARGIN - 8, cy + 6));

		// The column header strip and its headings.
		c.add(spriteAt(G_HEAD, 697, 0, G_HEAD_Y));
		final int hy = G_HEAD_Y + 4;
		c.add(textAt(G_COLUMN, SMALL, GOLD, false, false, GC_RANK, hy));
		c.add(textAt(G_COLUMN + 1, SMALL, GOLD, false, false, GC_NAME, hy));
		c.add(textAt(G_COLUMN + 2, SMALL, GOLD, false, false, GC_TIER, hy));
		// Numeric headings are right-aligned at the same x as their row values, so each heading
		// ends where its column's numbers end.
		c.add(textAt(G_COLUMN + 3, SMALL, GOLD, false, true, GC_VALUE, hy));
		c.add(textAt(G_COLUMN + 4, SMALL, GOLD, false, true, GC_KILLS, hy));
		c.add(textAt(G_COLUMN + 5, SMALL, GOLD, false, true, GC_KD, hy));

		for (int i = 0; i < MAX_ROWS; i++) {
			final int y = G_ROW_Y + i * ROW_H;
			// Even rows take 695 and odd rows 696. The click plate reuses the row's sprite for
			// both resting and hover.
			final int rowSprite = i % 2 == 0 ? 695 : 696;
			c.add(spriteAt(G_ROW_PLATE + i, rowSprite, 0, y));

			// The whole row is one full-width hit area.
			c.addAll(plateAt(G_ROW_CLICK + i * ROW_CLICK_STRIDE, rowSprite, rowSprite, PANE_W, ROW_H,
			        "View profile", 0, y));
			if (i < CUPS) {
				// Rows 0, 1 and 2 take cups 699, 700 and 701.
				c.add(spriteAt(G_ROW_CUP + i, i == 0 ? 699 : i == 1 ? 700 : 701, GC_CUP, y + 1));
			}
			// Row text sits 3 pixels below the row top, and the cup 1 pixel below.
			final int ty = y + 3;
			c.add(textAt(G_ROW_RANK + i, SMALL, PARCHMENT, false, false, GC_RANK, ty));
			c.add(textAt(G_ROW_NAME + i, SMALL, WHITE, false, false, GC_NAME, ty));
			c.add(textAt(G_ROW_TIER + i, SMALL, PARCHMENT, false, false, GC_TIER, ty));
			c.add(textAt(G_ROW_VALUE + i, SMALL, GOLD_BRIGHT, false, true, GC_VALUE, ty));
			c.add(textAt(G_ROW_KILLS + i, SMALL, PARCHMENT, false, true, GC_KILLS, ty));
			c.add(textAt(G_ROW_KD + i, SMALL, GREEN, false, true, GC_KD, ty));
		}

		flush(pane, c);
	}

	/** Register {@code c}'s children in order and size the pane to the body. */
	private static void flush(Widget pane, List<int[]> c) {
		// Children register in list order, so the order of the c.add calls is the child order.
		pane.totalChildren(c.size());
		for (int i = 0; i < c.size(); i++) {
			final int[] p = c.get(i);
			pane.child(i, p[0], p[1], p[2]);
		}
		pane.width = PANE_W;
		pane.height = PANE_H;
		// Both panes are fixed at 452 by 196 with no scroll range.
		pane.scrollMax = 0;
	}

	// ---------------------------------------------------------------------------------------------------------
	// Placement helpers
	// ---------------------------------------------------------------------------------------------------------

	/** Place root child {@code BASE + offset} at ({@code x}, {@code y}). */
	private static void at(int offset, int x, int y) {
		// Root children only. Pane children go through the *At helpers, which take absolute ids.
		PLACEMENTS.add(new int[] {BASE + offset, x, y});
	}

	private static void sprite(int offset, int sprite, int x, int y) {
		Widget.addSpriteLoader(BASE + offset, sprite);
		at(offset, x, y);
	}

	private static void text(int offset, int font, int colour, boolean centered, int x, int y) {
		Widget.addText(BASE + offset, "", Widget.fonts, font, colour, centered, false, false, true);
		at(offset, x, y);
	}

	/** Sprite at absolute id {@code id}, returning its placement for a pane. */
	private static int[] spriteAt(int id, int sprite, int x, int y) {
		Widget.addSpriteLoader(id, sprite);
		return new int[] {id, x, y};
	}

	/** Text at absolute id {@code id}, returning its placement for a pane. */
	private static int[] textAt(int id, int font, int colour, boolean centered,
			boolean rightAligned, int x, int y) {
		Widget.addText(id, "", Widget.fonts, font, colour, centered, rightAligned, false, true);
		return new int[] {id, x, y};
	}

	/** A bare item-model widget. */
	private static int[] itemModelAt(int id, int width, int height, int zoom, int x, int y) {
		final Widget model = Widget.interfaceCache[id] = new Widget();
		model.parent = id;
		model.id = id;
		model.type = 6;
		model.atActionType = 0;
		model.contentType = 0;
		model.width = width;
		model.height = height;
		model.opacity = 0;
		model.hoverType = -1;
		model.modelZoom = zoom;
		model.modelRotation1 = 0;
		model.modelRotation2 = 0;
		model.defaultAnimationId = -1;
		model.secondaryAnimationId = -1;
		return new int[] {id, x, y};
	}

	/** A hover button: resting sprite at the id, hovered sprite at the id + 1. */
	private static void plate(int offset, int sprite, int hoverSprite, int w, int h, String tip, int x, int y) {
		// Resting button at BASE + offset and hovered at +1, with +2 named as the hover target.
		// Both are placed at the same point.
		Widget.addHoverButton(BASE + offset, sprite, w, h, tip, 0, BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, hoverSprite, w, h, BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
	}

	private static List<int[]> plateAt(int id, int sprite, int hoverSprite, int w, int h,
			String tip, int x, int y) {
		Widget.addHoverButton(id, sprite, w, h, tip, 0, id + 1, 1);
		Widget.addHoveredButton(id + 1, hoverSprite, w, h, id + 2);
		final List<int[]> placed = new ArrayList<>();
		placed.add(new int[] {id, x, y});
		placed.add(new int[] {id + 1, x, y});
		return placed;
	}

	private static List<int[]> buttonAt(int id, String tip, String label, int w, int x, int y) {
		Widget.addHoverButton(id, 650, w, 26, tip, -1, id + 1, 1);
		Widget.addHoveredButton(id + 1, 651, w, 26, id + 2);
		final List<int[]> placed = new ArrayList<>();
		placed.add(new int[] {id, x, y});
		placed.add(new int[] {id + 1, x, y});
		Widget.addText(id + LABEL, label, Widget.fonts, BOLD, PARCHMENT, true, true);
		placed.add(new int[] {id + LABEL, x + w / 2, y + 8});
		return placed;
	}

	private static void button(int offset, String tip, String label, int x, int y) {
		// Same id layout as plate(), plus a caption at +3, centred on the 88-wide button and 8
		// pixels down.
		Widget.addHoverButton(BASE + offset, 650, BUTTON_W, 26, tip, -1, BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, 26, BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
		Widget.addText(BASE + offset + LABEL, label, Widget.fonts, BOLD, PARCHMENT, true, true);
		at(offset + LABEL, x + BUTTON_W / 2, y + 8);
	}

	private StatsWidgets() {
	}
}
