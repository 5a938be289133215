package com.bribevex.graphics.widget.duelpit;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;

import java.util.HashMap;
import java.util.Map;

/**
 * Paints the Duel Pit match HUD from the text held by {@link DuelPitWidgets}'
 * data widgets: a title with a spectator tally, one row with an HP bar per
 * fighter, a prompt line, a countdown, and a rim line that pulses while a
 * match is live. The HP bars ease toward their target so a hit drains the bar
 * instead of jumping it.
 */
public final class DuelPitHud {
    private static final int GOLD = 0xFF981F;
    private static final int GOLD_BRIGHT = 0xFFD257;
    private static final int PARCHMENT = 0xD8C9A8;
    private static final int MUTED = 0x9A8F7C;
    private static final int PLATE = 0x1C1A17;
    private static final int EDGE = 0x3E3831;
    private static final int WELL = 0x0F0E0C;
    private static final int BLOOD = 0xA8281E;
    private static final int LEAF = 0x4AC458;

    private static final int PULSE_MS = 600;
    private static final double EASE = 0.22;
    private static final int ROW_H = 22;
    private static final int BAR_H = 9;

    // Displayed HP fractions ease toward the packed values each frame, so a
    // hit drains the bar instead of teleporting it.
    private static final Map<Integer, Double> SHOWN = new HashMap<>();

    private DuelPitHud() {}

    /** Paints the match panel at (x,y) of the requested size. */
    public static void drawPanel(int x, int y, int width, int height, RSFont small, RSFont bold) {
        // The state text is split on '|' into phase, countdown seconds, spectator count and role.
        // A missing or unparseable number reads as 0.
        String state = DuelPitWidgets.text(DuelPitWidgets.STATE);
        String phase = part(state, 0);
        int seconds = number(part(state, 1), 0);
        int watching = number(part(state, 2), 0);
        boolean fighter = "FIGHTER".equals(part(state, 3));

        plate(x, y, width, height);

        // Header: title left, spectator tally right.
        bold.drawBasicString(DuelPitWidgets.text(DuelPitWidgets.TITLE), x + 7, y + 16, GOLD_BRIGHT, 0);
        // The tally is gold for a fighter and muted for anyone else. It is empty at 0 watchers.
        small.drawRightAlignedString(tally(watching), x + width - 7, y + 16,
                fighter ? GOLD : MUTED, 0);

        // The two fighter rows -- or a waiting line while no match runs.
        String fighters = DuelPitWidgets.text(DuelPitWidgets.FIGHTERS);
        int rowY = y + 24;
        if (fighters.isEmpty()) {
            // With no fighters, the eased values are dropped so the next match's bars open at
            // their real fraction instead of sliding from the last match.
            SHOWN.clear();
            small.drawBasicString("The pit is open.", x + 7, rowY + 14, PARCHMENT, 0);
        } else {
            fighterRow(x, rowY, width, 0, fighters, small);
            fighterRow(x, rowY + ROW_H, width, 1, fighters, small);
        }

        // Prompt line, pinned to the base.
        small.drawBasicString(DuelPitWidgets.text(DuelPitWidgets.PROMPT), x + 7, y + height - 9, MUTED, 0);

        // Match phase stamp: centred countdown when counting down.
        if ("COUNTDOWN".equals(phase) && seconds > 0) {
            bold.drawCenteredString(seconds + "...", x + width / 2, y + height - 24, GOLD_BRIGHT, 1);
        }

        // The rim line pulses while a match is live.
        boolean live = "LIVE".equals(phase);
        Rasterizer2D.drawHorizontalLine(x + 1, y + height - 2, width - 2,
                live ? BLOOD : LEAF, live ? pulse() : 110);
    }

    private static void fighterRow(int x, int y, int width, int row, String packed, RSFont small) {
        // Each fighter takes three fields (name, hp, max), so row 1 reads fields 3 to 5.
        int base = row * 3;
        String name = part(packed, base);
        int hp = number(part(packed, base + 1), 0);
        // Max is held at 1 or more so the fraction below stays finite.
        int max = Math.max(1, number(part(packed, base + 2), 1));

        small.drawBasicString(name, x + 7, y + 10, PARCHMENT, 0);
        small.drawRightAlignedString(hp + "/" + max, x + width - 7, y + 10,
                hp * 4 <= max ? BLOOD : MUTED, 0);

        int barX = x + 7;
        int barW = width - 14;
        int barY = y + 12;
        Rasterizer2D.drawBox(barX, barY, barW, BAR_H, WELL);

        // Ease toward the packed HP fraction; a change of more than half a
        // bar snaps rather than slides.
        double target = Math.max(0.0, Math.min(1.0, hp / (double) max));
        double shown = ease(row, target);
        // For example, a 218-wide bar at 0.5 fills 109 pixels.
        int filled = (int) Math.round(barW * shown);
        if (filled > 0) {
            Rasterizer2D.drawBox(barX, barY, filled, BAR_H, BLOOD);
        }
        Rasterizer2D.drawBoxOutline(barX, barY, barW, BAR_H, EDGE);
    }

    /**
     * A row seen for the first time starts at its target. After that, each call closes 22% of the
     * gap, e.g. 1.0 toward 0.6 gives 0.912. Gaps over 0.5 snap. The rate is per frame, so it
     * depends on frame rate.
     */
    private static double ease(int row, double target) {
        Double previous = SHOWN.get(row);
        double shown = previous == null ? target : previous;
        if (Math.abs(target - shown) > 0.5) {
            shown = target; // large jumps snap
        } else {
            shown += (target - shown) * EASE;
        }
        SHOWN.put(row, shown);
        return shown;
    }

    /** An alpha between 70 and 180 that cycles every PULSE_MS. */
    private static int pulse() {
        double phase = (System.currentTimeMillis() % PULSE_MS) / (double) PULSE_MS;
        // Sine -1..1 maps to 0..110, then to 70..180.
        return 70 + (int) (Math.sin(phase * Math.PI * 2) * 55 + 55);
    }

    private static void plate(int x, int y, int width, int height) {
        Rasterizer2D.drawTransparentBox(x, y, width, height, PLATE, 205);
        Rasterizer2D.drawBoxOutline(x, y, width, height, EDGE);
        Rasterizer2D.drawHorizontalLine(x + 1, y + 1, width - 2, GOLD, 90);
    }

    private static String tally(int watching) {
        if (watching <= 0) {
            return "";
        }
        return watching + " watching";
    }

    private static String part(String packed, int index) {
        // The '|' is escaped because split takes a regex. Trailing empty fields are dropped, so
        // any index past the end gives "".
        String[] parts = packed.split("\\|");
        return index < parts.length ? parts[index] : "";
    }

    private static int number(String text, int fallback) {
        // Any failure, including blank text, returns the fallback.
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception unparsed) {
            return fallback;
        }
    }
}
