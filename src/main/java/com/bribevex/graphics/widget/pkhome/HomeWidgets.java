package com.bribevex.graphics.widget.pkhome;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.elo.EloBadge;

import java.util.ArrayList;
import java.util.List;

/**
 * The PK landing hub: three mode cards over a painted ember panel, a footer
 * with the player's rank badge, and Hot Zones / Close buttons.
 */
public final class HomeWidgets {

	/**
	 * Every widget id is BASE + offset, so offsets must not overlap. Cards take 20-49, plinths
	 * 60-62 and enter labels 64-66.
	 */
	public static final int BASE = 56000;

	/** Full-window backdrop sprite. */
	public static final int BACKDROP = 1;
	/** Header plaque behind the title. */
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;
	/** Skull icon on the header plaque. */
	public static final int SKULL = 5;
	/** Painter canvas behind the card panel. */
	public static final int EMBERS = 6;
	/** Footer plaque under the cards. */
	public static final int FOOTER = 7;
	public static final int FOOTER_LEFT = 8;
	public static final int FOOTER_RIGHT = 9;
	/** Rank badge at the footer. */
	public static final int RANK_BADGE = 10;
	/**
	 * A button takes offset, offset+1, offset+2 as the hovered target, and offset+LABEL. Close
	 * therefore reserves 12-15 and Hot Zones 16-19, just below CARD_BASE.
	 */
	public static final int CLOSE = 12;

	/** Sub-slot: text label on a button. */
	public static final int LABEL = 3;
	public static final int HOT_ZONES = 16;

	/** First mode card; each card takes {@link #CARD_STRIDE} ids. */
	public static final int CARD_BASE = 20;
	/**
	 * A stride of 10 fits sub-slots 0-9. The last card ends at offset 49.
	 */
	public static final int CARD_STRIDE = 10;
	public static final int CARDS = 3;

	/** Sub-slot offsets within one mode card. */
	public static final int CARD_HOVER = 1;
	public static final int CARD_IMAGE = 2;
	public static final int CARD_TITLE = 3;
	public static final int CARD_LINE1 = 4;
	public static final int CARD_LINE2 = 5;
	public static final int CARD_STAT = 6;
	public static final int CARD_CREST = 7;
	public static final int CARD_MODEL = 8;
	public static final int CARD_AURA = 9;

	/** Plinth sprite under each card, one per card. */
	public static final int PLINTH_BASE = 60;
	/** Label at the foot of each card, one per card. */
	public static final int ENTER_BASE = 64;

	private static final int W = 512;
	private static final int H = 334;

	/** The card panel. */
	private static final int MARGIN = 30;
	private static final int PANEL_W = 452;
	private static final int PANEL_Y = 60;
	private static final int PANEL_H = 204;

	/** Card geometry. */
	private static final int CARD_W = 148;
	private static final int CARD_H = 186;
	private static final int CARD_Y = 70;
	/**
	 * Pitch is CARD_W plus a 4px gap. Three cards end at 30+2*152+148 = 482, the right edge of the
	 * panel (MARGIN+PANEL_W).
	 */
	private static final int CARD_PITCH = 152;

	/** Crest, aura and item icon geometry inside a card. */
	private static final int CREST_X = 46;
	private static final int CREST_Y = 14;
	private static final int CREST = 56;
	private static final int AURA = 88;
	private static final int ICON_W = 36;
	private static final int ICON_H = 32;
	private static final int PLINTH_Y = 256;

	private static final int[] CRESTS = { HomeSprites.CREST_BATTLES, HomeSprites.CREST_TOURNAMENTS, HomeSprites.CREST_LEAGUES };

	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;

	private static final int SMALL = 0;
	private static final int BOLD = 2;
	private static final int FANCY = 3;

	/** Accumulates {id, x, y} placements for the single total_children call. */
	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	public static void build() {
		// PLACEMENTS is static, so a second build would otherwise append duplicate children.
		PLACEMENTS.clear();

		Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		// Placement order is draw order, so the backdrop goes first and the ember canvas sits
		// under the header and cards.
		sprite(BACKDROP, 644, 0, 0);
		canvas(EMBERS, 5404, PANEL_W, PANEL_H, MARGIN, PANEL_Y);
		sprite(HEADER, 645, 21, 8);
		sprite(SKULL, 829, 34, 9);
		text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 15);
		text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 37);

		for (int i = 0; i < CARDS; i++)
			card(i, MARGIN + i * CARD_PITCH);

		sprite(FOOTER, HomeSprites.FOOTER, MARGIN, 270);
		// EloBadge creates the widget itself, so only its position is recorded here.
		EloBadge.addDynamic(BASE + RANK_BADGE, 24, 24);
		at(RANK_BADGE, 38, 273);
		text(FOOTER_LEFT, SMALL, PARCHMENT, false, 68, 279);
		textRight(FOOTER_RIGHT, SMALL, GOLD, 468, 279);

		button(HOT_ZONES, "Hot Zones", "Hot Zones", 298, 304);
		button(CLOSE, "Close", "Close", 394, 304);

		// The child count comes from the list size. Every widget must have gone through at()
		// before this point.
		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	private static void card(int i, int x) {
		int base = CARD_BASE + i * CARD_STRIDE;
		Widget.addSpriteLoader(BASE + PLINTH_BASE + i, HomeSprites.PLINTH);
		PLACEMENTS.add(new int[] { BASE + PLINTH_BASE + i, x, PLINTH_Y });
		Widget.addHoverButton(BASE + base, HomeSprites.CARD, CARD_W, CARD_H, "Open", -1, BASE + base + CARD_HOVER, 1);
		Widget.addHoveredButton(BASE + base + CARD_HOVER, HomeSprites.CARD_HOVER, CARD_W, CARD_H, BASE + base + CARD_HOVER + 1);
		at(base, x, CARD_Y);
		at(base + CARD_HOVER, x, CARD_Y);

		int cx = x + CARD_W / 2;
		/** Aura canvas centred on the crest, placed before it so it draws behind. */
		canvas(base + CARD_AURA, 5405 + i, AURA, AURA, cx - AURA / 2, CARD_Y + CREST_Y + CREST / 2 - AURA / 2);
		sprite(base + CARD_CREST, CRESTS[i], x + CREST_X, CARD_Y + CREST_Y);
		// Only the first two cards carry an item slot over the crest.
		if (i < 2)
			itemSlot(base + CARD_MODEL, cx - ICON_W / 2, CARD_Y + CREST_Y + (CREST - ICON_H) / 2);
		text(base + CARD_TITLE, BOLD, GOLD_BRIGHT, true, cx, CARD_Y + 84);
		text(base + CARD_LINE1, SMALL, PARCHMENT, true, cx, CARD_Y + 102);
		text(base + CARD_LINE2, SMALL, PARCHMENT, true, cx, CARD_Y + 114);
		text(base + CARD_STAT, SMALL, GOLD, true, cx, CARD_Y + 132);
		text(ENTER_BASE + i, BOLD, GOLD_BRIGHT, true, cx, CARD_Y + 157);
	}

	private static void sprite(int offset, int spriteId, int x, int y) {
		Widget.addSpriteLoader(BASE + offset, spriteId);
		at(offset, x, y);
	}

	private static void text(int offset, int font, int color, boolean centered, int x, int y) {
		Widget.addText(BASE + offset, "", Widget.fonts, font, color, centered, false, false, true);
		at(offset, x, y);
	}

	private static void textRight(int offset, int font, int color, int x, int y) {
		Widget.addText(BASE + offset, "", Widget.fonts, font, color, false, true, false, true);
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

	/** A type-6 painter canvas; its content type picks what is drawn into it. */
	private static void canvas(int offset, int contentType, int width, int height, int x, int y) {
		// Replaces whatever is cached at this id. The canvas is its own parent.
		Widget z = Widget.interfaceCache[BASE + offset] = new Widget();
		z.id = BASE + offset;
		z.parent = BASE + offset;
		z.type = 6;
		z.atActionType = 0;
		z.contentType = contentType;
		z.width = width;
		z.height = height;
		z.opacity = 0;
		z.hoverType = -1;
		z.defaultAnimationId = -1;
		z.secondaryAnimationId = -1;
		at(offset, x, y);
	}

	private static void button(int offset, String tooltip, String label, int x, int y) {
		Widget.addHoverButton(BASE + offset, 650, 88, 26, tooltip, -1, BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, 651, 88, 26, BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
		// The label x is half the 88px plate width, so it is centred on the plate.
		Widget.addText(BASE + offset + LABEL, label, Widget.fonts, BOLD, PARCHMENT, true, true);
		at(offset + LABEL, x + 44, y + 8);
	}

	private static void at(int offset, int x, int y) {
		PLACEMENTS.add(new int[] { BASE + offset, x, y });
	}

	private HomeWidgets() {
	}
}
