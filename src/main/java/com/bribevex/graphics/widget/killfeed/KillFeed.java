package com.bribevex.graphics.widget.killfeed;

import com.bribevex.Client;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;

/**
 * Static single-card kill notice. Calling show again replaces whatever card is up and restarts its
 * animation; clear or expiry returns it to idle.
 */
public final class KillFeed {

    private static final int W = 236;                                      //  card width
    private static final int H = 66;                                       //  card height

    private static final int BAND_H = 15;                                  //  KILL band
    private static final int WELL = 38;                                    //  weapon well

    private static final long IN_MS = 240;                                 //  slide in
    private static final long HOLD_MS = 5000;                              //  on screen
    private static final long OUT_MS = 300;                                //  slide out

    private static final int MARGIN = 6;                                   //  gap to edge

    private static final int GOLD = 0xe8b84b;
    private static final int GOLD_BRIGHT = 0xffd98a;
    private static final int WHITE = 0xf0ead8;
    private static final int GREY = 0xa89c82;
    private static final int BLOOD = 0xe85b42;
    private static final int SHADOW = 0x000000;

    private static String killer = "";
    private static String victim = "";
    private static String weaponName = "";
    private static int killerLevel;
    private static int victimLevel;
    private static int weapon = -1;
    private static int damage;
    private static int streak;
    private static int hpLeft;

    /**
     * Zero doubles as the idle flag, so draw does nothing until show stamps a time.
     */
    private static long shownAt;                                           //  0 = idle

    private KillFeed() {
    }

    public static void show(String killerName, String victimName, int killerCb, int victimCb, int weaponId, int finalHit, int killstreak, int healthLeft) {
        // Null names become empty strings, so the draw calls never see null. Underscores are shown
        // as spaces.
        killer = killerName == null ? "" : killerName.replace('_', ' ');
        victim = victimName == null ? "" : victimName.replace('_', ' ');
        killerLevel = killerCb;
        victimLevel = victimCb;
        weapon = weaponId;
        damage = finalHit;
        streak = killstreak;
        hpLeft = healthLeft;
        // The weapon name is resolved once here, not on every frame.
        weaponName = nameOf(weaponId);

        shownAt = System.currentTimeMillis();
    }

    /**
     * Hides the feed immediately.
     */
    public static void clear() {
        shownAt = 0;
    }

    /**
     * Draws the feed, if one is due.
     *
     * @param rightEdge the client's right edge.
     * @param small the body face.
     * @param bold the bold face for names.
     */
    public static void draw(int rightEdge, RSFont small, RSFont bold) {
        if (shownAt == 0 || small == null || bold == null) {
            return;
        }

        long elapsed = System.currentTimeMillis() - shownAt;

        // A negative elapsed (the clock stepped back) or one past 240 + 5000 + 300 = 5540 ms ends
        // the card and drops to idle.
        if (elapsed < 0 || elapsed > IN_MS + HOLD_MS + OUT_MS) {
            shownAt = 0;
            return;
        }

        // This anchors the card's right side MARGIN px from the edge. For example, rightEdge 765
        // gives x = 765 - 236 - 6 = 523.
        int x = rightEdge - W - MARGIN;
        int y = slideY(elapsed);
        int alpha = fade(elapsed);

        // Fade is 0 on the first frame and at the end of the slide-out, so those frames draw
        // nothing.
        if (alpha <= 0) {
            return;
        }

        /*
         * The panel, then its band.
         */
        sprite(KillFeedSprites.PANEL, x, y, alpha);
        sprite(KillFeedSprites.BAND, x, y, alpha);

        /*
         * KILL on the left, the streak on the right — only from the second
         * kill of a kill-streak.
         */
        String trans = alpha >= 255 ? "" : "<trans=" + alpha + ">";

        // Text opacity travels as a <trans=alpha> prefix, which is left off at full opacity.
        small.drawBasicString(trans + "KILL", x + 8, y + 12, GOLD_BRIGHT, SHADOW);

        if (streak > 1) {
            small.drawRightAlignedString(trans + streak + " KILLSTREAK", x + W - 8, y + 12, GOLD_BRIGHT, SHADOW);
        }

        /*
         * The well, filled by the weapon that did it.
         */
        int wellX = x + 7;
        int wellY = y + BAND_H + 5;

        sprite(KillFeedSprites.WELL, wellX, wellY, alpha);

        // Ids of zero or less get no icon, matching the "Unarmed" label from nameOf.
        Sprite icon = weapon <= 0 ? null : ItemDefinition.getSprite(weapon, 1, 0);

        if (icon != null) {
            icon.drawTransparentSprite(wellX + 3, wellY + 3, alpha);
        }

        /*
         * The two names, and their levels down the right.
         */
        int textX = x + WELL + 14;
        int rightX = x + W - 8;

        sprite(KillFeedSprites.BLADES, x + WELL + 12, y + BAND_H + 6, alpha);
        bold.drawBasicString(trans + killer, textX + 14, y + BAND_H + 18, GOLD, SHADOW);
        small.drawRightAlignedString(trans + "lvl " + killerLevel, rightX, y + BAND_H + 18, GREY, SHADOW);

        sprite(KillFeedSprites.SKULL, x + WELL + 12, y + BAND_H + 20, alpha);
        bold.drawBasicString(trans + victim, textX + 14, y + BAND_H + 32, WHITE, SHADOW);
        small.drawRightAlignedString(trans + "lvl " + victimLevel, rightX, y + BAND_H + 32, GREY, SHADOW);

        /*
         * The weapon, and the hitsplat that ended it.
         */
        int footY = y + H - 5;

        small.drawBasicString(trans + weaponName, textX, footY, GREY, SHADOW);
        small.drawRightAlignedString(trans + damage + " dmg", rightX - 4, footY, BLOOD, SHADOW);

        /*
         * A kill close to the line is called out.
         */
        if (hpLeft > 0 && hpLeft <= 20) {
            // The percentage shows only for 1 to 20 inclusive. It sits 4 px past the measured
            // weapon name, so it follows that text's width.
            small.drawBasicString(trans + "(" + hpLeft + "%)", textX + 4 + small.getTextWidth(weaponName), footY, BLOOD, SHADOW);
        }
    }

    /**
     * The panel's y for the frame, sliding in from above and back out.
     *
     * @param elapsed the time since it appeared.
     * @return the screen row to draw at.
     */
    private static int slideY(long elapsed) {
        int resting = MARGIN;
        int hidden = -H;

        if (elapsed < IN_MS) {
            // At elapsed 120, easeOut(0.5) = 0.875, so y = -66 + (int) (72 * 0.875) = -3.
            return hidden + (int) ((resting - hidden) * easeOut(elapsed / (float) IN_MS));
        }

        if (elapsed < IN_MS + HOLD_MS) {
            return resting;
        }

        float p = (elapsed - IN_MS - HOLD_MS) / (float) OUT_MS;

        // Slide-out accelerates back to -66, fully above the top edge, while the fade below stays
        // linear.
        return resting + (int) ((hidden - resting) * easeIn(p));
    }

    /**
     * The panel's opacity, matching the slide.
     *
     * @param elapsed the time since it appeared.
     * @return 0-255.
     */
    private static int fade(long elapsed) {
        if (elapsed < IN_MS) {
            // Long arithmetic, so elapsed 120 gives 255 * 120 / 240 = 127.
            return Math.max(0, Math.min(255, (int) (255 * elapsed / IN_MS)));
        }

        if (elapsed < IN_MS + HOLD_MS) {
            return 255;
        }

        float p = (elapsed - IN_MS - HOLD_MS) / (float) OUT_MS;

        return Math.max(0, Math.min(255, (int) (255 * (1 - p))));
    }

    /**
     * @param x the frame.
     *
     * @return the frame, eased out.
     */
    private static float easeOut(float x) {
        // Clamping keeps out-of-range frames pinned at the ends of the curve.
        float c = 1 - Math.max(0, Math.min(1, x));

        return 1 - c * c * c;
    }

    /**
     * @param x the frame.
     *
     * @return the frame, eased in.
     */
    private static float easeIn(float x) {
        float c = Math.max(0, Math.min(1, x));

        return c * c;
    }

    /**
     * Draws a baked sprite at a given opacity.
     *
     * @param id the sprite.
     * @param x the x.
     * @param y the y.
     * @param alpha 0-255.
     */
    private static void sprite(int id, int x, int y, int alpha) {
        Sprite sprite = Client.spriteCache.lookup(id);

        if (sprite == null) {
            return;
        }

        if (alpha >= 255) {
            sprite.drawSprite(x, y);
        } else {
            sprite.drawTransparentSprite(x, y, alpha);
        }
    }

    /**
     * @param itemId the weapon.
     *
     * @return the name for the feed.
     */
    private static String nameOf(int itemId) {
        if (itemId <= 0) {
            return "Unarmed";
        }

        ItemDefinition def = ItemDefinition.lookup(itemId);

        // A missing definition or a null or empty name all show as "Unknown".
        if (def == null || def.name == null || def.name.length() == 0) {
            return "Unknown";
        }

        return def.name;
    }
}
