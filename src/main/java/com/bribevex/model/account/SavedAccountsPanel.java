/*
 * Draws and hit-tests a fixed-size panel of saved-account tiles. Up to four tiles show at a time
 * from a horizontally scrolling strip whose last tile is a "New" entry. draw paints the frame,
 * title, two scroll arrows and the visible tiles, and click maps a mouse position to an Action,
 * moving the shared static scroll offset itself when an arrow is pressed. Both first clamp scroll
 * against the current SavedAccounts size and use the same geometry helpers, so what is drawn and
 * what is clicked line up. Account tiles show a portrait, a close box, the name and three stat
 * values.
 */
package com.bribevex.model.account;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.GameFont;
import com.bribevex.graphics.sprite.Sprite;

public final class SavedAccountsPanel {
	/**
	 * Screen position and size of the panel; mouse coordinates are shifted by PANEL_X and PANEL_Y
	 * so every other layout constant below is panel-relative.
	 */
	public static final int PANEL_X = 202;
	public static final int PANEL_Y = 371;
	public static final int PANEL_W = 360;
	public static final int PANEL_H = 132;

	/**
	 * Tile geometry: 62-pixel tiles spaced 74 apart from x 38 put the fourth slot at x 260 to 321,
	 * left of the right arrow at x 338, which ends 8 pixels before the panel edge, matching the
	 * left arrow's margin.
	 */
	private static final int SLOTS = 4;
	private static final int SLOT_SIZE = 62;
	private static final int SLOT_GAP = 12;
	private static final int SLOT_TOP = 30;
	private static final int SLOT_LEFT = 38;
	private static final int LABEL_Y = 104;
	private static final int ARROW_W = 14;
	private static final int ARROW_H = 24;
	private static final int ARROW_Y = 49;
	private static final int ARROW_LEFT_X = 8;
	private static final int ARROW_RIGHT_X = PANEL_W - 22;
	private static final int CLOSE_SIZE = 12;

	private static final int STAT_ICON = 9;

	private static final int KILL_ICON_ITEM = 964;
	private static final int DEATH_ICON_ITEM = 526;
	private static final int BLOOD_MONEY_ITEM = 13307;

	private static final int GOLD = 0xe8b923;
	private static final int GOLD_DIM = 0x8a6a20;

	private static final int PANEL_BG = 0x111c26;
	private static final int SLOT_BG = 0x0b141c;
	private static final int ACCENT = 0x35C6E8;
	private static final int ACCENT_HOT = 0xFFFFFF;
	private static final int SHADOW = 0x000000;

	/**
	 * Index of the first visible tile; shared by draw and click, changed only by click and
	 * clampScroll, and kept within 0 to maxScroll().
	 */
	private static int scroll;

	/**
	 * Built on first use by ensureStatIcons and reused afterwards; any of them may stay null if
	 * its item sprite cannot be loaded.
	 */
	private static Sprite killIcon;
	private static Sprite deathIcon;
	private static Sprite bloodMoneyIcon;

	public enum Action {
		NONE,
		SELECT,
		DELETE,
		NEW,
		SCROLL_LEFT,
		SCROLL_RIGHT
	}

	/**
	 * Result of click: the action and, for SELECT and DELETE only, the account on the clicked
	 * tile; every other action carries null.
	 */
	public static final class Hit {
		public final Action action;
		public final SavedAccount account;

		Hit(Action action, SavedAccount account) {
			this.action = action;
			this.account = account;
		}
	}

	/**
	 * Shared result for clicks that hit nothing, so misses allocate nothing.
	 */
	private static final Hit MISS = new Hit(Action.NONE, null);

	private SavedAccountsPanel() {}

	// one extra tile for the "New" entry
	private static int tileCount() {
		return SavedAccounts.size() + 1;
	}

	/**
	 * Largest scroll that still fills all four slots: 6 accounts give 7 tiles and a maximum of 3,
	 * while 3 or fewer accounts give 0.
	 */
	private static int maxScroll() {
		return Math.max(0, tileCount() - SLOTS);
	}

	/**
	 * Pulls scroll back into range because SavedAccounts.size() can have dropped since scroll was
	 * last set; the upper bound is applied first, so an empty range ends at 0.
	 */
	private static void clampScroll() {
		if (scroll > maxScroll()) {
			scroll = maxScroll();
		}
		if (scroll < 0) {
			scroll = 0;
		}
	}

	/**
	 * Hover states are computed from the mouse on every call rather than stored, so nothing
	 * carries over between frames.
	 */
	public static void draw(GameFont boldText, GameFont smallText, int mouseX, int mouseY) {
		clampScroll();
		int localX = mouseX - PANEL_X;
		int localY = mouseY - PANEL_Y;

		Rasterizer2D.drawBox(0, 0, PANEL_W, PANEL_H, PANEL_BG);
		Rasterizer2D.drawBoxOutline(0, 0, PANEL_W, PANEL_H, GOLD_DIM);
		Rasterizer2D.drawBoxOutline(1, 1, PANEL_W - 2, PANEL_H - 2, SHADOW);

		boldText.drawCenteredText(GOLD, 180, "SAVED ACCOUNTS", 16, true);

		// An arrow is drawn dimmed when it cannot move the strip, and only an enabled arrow shows
		// a hover highlight.
		boolean canScrollLeft = scroll > 0;
		boolean canScrollRight = scroll < maxScroll();
		drawArrow(ARROW_LEFT_X, ARROW_Y, false, canScrollLeft,
				canScrollLeft && inside(localX, localY, ARROW_LEFT_X, ARROW_Y, ARROW_W, ARROW_H));
		drawArrow(ARROW_RIGHT_X, ARROW_Y, true, canScrollRight,
				canScrollRight && inside(localX, localY, ARROW_RIGHT_X, ARROW_Y, ARROW_W, ARROW_H));

		// Visible slots map to tiles scroll through scroll+3; the loop stops early when fewer
		// tiles remain, and a null from SavedAccounts.get marks the New tile at index size().
		for (int slot = 0; slot < SLOTS; slot++) {
			int tile = scroll + slot;
			if (tile >= tileCount()) {
				break;
			}
			int x = slotX(slot);
			boolean hovered = inside(localX, localY, x, SLOT_TOP, SLOT_SIZE, SLOT_SIZE);
			SavedAccount account = SavedAccounts.get(tile);
			if (account == null) {
				drawNewTile(boldText, x, hovered);
			} else {
				drawAccountTile(smallText, account, x, hovered, localX, localY);
			}
		}
	}

	private static void drawAccountTile(GameFont font, SavedAccount account, int x, boolean hovered, int localX, int localY) {
		drawTileFrame(x, hovered);

		// The portrait is centred in the tile and then moved 5 pixels right; without one, a
		// question mark is drawn instead.
		Sprite portrait = AccountPortraits.portrait(account);
		if (portrait != null) {
			portrait.drawSprite(x + (SLOT_SIZE - portrait.myWidth) / 2 + 5, SLOT_TOP + (SLOT_SIZE - portrait.myHeight) / 2);
		} else {
			font.drawCenteredText(ACCENT, x + SLOT_SIZE / 2, "?", 65, true);
		}

		// The close box sits in the tile's top-right corner, one pixel inside the outline; click
		// tests the same rectangle to return DELETE.
		int closeX = x + SLOT_SIZE - CLOSE_SIZE - 1;
		boolean closeHot = inside(localX, localY, closeX, SLOT_TOP + 1, CLOSE_SIZE, CLOSE_SIZE);
		Rasterizer2D.drawBox(closeX, SLOT_TOP + 1, CLOSE_SIZE, CLOSE_SIZE, closeHot ? ACCENT : SLOT_BG);
		font.drawCenteredText(closeHot ? SHADOW : ACCENT, closeX + CLOSE_SIZE / 2, "x", SLOT_TOP + 12, true);

		font.drawCenteredText(hovered ? ACCENT_HOT : ACCENT, x + SLOT_SIZE / 2, truncate(font, account.getUsername(), SLOT_SIZE - 2), LABEL_Y, true);

		// Kills and deaths share one row, the second starting half a tile in; blood money goes on
		// the row below.
		ensureStatIcons();
		drawStat(font, killIcon, account.getKills(), x + 2, 48);
		drawStat(font, deathIcon, account.getDeaths(), x + SLOT_SIZE / 2, 48);
		drawStat(font, bloodMoneyIcon, account.getBloodMoney(), x + 2, 64);
	}

	private static void ensureStatIcons() {
		if (killIcon != null) {
			return;
		}
		killIcon = icon(KILL_ICON_ITEM);
		deathIcon = icon(DEATH_ICON_ITEM);
		bloodMoneyIcon = icon(BLOOD_MONEY_ITEM);
	}

	/**
	 * Fetches the item sprite and scales it to 9 by 9; a null sprite or any exception yields null,
	 * and the stat is then drawn as text only.
	 */
	private static Sprite icon(int itemId) {
		try {
			Sprite sprite = ItemDefinition.getSprite(itemId, 1, 0);
			return sprite == null ? null : sprite.scaled(STAT_ICON, STAT_ICON);
		} catch (Exception probablyNull) {
			return null;
		}
	}

	private static void drawStat(GameFont font, Sprite icon, int amount, int x, int y) {
		if (icon != null) {
			icon.drawSprite(x, y);
		}
		// Text starts one pixel past the 9-pixel icon, or at x itself when the icon is missing.
		font.drawTextWithPotentialShadow(true, x + (icon == null ? 0 : STAT_ICON + 1), ACCENT_HOT, compact(amount), y + 8);
	}

	/**
	 * Shortens large counts with truncating division: 12,345,678 gives "12m", 250,000 gives
	 * "250k", and anything below 100,000, negatives included, is shown in full, so 99,999 stays
	 * "99999".
	 */
	private static String compact(int amount) {
		if (amount >= 10000000) {
			return (amount / 1000000) + "m";
		}
		if (amount >= 100000) {
			return (amount / 1000) + "k";
		}
		return Integer.toString(amount);
	}

	private static void drawNewTile(GameFont font, int x, boolean hovered) {
		drawTileFrame(x, hovered);
		font.drawCenteredText(hovered ? ACCENT_HOT : ACCENT, x + SLOT_SIZE / 2, "+", SLOT_TOP + 37, true);
		font.drawCenteredText(hovered ? ACCENT_HOT : ACCENT, x + SLOT_SIZE / 2, "New", LABEL_Y, true);
	}

	private static void drawTileFrame(int x, boolean hovered) {
		Rasterizer2D.drawBox(x, SLOT_TOP, SLOT_SIZE, SLOT_SIZE, SLOT_BG);
		Rasterizer2D.drawBoxOutline(x, SLOT_TOP, SLOT_SIZE, SLOT_SIZE, hovered ? ACCENT_HOT : ACCENT);
	}

	/**
	 * Fills a triangle row by row: width is 14 minus distance-from-middle times 14/12, so row 0
	 * gives 1, row 6 gives 7 and row 12 gives 14. Rows are left-aligned at x for a right-pointing
	 * arrow and right-aligned otherwise, which puts the apex on the pointing side.
	 */
	private static void drawArrow(int x, int y, boolean pointRight, boolean enabled, boolean hovered) {
		int color = !enabled ? GOLD_DIM : (hovered ? ACCENT_HOT : ACCENT);
		for (int row = 0; row < ARROW_H; row++) {
			int half = Math.abs(row - ARROW_H / 2);
			int width = Math.max(1, ARROW_W - (half * ARROW_W / (ARROW_H / 2)));
			int drawX = pointRight ? x : x + ARROW_W - width;
			Rasterizer2D.drawHorizontalLine(drawX, y + row, width, color);
		}
	}

	/**
	 * Returns text unchanged if it fits; otherwise drops trailing characters until the text plus
	 * ".." fits, always keeping at least one character, so a very narrow width can still yield
	 * something like "W..". Null becomes an empty string.
	 */
	private static String truncate(GameFont font, String text, int maxWidth) {
		if (text == null) {
			return "";
		}
		if (font.getTextWidth(text) <= maxWidth) {
			return text;
		}
		String result = text;
		while (result.length() > 1 && font.getTextWidth(result + "..") > maxWidth) {
			result = result.substring(0, result.length() - 1);
		}
		return result + "..";
	}

	/**
	 * Left edge of a visible slot: slot 0 at 38, slot 1 at 112, each next one 74 pixels further.
	 */
	private static int slotX(int slot) {
		return SLOT_LEFT + slot * (SLOT_SIZE + SLOT_GAP);
	}

	/**
	 * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
	 * do not.
	 */
	private static boolean inside(int px, int py, int x, int y, int width, int height) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * Checks in priority order: outside the panel, left arrow, right arrow, then the visible
	 * tiles. Arrow clicks change scroll here and still report their action when already at the
	 * limit.
	 */
	public static Hit click(int mouseX, int mouseY) {
		clampScroll();
		int localX = mouseX - PANEL_X;
		int localY = mouseY - PANEL_Y;
		if (localX < 0 || localY < 0 || localX >= PANEL_W || localY >= PANEL_H) {
			return MISS;
		}
		if (inside(localX, localY, ARROW_LEFT_X, ARROW_Y, ARROW_W, ARROW_H)) {
			if (scroll > 0) {
				scroll--;
			}
			return new Hit(Action.SCROLL_LEFT, null);
		}
		if (inside(localX, localY, ARROW_RIGHT_X, ARROW_Y, ARROW_W, ARROW_H)) {
			if (scroll < maxScroll()) {
				scroll++;
			}
			return new Hit(Action.SCROLL_RIGHT, null);
		}
		// Tiles are walked as in draw; on an account tile the close box is tested before the tile
		// body, so a click there deletes rather than selects.
		for (int slot = 0; slot < SLOTS; slot++) {
			int tile = scroll + slot;
			if (tile >= tileCount()) {
				break;
			}
			int x = slotX(slot);
			if (!inside(localX, localY, x, SLOT_TOP, SLOT_SIZE, SLOT_SIZE)) {
				continue;
			}
			SavedAccount account = SavedAccounts.get(tile);
			if (account == null) {
				return new Hit(Action.NEW, null);
			}
			int closeX = x + SLOT_SIZE - CLOSE_SIZE - 1;
			if (inside(localX, localY, closeX, SLOT_TOP + 1, CLOSE_SIZE, CLOSE_SIZE)) {
				return new Hit(Action.DELETE, account);
			}
			return new Hit(Action.SELECT, account);
		}
		return MISS;
	}

	/**
	 * Brings scroll back into range without needing a draw or click call.
	 */
	public static void resetScrollIfNeeded() {
		clampScroll();
	}
}
