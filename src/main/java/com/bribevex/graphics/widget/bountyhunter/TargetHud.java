/*
 * Draws the Bounty-Hunter target overlay each frame from text that TargetWidgets.text reads out of
 * interface widgets. drawPanel decodes the meter string one field at a time. It then draws the
 * plate, emblem, wealth skull, title, name, note, distance line and meter bar, and toggles the
 * teleport link. It hands off to boost, which splits the boost string and draws at most BADGE_MAX
 * badges below the panel. The static barAt is the only state kept between frames, so the meter bar
 * eases toward each new value across successive drawPanel calls.
 */
package com.bribevex.graphics.widget.bountyhunter;

import com.bribevex.Client;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.widget.wilderness.HotZoneSprites;

/**
 * In-world Bounty-Hunter <b>target</b> overlay. The server fills the text widgets of
 * {@link TargetWidgets}; this draws the panel and the boost badges from them.
 *
 * <p><b>Meter payload</b> ({@link TargetWidgets#METER}, {@code |}-separated):
 * {@code state|playerSkulled(0/1)|emblemItemId|wealthCode|distanceCode|meterPermille}.
 *
 * <p><b>Boost payload</b> ({@link TargetWidgets#BOOST}): up to {@value #BADGE_MAX} bounty boosts
 * joined by {@code ^}, each {@code seconds|label|pays|iconKey|detail|permilleRemaining}; a
 * negative or missing {@code permilleRemaining} draws no bar.
 */
public final class TargetHud {
    private TargetHud() {
    }

    // --- plate palette ------------------------------------------------------------------
    private static final int PLATE = 0x0B0B0B;   // near-black
    private static final int EDGE = 0x2A2A2A;    // rim
    private static final int YELLOW = 0xFFD200;  // title / badge name
    private static final int WHITE = 0xF0F0F0;   // value
    private static final int DIM = 0x9A8D72;     // caption / boost detail
    /**
     * Indexed by wealthCode after clamping. The chosen ink colours the skull, the note text and
     * the meter bar.
     */
    private static final int[] WEALTH_INK = {
            0x8A8A8A,
            0xD8D8D8,
            0x7FC47F,
            0xFFD200,
            0xFF8C1A,
            0xFF3B30
    };
    /**
     * Indexed by distanceCode clamped to 0..2. Badges reuse index 0 for their timer and index 2
     * for a nearly spent remaining bar.
     */
    private static final int[] DISTANCE_INK = {0x66FF66, 0xFFD200, 0xFF3B30};

    // --- boost badge geometry -----------------------------------------------------------
    private static final int BADGE_GAP = 3;    // vertical gap between badges
    private static final int BADGE_H = 40;     // each badge, px
    private static final int BADGE_MAX = 2;
    /**
     * Milliseconds for one full sine cycle of the skull's alpha in skull.
     */
    private static final int PULSE_MS = 900;   // skull pulse period

    // --- meter smoothing ----------------------------------------------------------------
    private static double barAt = -1.0;

    // boost icon keys
    private static final int ICON_DRAGON = 1, ICON_SKULL = 2, ICON_SKILL = 10;

    /**
     * Draw the target panel with its top-left at {@code (x, y)}, {@code width} wide, followed by
     * the boost badges stacked below it.
     */
    public static void drawPanel(int x, int y, int width, int height, RSFont small, RSFont bold) {
        String m = TargetWidgets.text(TargetWidgets.METER);
        // field re-splits the meter string on every call, and a missing or non-numeric entry
        // yields the fallback. An empty meter therefore draws a hunting-state panel with no emblem
        // and no bar.
        int state = field(m, 0, TargetWidgets.STATE_HUNTING);
        boolean skulled = field(m, 1, 0) == 1;
        int emblem = field(m, 2, -1);
        // Clamping keeps the palette lookups in range. For example, a wealthCode of 9 uses index 5
        // and -2 uses index 0.
        int wealth = clamp(field(m, 3, 0), 0, WEALTH_INK.length - 1);
        int warning = clamp(field(m, 4, 1), 0, DISTANCE_INK.length - 1);
        int hp = field(m, 5, -1);

        // The teleport link is only shown while a target is assigned.
        plate(x, y, width, height);
        // Visibility is re-evaluated on every draw, so leaving the target state hides the link on
        // the next frame.
        TargetWidgets.setTeleportVisible(state == TargetWidgets.STATE_TARGET);

        // --- emblem ------------------------------------------------------------------
        int iconX = x + 4, iconY = y + 3;
        emblem(iconX, iconY, emblem);

        // --- wealth skull ------------------------------------------------------------
        boolean red = (state == TargetWidgets.STATE_TARGET) && skulled;
        skull(x + 8, y + 30, WEALTH_INK[wealth], red);

        // --- title -------------------------------------------------------------------
        int cx = x + width / 2 + 12;
        small.drawCenteredString(TargetWidgets.text(TargetWidgets.TITLE), cx, y + 13, YELLOW, 0);

        // --- name (+ PK skull if the player is skulled), centred --------------------------
        String name = TargetWidgets.text(TargetWidgets.NAME);
        int nameCol = (state == TargetWidgets.STATE_TARGET) ? WHITE : DIM;
        // The left edge comes from the bold text width, so the name skull at nameX - 12 sits just
        // left of the name.
        int nameX = cx - bold.getTextWidth(name) / 2;
        if (skulled) {
            nameSkull(nameX - 12, y + 18);
        }
        bold.drawBasicString(name, nameX, y + 28, nameCol, 0);

        // --- wealth tag + distance line -------------------------------------------------
        small.drawBasicString(TargetWidgets.text(TargetWidgets.NOTE), x + 26, y + 45, WEALTH_INK[wealth], 0);

        String line = TargetWidgets.text(TargetWidgets.LINE);
        // Right-aligned so the text ends 5 px inside the plate's right edge.
        small.drawBasicString(line, x + width - 5 - small.getTextWidth(line), y + 45, DISTANCE_INK[warning], 0);

        // --- meter bar pinned to the plate's bottom edge --------------------------------
        bar(x + 1, y + height - 3, width - 2, hp, WEALTH_INK[wealth]);

        // --- bounty-boost badges stacked under the panel ---------------------------------
        int by = y + height + 3 + (state == TargetWidgets.STATE_TARGET ? 13 : 0);
        // Badges start 13 px lower while a target is assigned, leaving room under the panel for
        // the teleport link.
        boost(x, by, width, small, bold);
    }

    // ===== boost badges =================================================================

    private static void boost(int x, int y, int width, RSFont small, RSFont bold) {
        String l = TargetWidgets.text(TargetWidgets.BOOST);
        if (l == null || l.isEmpty()) {
            return;
        }
        // Limit -1 keeps empty records, which the loop then skips, so "a^^b" still yields two
        // badges.
        String[] records = l.split("\\^", -1);
        int drawn = 0, by = y;
        for (String record : records) {
            if (record.isEmpty()) {
                continue;
            }
            // Checked after the empty-record skip, so blank records never use up one of the
            // BADGE_MAX slots. Each drawn record moves the next one down 43 px (BADGE_H +
            // BADGE_GAP).
            if (drawn >= BADGE_MAX) {
                break;
            }
            badge(record, x, by, width, small, bold);
            by += BADGE_H + BADGE_GAP;
            drawn++;
        }
    }

    private static void badge(String record, int x, int y, int width, RSFont small, RSFont bold) {
        // seconds|label|pays|iconKey|detail|permilleRemaining
        String[] p = record.split("\\|", -1);
        // A record with fewer than three fields draws nothing here, but boost still advances its
        // slot and count for it.
        if (p.length < 3) {
            return;
        }
        String label = p[1], pays = p[2];
        String detail = p.length > 4 ? p[4] : "";
        plate(x, y, width, BADGE_H);

        // A missing or non-numeric iconKey becomes -1, which badgeSprite sends to its default
        // case.
        int iconKey = p.length > 3 ? number(p[3], -1) : -1;
        int tx = x + 4;
        int afterIcon = iconCentred(badgeSprite(iconKey), tx, y, BADGE_H);
        // When a sprite was drawn, text starts 4 px past its right edge; otherwise it stays at x +
        // 4.
        tx = afterIcon > tx ? afterIcon + 4 : tx;

        bold.drawBasicString(label, tx, y + 12, YELLOW, 0);
        small.drawBasicString(pays, tx, y + 23, WHITE, 0);
        if (detail.length() > 0) {
            // Detail is clipped to the space between tx and 6 px short of the badge's right edge.
            small.drawBasicString(clip(detail, small, x + width - 6 - tx), tx, y + 34, DIM, 0);
        }

        // A non-numeric seconds field gives an empty clock string, so no timer text shows.
        String clock = clock(p[0]);
        small.drawBasicString(clock, x + width - 5 - small.getTextWidth(clock), y + 12, DISTANCE_INK[0], 0);

        int pct = p.length > 5 ? number(p[5], -1) : -1;
        if (pct >= 0) {
            // For example, width 232 and pct 500 give 116 px. Values above 1000 fill the full
            // width, and pct at or below 200 switches the strip to DISTANCE_INK[2].
            int w = width * (pct > 1000 ? 1000 : pct) / 1000;
            if (w > 0) {
                Rasterizer2D.drawTransparentBox(x, y + BADGE_H - 2, w, 2,
                        (pct <= 200 ? DISTANCE_INK[2] : DISTANCE_INK[0]), 220);
            }
        }
    }

    private static int badgeSprite(int iconKey) {
        // Keys from ICON_SKILL upward pick a skill icon by offset, so key 13 gives skillIcon(3).
        // An offset of 12 or more gets the same sprite as unknown keys.
        if (iconKey >= ICON_SKILL) {
            int t = iconKey - ICON_SKILL;
            return t < 12 ? HotZoneSprites.skillIcon(t) : 803;
        }
        switch (iconKey) {
            case ICON_DRAGON:
                return 802;
            case ICON_SKULL:
                return 769;
            default:
                return 803;
        }
    }

    // ===== helpers ======================================================================

    private static String clip(String s, RSFont f, int max) {
        // A non-positive limit returns the text unclipped rather than shortening it.
        if (max <= 0) {
            return s;
        }
        if (f.getTextWidth(s) <= max) {
            return s;
        }
        String t = s;
        // Drops one trailing character at a time until the text plus ".." fits, always keeping at
        // least one character.
        while (t.length() > 1 && f.getTextWidth(t + "..") > max) {
            t = t.substring(0, t.length() - 1);
        }
        return t + "..";
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Draw a sprite vertically centred in {@code slotH}; returns its right edge. */
    private static int iconCentred(int spriteId, int x, int y, int slotH) {
        Sprite s = Client.spriteCache.lookup(spriteId);
        // Returning x unchanged is how badge learns that no icon was drawn.
        if (s == null) {
            return x;
        }
        int iy = y + (slotH - s.myHeight) / 2;
        // Sprites taller than the slot are top-aligned instead of starting above it.
        if (iy < y) {
            iy = y;
        }
        s.drawSprite(x, iy);
        return x + s.myWidth;
    }

    /** Draw a sprite at {@code (x, y)} and return its right edge. */
    private static int icon(int spriteId, int x, int y) {
        Sprite s = Client.spriteCache.lookup(spriteId);
        if (s == null) {
            return x;
        }
        s.drawSprite(x, y);
        return x + s.myWidth;
    }

    private static String clock(String seconds) {
        int sec;
        try {
            sec = Integer.parseInt(seconds.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // Negative values show as 0:00. For example, 125 gives mm 2 and ss 5, so "2:05".
        if (sec < 0) {
            sec = 0;
        }
        int mm = sec / 60;
        int ss = sec % 60;
        return mm + ":" + (ss < 10 ? "0" : "") + ss;
    }

    private static void plate(int x, int y, int w, int h) {
        // Translucent fill first, then the rim outline drawn over it.
        Rasterizer2D.drawTransparentBox(x, y, w, h, PLATE, 190);
        Rasterizer2D.drawBoxOutline(x, y, w, h, EDGE);
    }

    private static void emblem(int x, int y, int itemId) {
        // Item ids of zero or below mean there is no emblem to draw.
        if (itemId <= 0) {
            return;
        }
        // Any runtime exception from the item sprite lookup is swallowed, so the rest of the panel
        // still draws.
        try {
            Sprite s = ItemDefinition.getSprite(itemId, 1, 0);
            if (s != null) {
                s.drawSprite(x, y);
            }
        } catch (RuntimeException ignored) {
            // skip the emblem silently
        }
    }

    private static void skull(int x, int y, int ink, boolean pulse) {
        // The sine term swings 165 by ±90, a range of 75..255. The clamp below lifts the troughs
        // to 140, and at a quarter period the value peaks at 255.
        int alpha = pulse ? 165 + (int) (90 * Math.sin((System.currentTimeMillis() % PULSE_MS) / (double) PULSE_MS * Math.PI * 2))
                : 235;
        alpha = clamp(alpha, 140, 255);
        // Cranium and jaw are drawn in ink, then the eyes and nose gap are punched out in opaque
        // plate colour.
        Rasterizer2D.drawTransparentBox(x, y, 11, 8, ink, alpha);
        Rasterizer2D.drawTransparentBox(x + 3, y + 8, 5, 3, ink, alpha);
        Rasterizer2D.drawTransparentBox(x + 2, y + 2, 3, 3, PLATE, 255);
        Rasterizer2D.drawTransparentBox(x + 6, y + 2, 3, 3, PLATE, 255);
        Rasterizer2D.drawTransparentBox(x + 5, y + 9, 1, 2, PLATE, 255);
    }

    private static void nameSkull(int x, int y) {
        // A smaller fixed-white skull with two eye holes, drawn beside the name.
        Rasterizer2D.drawTransparentBox(x, y, 8, 6, WHITE, 235);
        Rasterizer2D.drawTransparentBox(x + 2, y + 6, 4, 2, WHITE, 235);
        Rasterizer2D.drawTransparentBox(x + 1, y + 2, 2, 2, PLATE, 255);
        Rasterizer2D.drawTransparentBox(x + 5, y + 2, 2, 2, PLATE, 255);
    }

    private static void bar(int x, int y, int w, int permille, int ink) {
        // A negative permille hides the bar and resets smoothing, so the next valid value is shown
        // at once.
        if (permille < 0) {
            barAt = -1.0;
            return;
        }
        double target = clamp(permille, 0, 1000) / 1000.0;
        // Moves larger than 0.34 snap; smaller ones close 22% of the gap per frame. For example,
        // easing from 0.50 toward 0.60 gives 0.522, then about 0.539.
        if (barAt < 0.0 || Math.abs(target - barAt) > 0.34) {
            barAt = target;
        } else {
            barAt += (target - barAt) * 0.22;
        }
        // Truncates toward zero, so a sliver below one pixel draws nothing.
        int filled = (int) (w * barAt);
        if (filled > 0) {
            Rasterizer2D.drawTransparentBox(x, y, filled, 2, ink, 220);
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static int field(String m, int idx, int fallback) {
        if (m == null || m.length() == 0) {
            return fallback;
        }
        // Without a limit, trailing empty fields are dropped, so a blank last entry counts as
        // missing and returns the fallback.
        String[] f = m.split("\\|");
        if (idx >= f.length) {
            return fallback;
        }
        try {
            return Integer.parseInt(f[idx].trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
