package com.bribevex.graphics.widget.killfeed;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.widget.elo.EloBadge;

/**
 * Static promotion card stacked beneath the kill feed. Calling show again restarts it.
 */
public final class RankUpCard {

    private static final String[] TITLES = {"Bronze", "Iron", "Steel", "Black", "Mithril", "Adamant", "Rune", "Dragon"};

    private static final int[] COLOURS = {
        0xc98a4a,                                                          //  Bronze
        0xb8bac0,                                                          //  Iron
        0xe2e6ec,                                                          //  Steel
        0x9a9aa4,                                                          //  Black
        0x8ea0e4,                                                          //  Mithril
        0x6aac84,                                                          //  Adamant
        0x80ced8,                                                          //  Rune
        0xe05846,                                                          //  Dragon
    };

    private static final int W = 236;
    private static final int H = 72;                                       //  taller than the kill feed

    private static final int MARGIN = 6;
    private static final int GAP = 5;                                      //  under the kill feed

    private static final long DELAY_MS = 430;                              //  wait before the card starts
    private static final long IN_MS = 430;
    private static final long HOLD_MS = 4300;
    private static final long OUT_MS = 360;

    private static final int PLATE = 0x282319;
    private static final int PLATE_LOW = 0x17140f;

    private static final int GOLD = 0xe8b84b;
    private static final int GOLD_BRIGHT = 0xffd98a;
    private static final int WHITE = 0xf0ead8;
    private static final int GREY = 0xa89c82;
    private static final int SHADOW = 0x000000;

    private static int tier;
    private static int rating;
    private static int progress;

    private static long shownAt;                                           //  0 = idle

    private RankUpCard() {
    }

    /**
     * Raises the card.
     *
     * @param promotedTier the tier won.
     * @param newRating the player's rating now.
     * @param tierProgress how far into the new division they stand.
     */
    public static void show(int promotedTier, int newRating, int tierProgress) {
        // The tier is clamped to 0..7 because it indexes TITLES and COLOURS, so those two arrays
        // must stay the same length.
        tier = Math.max(0, Math.min(TITLES.length - 1, promotedTier));
        rating = Math.max(0, newRating);
        progress = Math.max(0, tierProgress);

        shownAt = System.currentTimeMillis();
    }

    /**
     * Hides the card immediately.
     */
    public static void clear() {
        shownAt = 0;
    }

    /**
     * Draws the card, if one is due.
     *
     * @param rightEdge the client's right edge.
     * @param small the body face.
     * @param bold the bold face.
     */
    public static void draw(int rightEdge, RSFont small, RSFont bold) {
        if (shownAt == 0 || small == null || bold == null) {
            return;
        }

        long elapsed = System.currentTimeMillis() - shownAt;
        // Nothing draws for the first 430 ms. The whole life is 430 + 430 + 4300 + 360 = 5520 ms
        // from show.
        long active = elapsed - DELAY_MS;

        if (active < 0) {
            return;
        }

        if (active > IN_MS + HOLD_MS + OUT_MS) {
            shownAt = 0;

            return;
        }

        int alpha = alpha(active);

        /*
         * The card eases in over its first beat.
         */
        float reveal = active < IN_MS ? easeOut(active / (float) IN_MS) : 1;

        int x = rightEdge - W - MARGIN;
        // 6 + 66 + 5 = 77. The literal 66 must follow KillFeed's card height if that changes.
        int restingY = MARGIN + 66 + GAP;                                  //  below the 66px kill feed card
        // The card drops 18 px into place: reveal 0 gives y = 59, and reveal 1 gives 77.
        int y = restingY - (int) ((1 - reveal) * 18);

        /*
         * The tier bursting out behind the plate.
         */
        if (active < 950) {
            // The burst fades from 105 to 0 over 950 ms of active time, independent of the card's
            // own alpha.
            int pulse = Math.max(0, (int) (105 * (1 - active / 950f)));

            Rasterizer2D.drawTransparentBox(x - 2, y - 2, W + 4, H + 4, COLOURS[tier], pulse);
        }

        /*
         * The plate, with its drop shadow.
         */
        Rasterizer2D.drawTransparentBox(x + 2, y + 3, W, H, SHADOW, alpha * 3 / 5);
        Rasterizer2D.drawTransparentBox(x, y, W, H, PLATE, alpha);
        Rasterizer2D.drawTransparentBox(x, y + H - 19, W, 19, PLATE_LOW, alpha);
        Rasterizer2D.drawHorizontalLine(x, y, W, COLOURS[tier], alpha);
        Rasterizer2D.drawHorizontalLine(x, y + 17, W, GOLD, alpha * 3 / 4);

        /*
         * The emblem's well, tinted by the tier.
         */
        Rasterizer2D.drawTransparentBox(x + 7, y + 22, 44, 43, 0x0e0c09, alpha);
        Rasterizer2D.drawTransparentBox(x + 9, y + 24, 40, 39, COLOURS[tier], alpha / 4);

        String trans = alpha >= 255 ? "" : "<trans=" + alpha + ">";

        small.drawBasicString(trans + "LEAGUE PROMOTION", x + 8, y + 13, GOLD_BRIGHT, SHADOW);
        small.drawRightAlignedString(trans + "ACHIEVEMENT", x + W - 8, y + 13, GREY, SHADOW);

        /*
         * The tier's emblem, scaled into the well.
         */
        Sprite emblem = Client.spriteCache.lookup(EloBadge.sprite(tier));

        if (emblem != null) {
            // The emblem is scaled to 32x30 to sit inside the 40x39 tinted well drawn above.
            emblem.scaled(32, 30).drawTransparentSprite(x + 13, y + 29, alpha);
        }

        /*
         * The promotion, and the rating it left behind.
         */
        int textX = x + 60;

        bold.drawBasicString(trans + TITLES[tier].toUpperCase() + " RANK", textX, y + 39, COLOURS[tier], SHADOW);
        small.drawBasicString(trans + "New rating  " + rating, textX, y + 54, WHITE, SHADOW);
        small.drawBasicString(trans + progress + " rating into tier", textX, y + 66, GREY, SHADOW);

        /*
         * Four sparks, larger at first, fading out.
         */
        for (int i = 0; i < 4; i++) {
            // Sparks start at 140, 235, 330 and 425 ms and each lives 520 ms. Arms are 4 px for
            // the first 120 ms, then 2 px.
            long starAt = 140 + i * 95;
            long age = active - starAt;

            if (age < 0 || age >= 520) {
                continue;
            }

            int starAlpha = (int) (alpha * (1 - age / 520f));
            // Positions are fixed, not random. For i = 1, sx = x + 8 + 38 and sy = y + 21 + 20.
            int sx = x + 8 + (i * 31 + 7) % 47;
            int sy = y + 21 + (i * 17 + 3) % (H - 28);
            int arm = age < 120 ? 4 : 2;

            Rasterizer2D.drawHorizontalLine(sx - arm, sy, arm * 2 + 1, GOLD_BRIGHT, starAlpha);
            Rasterizer2D.drawTransparentBox(sx, sy - arm, 1, arm * 2 + 1, GOLD_BRIGHT, starAlpha);
        }
    }

    /**
     * @param active elapsed past the delay.
     *
     * @return the opacity.
     */
    private static int alpha(long active) {
        if (active < IN_MS) {
            // Long arithmetic, so active 215 gives 255 * 215 / 430 = 127.
            return clamp((int) (255 * active / IN_MS));
        }

        if (active < IN_MS + HOLD_MS) {
            return 255;
        }

        float p = (active - IN_MS - HOLD_MS) / (float) OUT_MS;

        return clamp((int) (255 * (1 - p)));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * @param x the frame.
     *
     * @return the frame, eased out.
     */
    private static float easeOut(float x) {
        float c = 1 - Math.max(0, Math.min(1, x));

        return 1 - c * c * c;
    }
}
