package com.bribevex.graphics.widget.boosts;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;

/**
 * Slim banner that shows one active boost above the chatbox. Draws only while
 * a boost has been recorded and is still counting down.
 */
public final class BoostBanner {

    private static final int H = 17;

    private static final int PLATE = 0x0B0B0B;
    private static final int EDGE = 0x2A2A2A;
    private static final int[] TIER_INK = {
        0xC08B4B,
        0xC9C9C9,
        0xF8D050,
    };
    private static final int WHITE = 0xF0EAD8;
    private static final int DIM = 0x9A8D72;
    private static final int SHADOW = 0x000000;
    private static int tier;
    private static String label = "";
    private static int seconds;
    private static long toldAt;

    private BoostBanner() {
    }

    /**
     * Records the boost that is currently active, or pass a tier of zero to
     * clear the banner.
     */
    public static void show(int boostTier, int secondsLeft, String text) {
        // Clamped to 0–3. Tier 0 keeps the banner hidden.
        tier = boostTier < 0 ? 0 : (boostTier > 3 ? 3 : boostTier);
        seconds = Math.max(0, secondsLeft);
        label = text == null ? "" : text;
        // seconds is the time left at this moment, and the countdown runs from here.
        toldAt = System.currentTimeMillis();
    }

    public static void clear() {
        tier = 0;
        seconds = 0;
        label = "";
        toldAt = 0L;
    }

    public static boolean visible() {
        return tier > 0 && remaining() > 0;
    }

    private static int remaining() {
        // 0 only after clear(), or before the first show().
        if (toldAt == 0L) {
            return 0;
        }
        // Whole elapsed seconds, truncated. Shown with 90 and read 1.5 s later gives 89.
        long gone = (System.currentTimeMillis() - toldAt) / 1000L;
        long left = seconds - gone;
        return left <= 0L ? 0 : (int) left;
    }

    /**
     * For example 125 gives "2:05" and 45 gives "45s". Minutes are not capped, so 3600 gives
     * "60:00".
     */
    private static String clock(int left) {
        if (left >= 60) {
            int minutes = left / 60;
            int rest = left % 60;
            return minutes + ":" + (rest < 10 ? "0" : "") + rest;
        }
        return left + "s";
    }

    /**
     * Draws just above the chatbox panel. chatTop is the y of the chatbox top;
     * width is the panel width.
     */
    public static void draw(int x, int chatTop, int width, RSFont font) {
        int left = remaining();
        if (tier <= 0 || left <= 0 || font == null) {
            return;
        }
        int y = chatTop - H;
        // Maps tier 1–3 to index 0–2 even if tier is out of range.
        int ink = TIER_INK[Math.min(TIER_INK.length, Math.max(1, tier)) - 1];

        Rasterizer2D.drawTransparentBox(x, y, width, H, PLATE, 200);
        Rasterizer2D.drawBoxOutline(x, y, width, H, EDGE);
        // A 3 px accent stripe in the tier colour, inside the 1 px outline.
        Rasterizer2D.drawBox(x + 1, y + 1, 3, H - 2, ink);

        int textY = y + 12;
        font.drawBasicString(label, x + 10, textY, ink, SHADOW);

        String time = clock(left);
        int timeWidth = font.getTextWidth(time);
        // The time is right-aligned 8 px from the edge, with the separator 8 px to its left.
        font.drawBasicString(time, x + width - timeWidth - 8, textY, WHITE, SHADOW);
        font.drawBasicString("|", x + width - timeWidth - 16, textY, DIM, SHADOW);
    }
}
