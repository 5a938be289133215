package com.bribevex.graphics.widget.menu;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;

/**
 * Draws the rank banner shown in dialogue menus: a tier cup, the tier title and
 * the rating itself.
 */
public final class MenuRank {

	/**
	 * TITLES, FLOORS and COLOURS are indexed by tier and must stay the same length and order.
	 */
	private static final String[] TITLES = {
		"Bronze", "Iron", "Steel", "Black", "Mithril", "Adamant", "Rune", "Dragon"
	};

	/** Minimum rating for each tier; ratings of zero or less draw nothing. */
	private static final int[] FLOORS = { 0, 1100, 1250, 1400, 1550, 1700, 1850, 2000 };

	/** Title colour, one per tier. */
	private static final int[] COLOURS = {
		0xc08f54, 0xb8bac0, 0xe2e6ec, 0x9a9aa4,
		0x8ea0e4, 0x6aac84, 0x80ced8, 0xe05846
	};

	/** Sprite of the first tier's cup; each later tier uses the next sprite. */
	private static final int SPRITE_BASE = 738, CUP_W = 16, CUP_H = 15;

	public static final int HEIGHT = 21;

	private static final int PLATE = 0x3b3529, PLATE_LOW = 0x2a2620;
	private static final int EDGE = 0x1c1913, HAIRLINE = 0x6e5a2c, RATING = 0xc9bf9f;
	private static final int SHADOW = 0x000000;

	private static final int PAD_L = 3, GAP_TITLE = 4, GAP_RATING = 10, PAD_R = 4;

	/** The tier a rating lands in, or -1 when it is zero or less and nothing draws. */
	public static int tier(int rating) {
		if (rating <= 0) return -1;
		// FLOORS must ascend, because the loop keeps the last floor reached. 1300 gives tier 2
		// ("Steel"), anything from 2000 up gives 7, and any positive rating under 1100 gives 0.
		int tier = 0;
		for (int i = 0; i < FLOORS.length; i++)
			if (rating >= FLOORS[i]) tier = i;
		return tier;
	}

	public static String title(int rating) {
		int tier = tier(rating);
		return tier < 0 ? "" : TITLES[tier];
	}

	public static int width(int rating, RSFont bold, RSFont small) {
		int tier = tier(rating);
		if (tier < 0) return 0;
		return PAD_L + CUP_W + GAP_TITLE + bold.getTextWidth(TITLES[tier])
				+ GAP_RATING + small.getTextWidth(Integer.toString(rating)) + PAD_R;
	}

	public static void draw(int x, int y, int w, int rating, RSFont bold, RSFont small) {
		int tier = tier(rating);
		if (tier < 0) return;

		// The plate is inset one pixel on each side of the area the caller passes in.
		x += 1;
		w -= 2;
		Rasterizer2D.drawBox(x, y, w, HEIGHT, PLATE);
		// The darker bottom 7 rows give the plate its two-tone look.
		Rasterizer2D.drawBox(x, y + HEIGHT - 7, w, 7, PLATE_LOW);
		Rasterizer2D.drawHorizontalLine(x, y, w, HAIRLINE);
		Rasterizer2D.drawHorizontalLine(x, y + HEIGHT - 1, w, EDGE);

		// The sprite id steps with the tier, so tier 3 uses 741. If the sprite is missing, only
		// the cup is skipped and the text still draws.
		Sprite cup = Client.spriteCache.lookup(SPRITE_BASE + tier);
		// Centres the cup vertically: (21 - 15) / 2 = 3 pixels down.
		if (cup != null) cup.drawSprite(x + PAD_L, y + (HEIGHT - CUP_H) / 2);

		int baseline = y + HEIGHT - 6;
		int titleX = x + PAD_L + CUP_W + GAP_TITLE;
		bold.drawBasicString(TITLES[tier], titleX, baseline, COLOURS[tier], SHADOW);
		// The rating is right-aligned against the inner padding, so a longer title and a longer
		// rating grow toward each other.
		small.drawRightAlignedString("" + rating, x + w - PAD_R, baseline, RATING, SHADOW);
	}

	private MenuRank() {}
}
