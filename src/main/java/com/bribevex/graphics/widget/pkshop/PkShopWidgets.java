package com.bribevex.graphics.widget.pkshop;

import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Block {@code 43000} — the PK Shop window: a backdrop, title, balance and view lines, a scrolling item grid, a rail
 * of filter tabs with a search plate, and a close button.
 *
 * <p>The window is a directly-built tree: {@link #build()} places every concrete widget as an absolute child of the
 * root. Plates are framed with {@link Widget#addPixels filled rectangles} and labels are text.
 */
public final class PkShopWidgets {

	// ---------------------------------------------------------------------------------------------------------
	// Block geometry
	// ---------------------------------------------------------------------------------------------------------

	public static final int BASE = 43_000;

	// Chrome
	public static final int BACKDROP = BASE + 1;
	public static final int HEADER = BASE + 2;
	public static final int TITLE = BASE + 3;
	public static final int BALANCE = BASE + 4;
	public static final int VIEW = BASE + 5;
	/** Opaque surface plate behind the panel contents. */
	public static final int SURFACE = BASE + 6;
	public static final int CLOSE = BASE + 8;

	// The item slot grid and the scroll container that holds it.
	public static final int SCROLL = BASE + 10;
	public static final int GRID = BASE + 11;
	/** Tabs: {@code TAB}+i, stride {@link #TAB_STRIDE}: plate at +0, border at +1, caption at +3. */
	public static final int TAB = BASE + 20;
	public static final int TAB_STRIDE = 4;
	/**
	 * Nine tabs at stride 4 use TAB to TAB + 35, below these icon ids, and the icons run to
	 * TAB_ICON + 8, below SEARCH.
	 */
	public static final int TAB_ICON = BASE + 60;
	/**
	 * The search plate spans SEARCH to SEARCH + 3, so its caption lands on SEARCH_LABEL: 80 +
	 * LABEL = 83.
	 */
	public static final int SEARCH = BASE + 80;
	public static final int SEARCH_LABEL = BASE + 83;
	public static final int EMPTY = BASE + 90;

	public static final int TABS = 9;
	/** Offset of a plate's caption from the plate's id. */
	public static final int LABEL = 3;

	private static final int W = 512, H = 334;

	/** Columns of the slot grid. */
	private static final int COLUMNS = 9;
	private static final int PAD_X = 18, PAD_Y = 25;
	private static final int GRID_X = 30, GRID_Y = 58, GRID_W = 452, GRID_H = 228;

	private static final int TAB_SIZE = 38, TAB_PITCH = 41;
	/**
	 * At 334 - 42 = 292, a 38-pixel tab ends at 330, inside the root height.
	 */
	private static final int RAIL_Y = H - 42;
	private static final int LEFT_X = 6, SEARCH_X = 173, SEARCH_W = 120, RIGHT_X = 299;

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;
	private static final int SURFACE_COLOR = 0x1F1A14;
	private static final int PLATE = 0x2F281E;
	private static final int PLATE_HOVER = 0x43392B;
	private static final int BORDER = 0x564836;

	private static final int SMALL = 0, BOLD = 2, FANCY = 3;

	/** Close button sprites, resting and hovered. */
	private static final int CLOSE_SPRITE = 142;
	private static final int CLOSE_SPRITE_HOVER = 143;

	/**
	 * Root placements in call order; commit makes entry i root child i. build() clears the list so
	 * a second build does not append a duplicate set.
	 */
	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	public static void build() {
		PLACEMENTS.clear();
		final Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		sprite(BACKDROP, 644, 0, 0);
		// Opaque surface behind the panel contents.
		Widget.addPixels(SURFACE, SURFACE_COLOR, 486, 308, 0, true);
		// 486 by 308 at (13, 13) leaves a 13-pixel margin on every side of the 512 by 334 root.
		at(SURFACE, 13, 13);

		sprite(HEADER, 645, 21, 8);
		text(TITLE, FANCY, GOLD_BRIGHT, true, 256, 15);
		text(BALANCE, SMALL, GOLD, true, 256, 40);
		text(VIEW, SMALL, PARCHMENT, false, GRID_X, 44);
		text(EMPTY, BOLD, DIM, true, 256, 150);

		grid();
		rail();
		close();
		commit(root);
	}

	// ---------------------------------------------------------------------------------------------------------
	// The slot grid
	// ---------------------------------------------------------------------------------------------------------

	private static void grid() {
		final Widget g = Widget.addTabInterface(GRID);
		g.type = 2;
		g.inventoryItemId = new int[1000];
		g.inventoryAmounts = new int[1000];
		g.sprites = new Sprite[20];
		g.spritesX = new int[g.sprites.length];
		g.spritesY = new int[g.sprites.length];
		// Width takes COLUMNS, the grid's column count, rather than a pixel width like GRID_W.
		g.width = COLUMNS;
		g.height = 200;
		g.spritePaddingX = PAD_X;
		g.spritePaddingY = PAD_Y;
		g.drawInfinity = false;
		g.priceFormat = true;
		g.replaceItems = false;
		g.usableItems = false;
		g.allowSwapItems = false;
		g.hasActions = false;
		g.actions = new String[] {"Value", "Buy 1", "Buy 5", "Buy 10", "Buy X"};

		final Widget scroll = Widget.addTabInterface(SCROLL);
		// One child slot: index 0 holds the grid at the scroll container's origin.
		scroll.totalChildren(1);
		Widget.setBounds(GRID, 0, 0, 0, scroll);
		scroll.width = GRID_W;
		scroll.height = GRID_H;
		scroll.scrollMax = GRID_H + 1;
		at(SCROLL, GRID_X, GRID_Y);
	}

	// ---------------------------------------------------------------------------------------------------------
	// The category and verb rails
	// ---------------------------------------------------------------------------------------------------------

	private static void rail() {
		for (int i = 0; i < TABS; i++) {
			// The first four tabs go left of the search plate (x 6 to 129), the other five right
			// of it (x 299 to 463). The last ends at 501, inside the 512 width.
			final int x = i < TABS / 2 ? LEFT_X + i * TAB_PITCH
			        : RIGHT_X + (i - TABS / 2) * TAB_PITCH;
			final int tab = TAB + i * TAB_STRIDE;
			plate(tab, TAB_SIZE, TAB_SIZE, "Filter the shop", "", x, RAIL_Y);
			Widget.addItemOnInterface(TAB_ICON + i, BASE, new String[0]);
			final Widget icon = Widget.interfaceCache[TAB_ICON + i];
			icon.itemScale = 26;
			icon.spritePaddingX = 0;
			icon.spritePaddingY = 0;
			// 4-pixel inset inside the 38-pixel tab plate.
			at(TAB_ICON + i, x + 4, RAIL_Y + 4);
		}
		plate(SEARCH, SEARCH_W, TAB_SIZE, "Search every item in the shop", "Search", SEARCH_X, RAIL_Y);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Finishing
	// ---------------------------------------------------------------------------------------------------------

	private static void commit(Widget root) {
		// Runs last, so the child count covers every placement made by the earlier steps.
		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			final int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	private static void at(int id, int x, int y) {
		PLACEMENTS.add(new int[] {id, x, y});
	}

	private static void sprite(int id, int sprite, int x, int y) {
		Widget.addSpriteLoader(id, sprite);
		at(id, x, y);
	}

	private static void text(int id, int font, int colour, boolean centered, int x, int y) {
		Widget.addText(id, "", Widget.fonts, font, colour, centered, false, false, true);
		at(id, x, y);
	}

	/** A bordered clickable plate: border at {@code id + 1}, surface at {@code id}, and a centred caption. */
	private static void plate(int id, int w, int h, String tip, String label, int x, int y) {
		// Border first, full size at (x, y). The surface is 2 pixels smaller at (x + 1, y + 1),
		// leaving a 1-pixel ring. For a 38-pixel tab the caption sits at (x + 19, y + 14).
		Widget.addPixels(id + 1, BORDER, w, h, 0, true);
		at(id + 1, x, y);
		Widget.addPixels(id, PLATE, PLATE_HOVER, w - 2, h - 2, 0, true);
		final Widget plate = Widget.interfaceCache[id];
		plate.atActionType = 1;
		plate.tooltip = tip;
		at(id, x + 1, y + 1);
		Widget.addText(id + LABEL, label, Widget.fonts, SMALL, PARCHMENT, true, true);
		at(id + LABEL, x + w / 2, y + h / 2 - 5);
	}

	private static void close() {
		Widget.closeButton(CLOSE, CLOSE_SPRITE, CLOSE_SPRITE_HOVER);
		final Widget close = Widget.interfaceCache[CLOSE];
		close.atActionType = 1;
		close.tooltip = "Close";
		// W - 32 = 480 from the left, 12 down.
		at(CLOSE, W - 32, 12);
	}

	private PkShopWidgets() {
	}
}
