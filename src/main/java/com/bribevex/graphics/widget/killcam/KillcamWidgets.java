package com.bribevex.graphics.widget.killcam;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget ids and the code-built layout for the killcam interface: the kill
 * list, the resting and hover detail cards, the footer buttons and the
 * playback band.
 */
public final class KillcamWidgets
{

	/** Root interface id. */
	public static final int BASE = 49000;

	/** Child offsets from {@link #BASE}. */
	public static final int BACKDROP = 1;
	public static final int HEADER = 2;
	public static final int TITLE = 3;
	public static final int SUBTITLE = 4;
	public static final int BLADE = 5;

	/** The kill list's well. */
	public static final int WELL = 8;

	/** Status and hint lines below the list. */
	public static final int STATUS = 9;
	public static final int HINT = 10;
	/** Footer buttons; each uses its offset and the three after it. */
	public static final int CLOSE = 60;
	/**
	 * Each button takes four ids: plate, hovered plate, the id handed to the hovered plate, and
	 * caption. A spacing of 4 keeps 60, 64 and 68 apart.
	 */
	public static final int WIPE = 64;
	public static final int REPLAY_LAST = 68;
	/** The list viewport. */
	public static final int LIST = 90;

	/** Resting card container. */
	public static final int CARD_REST = 92;

	/** Per-row ids, each plus the row index. */
	public static final int ROW_PLATE = BASE + 100;
	/**
	 * These id ranges are 40 apart. MAX_ROWS above 40 would make them overlap.
	 */
	public static final int ROW_LEFT = BASE + 140;
	public static final int ROW_MIDDLE = BASE + 180;
	public static final int ROW_RIGHT = BASE + 220;

	/** Resting card children. */
	public static final int CARD_NAME = BASE + 300;
	public static final int CARD_BUILD = BASE + 301;
	public static final int CARD_BLOW = BASE + 302;
	public static final int CARD_HP = BASE + 303;
	public static final int CARD_WHERE = BASE + 304;
	public static final int CARD_WHEN = BASE + 305;
	public static final int CARD_WEAPON = BASE + 306;
	public static final int CARD_FOOT = BASE + 307;
	public static final int CARD_RATING = BASE + 308;

	/**
	 * Per-row hover card text, {@value #DETAIL_FIELDS} ids at
	 * {@code DETAIL_BASE + row * DETAIL_STRIDE}: name, build, rating, blow,
	 * hp, where, when.
	 */
	public static final int DETAIL_BASE = BASE + 320;
	/**
	 * The stride equals the field count, so rows pack with no gaps. Twenty rows use BASE + 320 to
	 * BASE + 459, below DETAIL_WEAPON at BASE + 480.
	 */
	public static final int DETAIL_STRIDE = 7;
	public static final int DETAIL_FIELDS = 7;

	/** Hover card weapon models, plus the row index. */
	public static final int DETAIL_WEAPON = BASE + 480;

	/** Hover card plus the row index, and its plate plus the row index. */
	public static final int HOVER_CARD = BASE + 700;
	/**
	 * Hover cards use BASE + 700 to 719, and their plates use BASE + 750 to 769. CARD_REST_PLATE
	 * sits just below those, at 749.
	 */
	public static final int CARD_PLATE = BASE + 750;
	/** The resting card's plate. */
	public static final int CARD_REST_PLATE = BASE + 749;

	/** Playback band and its children. */
	public static final int PLAYBACK = BASE + 800;
	/**
	 * PLAYBACK ids are absolute, not offsets from BASE.
	 */
	public static final int PLAYBACK_TITLE = PLAYBACK + 1;
	public static final int PLAYBACK_CLOCK = PLAYBACK + 2;
	public static final int PLAYBACK_LEFT = PLAYBACK + 3;
	public static final int PLAYBACK_RIGHT = PLAYBACK + 4;
	public static final int PLAYBACK_HINT = PLAYBACK + 5;
	public static final int PLAYBACK_PLATE = PLAYBACK + 6;
	public static final int PLAYBACK_ICON = PLAYBACK + 7;

	/** Number of list rows. */
	public static final int MAX_ROWS = 20;

	/** Row height in pixels. */
	public static final int ROW_PITCH = 28;

	private static final int W = 512;
	private static final int H = 334;

	/** The kill list panel rect. */
	private static final int LIST_X = 30;
	private static final int LIST_Y = 64;
	private static final int LIST_W = 268;
	private static final int LIST_H = 212;

	/** List viewport rect, inset from the panel. */
	private static final int VIEW_X = LIST_X + 2;
	private static final int VIEW_Y = LIST_Y + 2;
	private static final int VIEW_W = LIST_W - 4;
	private static final int VIEW_H = LIST_H - 4;

	/** Detail card rect, shared by the resting card and the hover cards. */
	private static final int CARD_X = 310;
	private static final int CARD_Y = 64;
	private static final int CARD_W = 172;
	private static final int CARD_H = 212;

	/** Footer buttons. */
	private static final int BUTTON_Y = 292;
	private static final int BUTTON_W = 88;
	private static final int BUTTON_PITCH = 94;

	private static final int BAR_Y = 4;

	/** Palette, packed 0xRRGGBB. */
	private static final int GOLD = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT = 0xD8C9A8;
	private static final int DIM = 0x9A8D72;
	private static final int BLOOD = 0xD24A3A;

	/** Font ids. */
	private static final int SMALL = 0;
	private static final int BOLD = 2;
	private static final int FANCY = 3;

	/** Collected {@code {widgetId, x, y}} placements, flushed by {@link #build()}. */
	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	/**
	 * Builds the whole interface: creates every widget and registers the
	 * root's child placements.
	 */
	public static void build()
	{
		// Clearing first keeps a second build() from doubling the root's children.
		PLACEMENTS.clear();
		Widget surface = Widget.addTabInterface(BASE);
		surface.width = W;
		surface.height = H;

		// Window backdrop.
		sprite(BACKDROP, 644, 0, 0);

		// Header plate, blade and the title lines.
		sprite(HEADER, 645, 21, 8);
		sprite(BLADE, 855, 34, 14);
		text(TITLE, FANCY, GOLD_BRIGHT, true, 256, 15);
		text(SUBTITLE, SMALL, PARCHMENT, true, 256, 36);

		// The kill list's well, then the rows inside the viewport.
		sprite(WELL, KillcamSprites.LIST_WELL, LIST_X, LIST_Y);
		rows();

		// The list and resting card are collected before the hover cards, so they get lower child
		// indices.
		at(LIST, VIEW_X, VIEW_Y);
		restingCard();

		// Detail hover cards, hidden until their row is hovered.
		for (int row = 0; row < MAX_ROWS; row++)
		{
			hoverCard(row);
		}

		text(STATUS, SMALL, PARCHMENT, true, 256, 268);
		text(HINT, SMALL, DIM, true, 256, 279);

		button(CLOSE, "Close", "Close", 30, BUTTON_Y);
		button(WIPE, "Throw them all away", "Wipe", 30 + BUTTON_PITCH, BUTTON_Y);
		// The buttons sit at x = 30, 124 and 218, each 88 wide with 6 px between them.
		button(REPLAY_LAST, "Watch the newest kill", "Newest", 30 + 2 * BUTTON_PITCH, BUTTON_Y);

		// Root placements, in the order they were collected.
		surface.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++)
		{
			int[] place = PLACEMENTS.get(i);
			surface.child(i, place[0], place[1], place[2]);
		}

		playbackBand();
	}

	/** The kill list: full-row hover buttons with three text columns each. */
	private static void rows()
	{
		Widget list = Widget.addTabInterface(BASE + LIST);
		// Each row adds four children: plate, left, middle and right.
		list.totalChildren(4 * MAX_ROWS);
		int index = 0;
		for (int row = 0; row < MAX_ROWS; row++)
		{
			int ry = row * ROW_PITCH;
			// Each row plate reveals its hover card while hovered.
			Widget.addHoverButton(ROW_PLATE + row,
					KillcamSprites.ROW + row % 2, VIEW_W, ROW_PITCH,
					"Watch", 0, HOVER_CARD + row, 1);
			Widget.addText(ROW_LEFT + row, "", Widget.fonts, SMALL, PARCHMENT, false, true);
			Widget.addText(ROW_MIDDLE + row, "", Widget.fonts, SMALL, BLOOD, false, true);
			Widget.addText(ROW_RIGHT + row, "", Widget.fonts, SMALL, DIM, false, true);
			// The right column is anchored at x = 256 and grows leftward from there.
			Widget.interfaceCache[ROW_RIGHT + row].rightAlignedText = true;
			list.child(index++, ROW_PLATE + row, 0, ry);
			list.child(index++, ROW_LEFT + row, 10, ry + 9);
			list.child(index++, ROW_MIDDLE + row, 152, ry + 9);
			list.child(index++, ROW_RIGHT + row, 256, ry + 9);
		}
		list.width = VIEW_W;
		list.height = VIEW_H;
		// Scrolls over the full height of every row.
		list.scrollMax = MAX_ROWS * ROW_PITCH;
	}

	/** The resting card, shown beside the list. */
	private static void restingCard()
	{
		Widget card = Widget.addTabInterface(BASE + CARD_REST);
		card.width = CARD_W;
		card.height = CARD_H;
		cardFace(card, CARD_REST_PLATE, CARD_NAME, CARD_BUILD, CARD_RATING,
				CARD_BLOW, CARD_HP, CARD_WHERE, CARD_WHEN, CARD_WEAPON, CARD_FOOT);
		at(CARD_REST, CARD_X, CARD_Y);
	}

	/** Hover card {@code row}: the same face without the footer line. */
	private static void hoverCard(int row)
	{
		Widget card = Widget.addTabInterface(HOVER_CARD + row);
		card.width = CARD_W;
		card.height = CARD_H;
		// Hidden until its row plate is hovered.
		card.invisible = true;
		card.hoverType = -1;
		cardFace(card, CARD_PLATE + row, detail(row, 0), detail(row, 1),
				detail(row, 2), detail(row, 3), detail(row, 4), detail(row, 5),
				detail(row, 6), DETAIL_WEAPON + row, -1);
		// The id is already absolute, so at() is bypassed; it would add BASE again.
		PLACEMENTS.add(new int[]{HOVER_CARD + row, CARD_X, CARD_Y});
	}

	/**
	 * A card face: the plate, the weapon model, the text stack and, unless
	 * {@code foot} is {@code -1}, a footer line.
	 */
	private static void cardFace(Widget card, int plate, int name, int build,
			int rating, int blow, int hp, int where, int when, int weapon, int foot)
	{
		// The plate, the weapon and seven text lines make 9 children. A footer makes 10.
		int children = foot == -1 ? 9 : 10;
		card.totalChildren(children);
		int index = 0;
		Widget.addSpriteLoader(plate, KillcamSprites.CARD);
		card.child(index++, plate, 0, 0);
		itemModel(weapon, 130);
		card.child(index++, weapon, 54, 14);
		Widget.addText(name, "", Widget.fonts, BOLD, GOLD_BRIGHT, true, true);
		Widget.addText(build, "", Widget.fonts, SMALL, DIM, true, true);
		Widget.addText(rating, "", Widget.fonts, SMALL, PARCHMENT, true, true);
		Widget.addText(blow, "", Widget.fonts, SMALL, BLOOD, true, true);
		Widget.addText(hp, "", Widget.fonts, SMALL, PARCHMENT, true, true);
		Widget.addText(where, "", Widget.fonts, SMALL, PARCHMENT, true, true);
		Widget.addText(when, "", Widget.fonts, SMALL, DIM, true, true);
		card.child(index++, name, 86, 88);
		card.child(index++, build, 86, 104);
		card.child(index++, rating, 86, 120);
		card.child(index++, blow, 86, 138);
		card.child(index++, hp, 86, 152);
		card.child(index++, where, 86, 166);
		card.child(index++, when, 86, 180);
		if (foot != -1)
		{
			Widget.addText(foot, "", Widget.fonts, SMALL, GOLD, true, true);
			card.child(index++, foot, 86, 196);
		}
	}

	/** The playback band: plate, icon, title, clock, two side lines and a hint. */
	private static void playbackBand()
	{
		Widget band = Widget.addTabInterface(PLAYBACK);
		band.width = W;
		band.height = 40;
		band.totalChildren(7);

		Widget.addSpriteLoader(PLAYBACK_PLATE, KillcamSprites.PLAYBACK_BAR);
		Widget.addSpriteLoader(PLAYBACK_ICON, 867);
		Widget.addText(PLAYBACK_TITLE, "", Widget.fonts, BOLD, GOLD_BRIGHT, false, true);
		Widget.addText(PLAYBACK_LEFT, "", Widget.fonts, SMALL, PARCHMENT, false, true);
		Widget.addText(PLAYBACK_RIGHT, "", Widget.fonts, SMALL, PARCHMENT, false, true);
		Widget.interfaceCache[PLAYBACK_RIGHT].rightAlignedText = true;
		Widget.addText(PLAYBACK_CLOCK, "", Widget.fonts, SMALL, GOLD, true, true);
		Widget.addText(PLAYBACK_HINT, "", Widget.fonts, SMALL, DIM, true, true);

		int index = 0;
		band.child(index++, PLAYBACK_PLATE, 0, 4);
		band.child(index++, PLAYBACK_ICON, 6, 10);
		band.child(index++, PLAYBACK_TITLE, 30, 8);
		band.child(index++, PLAYBACK_LEFT, 30, 21);
		band.child(index++, PLAYBACK_RIGHT, 500, 21);
		band.child(index++, PLAYBACK_CLOCK, 256, 8);
		band.child(index++, PLAYBACK_HINT, 256, 21);
	}

	/**
	 * Widget id for hover card row {@code row}, field {@code field} (the
	 * {@code DETAIL_FIELDS} order).
	 */
	public static int detail(int row, int field)
	{
		// For example, detail(2, 3) = BASE + 320 + 14 + 3 = BASE + 337, the blow line of row 2.
		return DETAIL_BASE + row * DETAIL_STRIDE + field;
	}

	/** A bare type-6 model widget, filled with a model later. */
	private static void itemModel(int id, int zoom)
	{
		// This replaces whatever the cache held at id.
		Widget w = Widget.interfaceCache[id] = new Widget();
		w.parent = id;
		w.id = id;
		w.type = 6;
		w.atActionType = 0;
		w.contentType = 0;
		w.width = 64;
		w.height = 56;
		w.opacity = 0;
		w.hoverType = -1;
		// Front-facing, no animation.
		w.modelZoom = zoom;
		w.modelRotation1 = 0;
		w.modelRotation2 = 0;
		w.defaultAnimationId = -1;
		w.secondaryAnimationId = -1;
	}

	private static void at(int id, int x, int y)
	{
		PLACEMENTS.add(new int[]{BASE + id, x, y});
	}

	private static void sprite(int id, int spriteId, int x, int y)
	{
		Widget.addSpriteLoader(BASE + id, spriteId);
		at(id, x, y);
	}

	/** An empty text widget, filled in later. */
	private static void text(int id, int font, int color, boolean center, int x, int y)
	{
		Widget.addText(BASE + id, "", Widget.fonts, font, color, center, true);
		at(id, x, y);
	}

	/** A footer button: plate, hovered plate and a centred label. */
	private static void button(int action, String tooltip, String caption, int x, int y)
	{
		// BASE + action + 2 is only passed to the hovered plate and never placed on the root.
		Widget.addHoverButton(BASE + action, 650, BUTTON_W, 26,
				tooltip, -1, BASE + action + 1, 1);
		Widget.addHoveredButton(BASE + action + 1, 651, BUTTON_W, 26,
				BASE + action + 2);
		at(action, x, y);
		at(action + 1, x, y);
		Widget.addText(BASE + action + 3, caption, Widget.fonts, BOLD, PARCHMENT, true, true);
		// The caption is centred at x + 44, the middle of the 88 px plate.
		at(action + 3, x + BUTTON_W / 2, y + 8);
	}

	private KillcamWidgets()
	{
	}
}
