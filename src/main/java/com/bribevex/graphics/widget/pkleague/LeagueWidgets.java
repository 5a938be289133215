package com.bribevex.graphics.widget.pkleague;

import com.bribevex.graphics.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard interface: two selector strips, a prize panel, a clock,
 * a "your rank" line and a 7-row board.
 *
 * <p>Component layout, base {@value #BASE}: {@code 1} backdrop,
 * {@code 2} header plate, {@code 3} title, {@code 4} subtitle, {@code 5}
 * notice icon, {@code 6} purse coin, {@code 7} prize plate, {@code 8} prize
 * label, {@code 9} prize value, {@code 10} prize note,
 * {@code 11} column heading band, {@code 12} close button, {@code 16} clock icon,
 * {@code 17} clock text, {@code 18} fine print, {@code 19} your-rank line,
 * {@code 20} rewards button, {@code 21} its hovered state, {@code 22} its hover
 * target, {@code 23} rewards tooltip.
 * Top tabs {@code 24 + 4i} and pills {@code 40 + 4i} (plate, hovered, hover
 * target, label); column headings {@code 60 + col}. Row components use the
 * absolute banks below: plates {@code 47100}, cups {@code 47120}, ranks
 * {@code 47140}, names {@code 47160}, kills {@code 47180}, deaths
 * {@code 47200}, K/D {@code 47220}, prizes {@code 47240}, coins {@code 47260}.</p>
 */
public final class LeagueWidgets {

	/**
	 * Components use BASE + offset, and the highest offset used is 65. The row banks start at
	 * 47100, so offsets must stay below 100.
	 */
	public static final int BASE = 47000;

	public static final int BACKDROP   = 1;
	public static final int HEADER     = 2;
	public static final int TITLE      = 3;
	public static final int SUBTITLE   = 4;
	public static final int SKULL      = 5;
	public static final int PRIZE_BAR  = 7;
	public static final int PRIZE_LABEL = 8;
	public static final int PRIZE_VALUE = 9;
	public static final int PRIZE_NOTE = 10;
	public static final int HEAD_ROW   = 11;
	/**
	 * The close button takes offsets 12-15 (plate, hovered, hover target, label), which is why
	 * CLOCK starts at 16.
	 */
	public static final int CLOSE      = 12;
	public static final int PURSE_COIN = 6;
	public static final int CLOCK      = 16;
	public static final int CLOCK_TEXT = 17;
	public static final int HINT       = 18;
	public static final int YOUR_RANK  = 19;
	public static final int TIP        = 20;
	public static final int TIP_HOVER  = 21;
	public static final int TIP_IMAGE  = 22;
	public static final int TIP_BOX    = 23;
	/**
	 * Period tabs use 24-35 and build pills use 40-51. PERIOD_BASE + PERIODS * STRIDE must not
	 * pass BUILD_BASE.
	 */
	public static final int PERIOD_BASE = 24;
	public static final int BUILD_BASE = 40;
	public static final int STRIDE     = 4;

	//Each tab takes STRIDE ids: plate, hovered plate, hover target, then the
	//label at offset {@value #LABEL}.
	public static final int LABEL      = 3;
	public static final int PERIODS    = 3;
	public static final int BUILDS     = 3;

	public static final int COLUMN_BASE = 60;
	public static final int COLUMNS = 6;

	//Absolute ids of the per-row banks; each bank reserves 20 ids.
	public static final int ROW_PLATE  = 47100;
	public static final int ROW_CUP    = 47120;
	public static final int ROW_RANK   = 47140;
	public static final int ROW_NAME   = 47160;
	public static final int ROW_KILLS  = 47180;
	public static final int ROW_DEATHS = 47200;
	public static final int ROW_KD     = 47220;
	public static final int ROW_PRIZE  = 47240;
	public static final int ROW_COIN   = 47260;

	public static final int MAX_ROWS = 7;

	private static final int W = 512;
	private static final int H = 334;

	private static final int MARGIN = 30;
	private static final int PANEL_W = W - MARGIN * 2;

	private static final int TAB_W = 104;
	private static final int TAB_H = 24;
	private static final int TAB_Y = 58;
	private static final int TAB_PITCH = 108;

	private static final int PILL_W = 84;
	private static final int PILL_H = 22;
	/**
	 * Pills sit 4 px below the tabs: 58 + 24 + 4 = 86.
	 */
	private static final int PILL_Y = TAB_Y + TAB_H + 4;
	private static final int PILL_PITCH = 88;

	private static final int HEAD_Y = 144;
	private static final int ROW_H  = 18;
	/**
	 * Rows start one row height below the heading band. Seven rows end at 288, just above the hint
	 * at 292.
	 */
	private static final int ROW_Y  = 162;

	private static final int COL_RANK   = 40;
	private static final int COL_CUP    = 52;
	private static final int COL_NAME   = 74;
	private static final int COL_KILLS  = 300;
	private static final int COL_DEATHS = 356;
	private static final int COL_KD     = 412;
	/**
	 * Kills, deaths, K/D and prize use right-aligned text, so their x values are right edges. Rank
	 * and name use left edges.
	 */
	private static final int COL_PRIZE  = 478;
	private static final int COL_COIN   = 416;

	private static final int COIN = 16;
	private static final int PURSE_COIN_SIZE = 24;

	private static final int GOLD        = 0xFF981F;
	private static final int GOLD_BRIGHT = 0xFFD257;
	private static final int PARCHMENT   = 0xD8C9A8;
	private static final int DIM         = 0x9A8D72;
	private static final int WHITE       = 0xFFFFFF;
	private static final int GREEN       = 0x62D16A;

	/**
	 * Indices into Widget.fonts.
	 */
	private static final int SMALL  = 0;
	private static final int BOLD   = 2;
	private static final int FANCY  = 3;

	private static final List<int[]> PLACEMENTS = new ArrayList<>();

	public static void build() {
		PLACEMENTS.clear();
		Widget root = Widget.addTabInterface(BASE);
		root.width = W;
		root.height = H;

		sprite(BACKDROP, 644, 0, 0);
		sprite(HEADER, 645, 21, 8);
		sprite(SKULL, 829, 34, 9);
		// Centred texts take x as their middle, so W / 2 centres them on the 512-wide root.
		text(TITLE, FANCY, GOLD_BRIGHT, true, W / 2, 24);
		text(SUBTITLE, SMALL, PARCHMENT, true, W / 2, 44);

		//Top selector strip: a hover plate with a centred label per tab.
		for (int i = 0; i < PERIODS; i++) {
			// Tabs start at 30, 138 and 246. A pitch of 108 against a width of 104 leaves 4 px
			// gaps.
			int left = MARGIN + i * TAB_PITCH;
			plate(PERIOD_BASE + i * STRIDE, 654, 655, TAB_W, TAB_H, "Select", left, TAB_Y);
			text(PERIOD_BASE + i * STRIDE + LABEL, BOLD, GOLD, true, left + TAB_W / 2, TAB_Y + 6);
		}

		sprite(CLOCK, LeagueSprites.CLOCK, 356, 58);
		text(CLOCK_TEXT, SMALL, GOLD_BRIGHT, true, 412, 65);
		tip(462, 60);

		//Second selector strip of pill plates.
		for (int i = 0; i < BUILDS; i++) {
			// Pills start at 30, 118 and 206, also with 4 px gaps.
			int left = MARGIN + i * PILL_PITCH;
			plate(BUILD_BASE + i * STRIDE, LeagueSprites.PILL, LeagueSprites.PILL_ACTIVE, PILL_W, PILL_H,
					"Select", left, PILL_Y);
			text(BUILD_BASE + i * STRIDE + LABEL, SMALL, GOLD, true,
					left + PILL_W / 2, PILL_Y + 5);
		}
		textRight(YOUR_RANK, SMALL, DIM, 482, PILL_Y + 5);

		sprite(PRIZE_BAR, 669, MARGIN, 112);
		text(PRIZE_LABEL, BOLD, GOLD_BRIGHT, false, 38, 116);
		textRight(PRIZE_VALUE, BOLD, GOLD_BRIGHT, 446, 118);
		coin(PURSE_COIN, PURSE_COIN_SIZE, 452, 114);
		text(PRIZE_NOTE, SMALL, PARCHMENT, false, 38, 129);

		header();

		//Per row: plate, a cup for the top three, the text columns and the prize coin,
		//all at absolute ids.
		for (int r = 0; r < MAX_ROWS; r++) {
			int y = ROW_Y + r * ROW_H;
			// Even rows use ROW and odd rows use ROW_ALT, giving alternating stripes.
			Widget.addSpriteLoader(ROW_PLATE + r, r % 2 == 0 ? LeagueSprites.ROW : LeagueSprites.ROW_ALT);
			PLACEMENTS.add(new int[]{ROW_PLATE + r, MARGIN, y});
			int coinY = y + 1;
			// Only rows 0-2 get a cup. Ids ROW_CUP + 3 and above are never registered.
			if (r < 3) {
				Widget.addSpriteLoader(ROW_CUP + r, r == 0 ? LeagueSprites.CUP_GOLD : r == 1 ? LeagueSprites.CUP_SILVER : LeagueSprites.CUP_BRONZE);
				PLACEMENTS.add(new int[]{ROW_CUP + r, COL_CUP, coinY});
			}
			int labelY = y + 3;
			absText(ROW_RANK + r, SMALL, PARCHMENT, false, false, COL_RANK, labelY);
			absText(ROW_NAME + r, SMALL, WHITE, false, false, COL_NAME, labelY);
			absText(ROW_KILLS + r, SMALL, PARCHMENT, false, true, COL_KILLS, labelY);
			absText(ROW_DEATHS + r, SMALL, DIM, false, true, COL_DEATHS, labelY);
			absText(ROW_KD + r, SMALL, GREEN, false, true, COL_KD, labelY);
			// The coin is placed before the prize text, so the text comes later in child order.
			absCoin(ROW_COIN + r, COIN, COL_COIN, coinY);
			absText(ROW_PRIZE + r, SMALL, GOLD_BRIGHT, false, true, COL_PRIZE, labelY);
		}

		text(HINT, SMALL, DIM, false, 34, 292);
		button(CLOSE, "Close", "Close", W - 118, 300);
		// The tooltip box is placed last, at the same spot as the rewards button, so it is the
		// final child.
		tipBox(462, 60);

		root.totalChildren(PLACEMENTS.size());
		for (int i = 0; i < PLACEMENTS.size(); i++) {
			int[] p = PLACEMENTS.get(i);
			root.child(i, p[0], p[1], p[2]);
		}
	}

	private static void header() {
		sprite(HEAD_ROW, LeagueSprites.ROW_HEAD, MARGIN, HEAD_Y);
		int y = HEAD_Y + 4;
		text(LeagueWidgets.COLUMN_BASE + 0, SMALL, GOLD, false, COL_RANK, y);
		text(LeagueWidgets.COLUMN_BASE + 1, SMALL, GOLD, false, COL_NAME, y);
		textRight(LeagueWidgets.COLUMN_BASE + 2, SMALL, GOLD, COL_KILLS, y);
		textRight(LeagueWidgets.COLUMN_BASE + 3, SMALL, GOLD, COL_DEATHS, y);
		textRight(LeagueWidgets.COLUMN_BASE + 4, SMALL, GOLD, COL_KD, y);
		textRight(LeagueWidgets.COLUMN_BASE + 5, SMALL, GOLD, COL_PRIZE, y);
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

	private static void absText(int id, int font, int color, boolean centered, boolean right, int x, int y) {
		Widget.addText(id, "", Widget.fonts, font, color, centered, right, false, true);
		PLACEMENTS.add(new int[]{id, x, y});
	}

	/** The rewards hover button; its tooltip box is added last in build(). */
	private static void tip(int x, int y) {
		// TIP_IMAGE (22) is passed as the hover target id but is never registered here.
		Widget.addHoverButton(BASE + TIP, LeagueSprites.TIP, 20, 20, "Rewards", -1, BASE + TIP_HOVER, 1);
		Widget.addHoveredButton(BASE + TIP_HOVER, LeagueSprites.TIP_HOVER, 20, 20, BASE + TIP_IMAGE);
		at(TIP, x, y);
		at(TIP_HOVER, x, y);
	}

	private static void tipBox(int x, int y) {
		Widget.addTooltipBox(BASE + TIP_BOX, "Rewards");
		Widget box = Widget.interfaceCache[BASE + TIP_BOX];
		// Sized to match the 20 x 20 rewards button it sits over.
		box.width = 20;
		box.height = 20;
		at(TIP_BOX, x, y);
	}

	private static void coin(int offset, int size, int x, int y) {
		absCoin(BASE + offset, size, x, y);
	}

	private static void absCoin(int id, int size, int x, int y) {
		// An item slot parented to BASE with no actions. Size sets the item scale, and the amount
		// is hidden.
		Widget.addItemOnInterface(id, BASE, new String[0]);
		Widget slot = Widget.interfaceCache[id];
		slot.itemScale = size;
		slot.hideItemAmount = true;
		slot.spritePaddingX = 0;
		slot.spritePaddingY = 0;
		PLACEMENTS.add(new int[]{id, x, y});
	}

	private static void at(int offset, int x, int y) {
		PLACEMENTS.add(new int[]{BASE + offset, x, y});
	}

	private static void plate(int offset, int rest, int hover,
							  int width, int height, String hoverText, int x, int y) {
		Widget.addHoverButton(BASE + offset, rest, width, height, hoverText, 0,
				BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, hover, width, height, BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
	}

	private static void button(int offset, String hoverText, String label, int x, int y) {
		Widget.addHoverButton(BASE + offset, 650, 88, 26, hoverText, -1,
				BASE + offset + 1, 1);
		Widget.addHoveredButton(BASE + offset + 1, 651, 88, 26, BASE + offset + 2);
		at(offset, x, y);
		at(offset + 1, x, y);
		Widget.addText(BASE + offset + 3, label, Widget.fonts, BOLD, PARCHMENT,
				true, true);
		// The label is centred at the button's middle (x + 44), 8 px below its top.
		at(offset + 3, x + 88 / 2, y + 8);
	}

	private LeagueWidgets() {
	}
}
