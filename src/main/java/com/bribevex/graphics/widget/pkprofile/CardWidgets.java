/*
 * Builds the PK Profile card interface: a 512x334 root holding a header, eight medallion sprites,
 * navigation buttons and two 452x244 panes, one for the card and one for the colour palette, both
 * placed at (30, 56). Root children use offsets from BASE and go through at() into the shared
 * PLACEMENTS list, which build() writes into the root's child table at the end. Each pane instead
 * collects absolute-id {id, x, y} records from the *At helpers into its own local list and hands
 * that list to flush(). The card pane also nests a third pane of season labels with its own scroll
 * limit, built by seasonList().
 */
package com.bribevex.graphics.widget.pkprofile;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget IDs and layout of the PK Profile card.
 */
public final class CardWidgets {

	/** The root of the card panel. */
	public static final int BASE = 57000;

	/** The backdrop sprite. */
	public static final int BACKDROP = 1;

	/**
	 * Offsets from BASE, so the root's TITLE widget is 57003.
	 */
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;

	/** The first of the eight rank medallion slots, all placed at one spot in the header. */
	public static final int MEDALLION = 5;

	/**
	 * Each button claims four consecutive offsets: plate, hover plate, the id handed to
	 * addHoveredButton, and the label at +LABEL. NAV_CUSTOMISE therefore uses 16 to 19 and CLOSE
	 * 24 to 27, while HINT at 30 falls in the gap before NAV_DUST's 32 to 35.
	 */
	public static final int NAV_CUSTOMISE = 16;
	public static final int NAV_HUB = 20;
    public static final int CLOSE = 24;

    public static final int NAV_DUST = 32;
	public static final int HINT = 30;

	/** The 452x244 card pane. */
	public static final int CARD = 40;

	/** The 452x244 palette pane. */
	public static final int PALETTE = 42;

	/**
	 * STRIDE is the id spacing between buttons, swatches and Watch plates, each of which may use
	 * up to four ids; LABEL is the label's slot within such a block.
	 */
	public static final int STRIDE = 4;
	public static final int LABEL = 3;

	// absolute ids of the card pane's children
	public static final int C_SURFACE = 57100;
	public static final int C_WELL = 57101;
	public static final int C_PORTRAIT = 57102;
	public static final int C_TIER = 57103;
	public static final int C_BAND = 57104;
	public static final int C_NAME = 57110;
	public static final int C_RATING = 57111;
	public static final int C_META = 57112;
	public static final int C_KILLS_HEAD = 57113;
	public static final int C_SEASONS_HEAD = 57500;
	public static final int C_SEASONS = 57501;
	public static final int C_SEASON_ROW = 57510;
	public static final int MAX_SEASONS = 24;
	/**
	 * Tile and kill-row groups sit ten ids apart and are indexed by tile or row number, so tile
	 * 4's value text is 57144; more than ten tiles or rows would run into the next group.
	 */
	public static final int C_TILE_PLATE = 57120;
	public static final int C_TILE_CAPTION = 57130;
	public static final int C_TILE_VALUE = 57140;
	public static final int C_TILE_NOTE = 57150;
	public static final int TILES = 6;
	public static final int C_ROW_PLATE = 57160;
	public static final int C_ROW_NAME = 57170;
	public static final int C_ROW_SWING = 57180;
	public static final int C_ROW_AGE = 57190;
	/**
	 * Watch plates step by STRIDE rather than one, so row 2's plate is 57208 and its hover plate
	 * 57209.
	 */
	public static final int C_ROW_PLAY = 57200;
	public static final int MAX_ROWS = 5;

    // absolute ids of the palette pane's children
	public static final int P_HEAD = 57300;
	public static final int P_BG_CAPTION = 57301;
	public static final int P_TEXT_CAPTION = 57302;
	public static final int P_PREVIEW = 57303;
	public static final int P_PREVIEW_TITLE = 57304;
	public static final int P_PREVIEW_BODY = 57305;
	public static final int P_NOTE = 57306;
	/**
	 * Swatch ids step by STRIDE, so the background bank runs 57310 to 57354, while ring ids step
	 * by one from P_BG_RING, 57360 to 57371; the text bank mirrors this from 57400 and 57450.
	 */
	public static final int P_BG = 57310;
	public static final int P_BG_RING = 57360;
	public static final int P_TEXT = 57400;
	public static final int P_TEXT_RING = 57450;

	public static final int SWATCHES = 12;

	/**
	 * Root size; PANE_W comes to 512 - 2 * 30 = 452, the width of both panes.
	 */
	private static final int W = 512;
	private static final int H = 334;

	private static final int MARGIN = 30;
	private static final int PANE_X = MARGIN;
	private static final int PANE_Y = 56;
	private static final int PANE_W = W - 2 * MARGIN;
	private static final int PANE_H = 244;

	private static final int BUTTON_Y = 304;
	private static final int BUTTON_W = 88;
	private static final int BUTTON_PITCH = 94;

	private static final int WELL_X = 4;
	private static final int WELL_Y = 4;
	private static final int WELL_W = 108;
	private static final int WELL_H = 150;

	private static final int COL_X = 120;
	private static final int COL_W = 328;

	/**
	 * Tiles go three per row at TILE_PITCH, so x is 120, 231 or 342, and the last tile ends at
	 * 448, inside the 452-wide pane.
	 */
	private static final int TILE_W = 106;
	private static final int TILE_PITCH = 111;
	private static final int TILE_ROW_A = 58;
	private static final int TILE_ROW_B = 100;

	/**
	 * Five kill rows of 17 px from y = 158 reach 158 + 5 * 17 = 243, one pixel short of PANE_H.
	 */
	private static final int ROW_H = 17;
	private static final int ROW_Y = 158;

	/**
	 * Swatches are 28 px square on a 34 px pitch, six per row, so a row spans x = 16 to 214 and
	 * stays left of the preview at 250.
	 */
	private static final int SW = 28;
	private static final int SW_PITCH = 34;
	private static final int SW_COLS = 6;
	private static final int GRID_X = 16;
	private static final int BG_ROW_A = 48;
	private static final int BG_ROW_B = 82;
	private static final int TEXT_ROW_A = 138;
	private static final int TEXT_ROW_B = 172;

	private static final int PREVIEW_X = 250;
	private static final int PREVIEW_Y = 48;
	private static final int PREVIEW_W = 190;
	private static final int PREVIEW_H = 120;

	private static final int GOLD = 0xff981f;
	private static final int GOLD_BRIGHT = 0xffd257;
	private static final int PARCHMENT = 0xd8c9a8;
	private static final int DIM = 0x9a8d72;

	private static final int WHITE = 0xffffff;

	private static final int SMALL = 0;
	private static final int BOLD = 2;
	private static final int FANCY = 3;

	private static final int DEFAULT_SURFACE = 0x282018;
	private static final int DEFAULT_TEXT = 0xf8d050;

	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	public static void build() {
		PLACEMENTS.clear();

		final Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);

		// All eight medallions share the spot (36, 16) and take consecutive sprites from
		// RANK_ICON, so tier 3 is offset 8 showing sprite 741.
		for (int tier = 0; tier < CardSprites.RANK_ICONS; tier++) {
			sprite(MEDALLION + tier, CardSprites.RANK_ICON + tier, 36, 16);
		}

        text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
		text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 37);

		// Each pane is built and flushed before its placement is recorded on the root, and card
		// and palette land at the same spot.
		card();
		at(CARD, PANE_X, PANE_Y);
		palette();
		at(PALETTE, PANE_X, PANE_Y);

		text(HINT, SMALL, DIM, true, W / 2, 284);

		// Buttons fill pitch slots 0, 1, 2 and 4, so Close sits at x = 30 + 4 * 94 = 406 and ends
		// at 494, leaving the slot at 312 empty.
		button(NAV_CUSTOMISE, "Choose your card's colours", "Customise", 30, BUTTON_Y);
		button(NAV_HUB, "Open the PK Profile hub", "My stats", 30 + BUTTON_PITCH, BUTTON_Y);
		button(NAV_DUST, "Spend gold dust on your name and menu", "Gold dust", 30 + 2 * BUTTON_PITCH, BUTTON_Y);
		button(CLOSE, "Close", "Close", 30 + 4 * BUTTON_PITCH, BUTTON_Y);

		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			final int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	private static void card() {
		final Widget pane = Widget.addTabInterface(BASE + CARD);
		final List<int[]> children = new ArrayList<>();

		// The surface fills the whole pane and is added first, so it takes child index 0.
		children.add(rectAt(C_SURFACE, DEFAULT_SURFACE, PANE_W, PANE_H, 0, 0));
		children.add(spriteAt(C_WELL, CardSprites.PORTRAIT_WELL, WELL_X, WELL_Y));
		// The portrait canvas is inset 6 px inside the well, giving 96x128 at (10, 10).
		children.add(canvasAt(C_PORTRAIT, 5409, WELL_W - 2 * 6, WELL_H - 22, WELL_X + 6, WELL_Y + 6));
		// Tier, band and season heading are centred under the well at x = 4 + 108 / 2 = 58, at y
		// 156, 169 and 184.
		children.add(textAt(C_TIER, BOLD, GOLD_BRIGHT, true, false, WELL_X + WELL_W / 2, WELL_Y + WELL_H + 2));
		children.add(textAt(C_BAND, SMALL, PARCHMENT, true, false, WELL_X + WELL_W / 2, WELL_Y + WELL_H + 15));
		children.add(textAt(C_SEASONS_HEAD, SMALL, GOLD, true, false, WELL_X + WELL_W / 2, WELL_Y + WELL_H + 30));

		// the season list pane sits under the portrait well; its labels are built by seasonList()
		children.add(new int[] { C_SEASONS, WELL_X + 4, WELL_Y + WELL_H + 43 });

		// The record above holds only the id; the widget itself is created here, before flush()
		// reads the list.
		seasonList();

		children.add(textAt(C_NAME, FANCY, GOLD_BRIGHT, false, false, COL_X, 2));
		children.add(textAt(C_RATING, BOLD, DEFAULT_TEXT, false, false, COL_X, 24));
		children.add(textAt(C_META, SMALL, DEFAULT_TEXT, false, false, COL_X, 42));

        for (int t = 0; t < TILES; t++) {
			// t % 3 picks the column and t < 3 the row, so t = 4 lands at (231, 100).
			final int x = COL_X + t % 3 * TILE_PITCH;
            final int y = t < 3 ? TILE_ROW_A : TILE_ROW_B;

			children.add(spriteAt(C_TILE_PLATE + t, CardSprites.TILE, x, y));
			children.add(textAt(C_TILE_CAPTION + t, SMALL, GOLD, false, false, x + 5, y + 1));
			// Value and note are centred on the tile at x + 53, 15 and 28 px below its top.
			children.add(textAt(C_TILE_VALUE + t, BOLD, GOLD_BRIGHT, true, false, x + TILE_W / 2, y + 15));
			children.add(textAt(C_TILE_NOTE + t, SMALL, DIM, true, false, x + TILE_W / 2, y + 28));
		}

		children.add(textAt(C_KILLS_HEAD, SMALL, GOLD, false, false, COL_X, 144));

        for (int r = 0; r < MAX_ROWS; r++) {
			final int y = ROW_Y + r * ROW_H;

            children.add(spriteAt(C_ROW_PLATE + r, CardSprites.KILL_ROW, COL_X, y));
            children.add(textAt(C_ROW_NAME + r, SMALL, WHITE, false, false, COL_X + 6, y + 4));
            // Swing and age texts pass the right flag to Widget.addText and anchor at x = 306 and
            // 416, left of the Watch plate at 426.
            children.add(textAt(C_ROW_SWING + r, SMALL, PARCHMENT, false, true, 306, y + 4));
			children.add(textAt(C_ROW_AGE + r, SMALL, DIM, false, true, 416, y + 4));
            children.addAll(plateAt(C_ROW_PLAY + r * STRIDE, CardSprites.PLAY, CardSprites.PLAY_HOVER, 16, 16, "Watch", 426, y + 1));
		}

		flush(pane, children);
	}

	/**
	 * The season list: its own pane holding a fixed pool of centred season
	 * labels at a 25px pitch.
	 */
	private static void seasonList() {
		final Widget list = Widget.addTabInterface(C_SEASONS);
		// The list sits at (8, 197) inside the card and is 100 wide, so x = 50 centres each label,
		// and its 43 px height ends at y = 240.
		list.width = WELL_W - 8;
		list.height = 43;
		list.scrollMax = 43;
		list.totalChildren(MAX_SEASONS);

		// Labels start empty and stack at y = i * 25, so the last of the 24 sits at 575.
		for (int i = 0; i < MAX_SEASONS; i++) {
			final int id = C_SEASON_ROW + i;
			Widget.addText(id, "", Widget.fonts, SMALL, DEFAULT_TEXT, true, false, false, true);
			list.child(i, id, WELL_W / 2 - 4, i * 25);
		}
	}

	private static void palette() {
		final Widget pane = Widget.addTabInterface(BASE + PALETTE);
		final List<int[]> children = new ArrayList<>();

		children.add(textAt(P_HEAD, FANCY, GOLD_BRIGHT, false, false, 16, 6));
		children.add(textAt(P_BG_CAPTION, SMALL, GOLD, false, false, 16, 30));
		children.add(textAt(P_TEXT_CAPTION, SMALL, GOLD, false, false, 16, 120));

		// Both banks share one layout and differ only in ids, rows and tooltip.
		grid(children, P_BG, P_BG_RING, BG_ROW_A, BG_ROW_B, "Use this background");
		grid(children, P_TEXT, P_TEXT_RING, TEXT_ROW_A, TEXT_ROW_B, "Use this text colour");

		// the preview of the chosen colours
		children.add(rectAt(P_PREVIEW, DEFAULT_SURFACE, PREVIEW_W, PREVIEW_H, PREVIEW_X, PREVIEW_Y));
		children.add(textAt(P_PREVIEW_TITLE, BOLD, DEFAULT_TEXT, true, false, PREVIEW_X + PREVIEW_W / 2, PREVIEW_Y + 16));
		children.add(textAt(P_PREVIEW_BODY, SMALL, DEFAULT_TEXT, true, false, PREVIEW_X + PREVIEW_W / 2, PREVIEW_Y + 44));

		children.add(textAt(P_NOTE, SMALL, DIM, true, false, PREVIEW_X + PREVIEW_W / 2, PREVIEW_Y + PREVIEW_H + 10));

		flush(pane, children);
	}

	/** One bank of twelve swatches in two rows, each framed by a ring sprite. */
	private static void grid(final List<int[]> children, final int base, final int ringBase, final int rowA, final int rowB, final String tooltip) {
		for (int i = 0; i < SWATCHES; i++) {
			// i % 6 picks the column and i < 6 the row, so swatch 7 sits at (50, 82) in the
			// background bank.
			final int x = GRID_X + i % SW_COLS * SW_PITCH;
			final int y = i < SW_COLS ? rowA : rowB;

			// Each ring is added before its swatch, offset 3 px up and left of it.
			children.add(spriteAt(ringBase + i, CardSprites.SWATCH_FRAME, x - 3, y - 3));
			children.add(buttonRectAt(base + i * STRIDE, DEFAULT_SURFACE, SW, SW, tooltip, x, y));
		}
	}

	private static void flush(final Widget pane, final List<int[]> children) {
		// Each record becomes a child in list order; the pane is then sized to the full 452x244
		// with scrollMax 0.
		pane.totalChildren(children.size());
		for (int i = 0; i < children.size(); i++) {
			final int[] child = children.get(i);
			pane.child(i, child[0], child[1], child[2]);
		}

		pane.width = PANE_W;
		pane.height = PANE_H;
        pane.scrollMax = 0;
	}

	private static void at(final int offset, final int x, final int y) {
		// Stores BASE + offset, so root callers pass offsets while the pane helpers below take
		// absolute ids.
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

	/** A sprite with its absolute id. */
	private static int[] spriteAt(final int id, final int spriteId, final int x, final int y) {
		Widget.addSpriteLoader(id, spriteId);
		return new int[] { id, x, y };
	}

	/** A text widget with its absolute id. */
	private static int[] textAt(
		final int id, final int font, final int color, final boolean centered, final boolean right,
		final int x, final int y
	) {
		Widget.addText(id, "", Widget.fonts, font, color, centered, right, false, true);
		return new int[] { id, x, y };
	}

	/** A flat-colour rect. */
	private static int[] rectAt(final int id, final int color, final int width, final int height, final int x, final int y) {
		Widget.addPixels(id, color, width, height, 0, true);
		return new int[] { id, x, y };
	}

	/** A flat-colour rect with tooltip, hit-testable too. */
	private static int[] buttonRectAt(
		final int id, final int color, final int width, final int height,
		final String tooltip, final int x, final int y
	) {
		Widget.addPixels(id, color, width, height, 0, true);

		// Reads back the widget stored under id in Widget.interfaceCache to give it action type 1
		// and the tooltip.
		final Widget rect = Widget.interfaceCache[id];
		rect.atActionType = 1;
		rect.tooltip = tooltip;

		return new int[] { id, x, y };
	}

	/**
	 * A bare type-6 widget canvas; {@code contentType} selects what the client
	 * draws into it.
	 */
	private static int[] canvasAt(final int id, final int contentType, final int width, final int height, final int x, final int y) {
		// Built directly rather than through a Widget helper: the new widget takes the id slot in
		// interfaceCache and names itself as its own parent.
		final Widget canvas = Widget.interfaceCache[id] = new Widget();
		canvas.parent = id;
		canvas.id = id;
		canvas.type = 6;
		canvas.atActionType = 0;
		canvas.contentType = contentType;
		canvas.width = width;
		canvas.height = height;
		canvas.opacity = 0;
		canvas.hoverType = -1;

		return new int[] { id, x, y };
	}

	/**
	 * A rest/hover button pair placed at one spot. Returns both children for
	 * the caller's flush.
	 */
	private static List<int[]> plateAt(
		final int id, final int rest, final int hover, final int width, final int height,
		final String tooltip, final int x, final int y
	) {
		// The rest plate names id + 1 as its hover partner and the hover plate receives id + 2, so
		// a plate uses three ids of its four-id STRIDE.
		Widget.addHoverButton(id, rest, width, height, tooltip, 0, id + 1, 1);
		Widget.addHoveredButton(id + 1, hover, width, height, id + 2);

		final List<int[]> placed = new ArrayList<>();
		placed.add(new int[] { id, x, y });
		placed.add(new int[] { id + 1, x, y });

		return placed;
	}

	/** A button plate with its hover plate and a centred label, positioned from one root. */
	private static void button(final int offset, final String tooltip, final String label, final int x, final int y) {
		// For NAV_HUB this creates 57020 and 57021 at (124, 304), with label 57023 centred at
		// (168, 312).
		Widget.addHoverButton(BASE + offset, 650, BUTTON_W, 26, tooltip, -1, BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, 651, BUTTON_W, 26, BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);

		Widget.addText(BASE + offset + LABEL, label, Widget.fonts, BOLD, PARCHMENT, true, true);
		at(offset + LABEL, x + BUTTON_W / 2, y + 8);
	}

	private CardWidgets() {}

}
