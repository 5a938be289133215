/*
 * Draws the task detail plate from strings kept under TaskWidgets ids: the title, a brief wrapped
 * to at most three lines, a progress bar with a "done / needed" count, and the reward amounts with
 * item icons. The progress text is read as "done|needed" and the reward as "gold|dust|claimed",
 * split on '|' by part and field, which fall back when a piece is missing or not numeric. The bar
 * fill is smoothed across frames by eased through the static drawn and drawnAt, so draw is meant
 * to be called every frame, and the one pair of fields serves whichever task is shown.
 */
package com.bribevex.graphics.widget.tasks;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail plate: the selected task's name, its brief, a progress bar and what it pays.
 */
public final class TaskDetail {

    private static final int GOLD = 0xff981f;
    private static final int GOLD_BRIGHT = 0xffd257;

    private static final int PARCHMENT = 0xd8c9a8;

    private static final int DIM = 0x9a8d72;

    private static final int GREEN = 0x4fd25f;

    private static final int PLATE = 0x1c1a17;
    private static final int EDGE = 0x3e3831;

    private static final int BAR_H = 6;

    private static final int BLOOD_MONEY = 13307;

    /**
     * Item ids whose own sprites are drawn as the reward icons.
     */
    private static final int GOLD_DUST = 30008;

    /**
     * Reward icons are scaled to this square size in pixels.
     */
    private static final int REWARD_ICON = 16;

    private static final int BRIEF_LINES = 3;

    /**
     * Fill fraction shown last frame; -1 means nothing has been drawn yet, so the next value is
     * taken directly.
     */
    private static double drawn = -1;
    private static long drawnAt;

    private TaskDetail() {
    }

    public static void draw(int x, int y, int width, int height, RSFont small, RSFont bold) {
        plate(x, y, width, height);

        String name = TaskWidgets.text(TaskWidgets.DETAIL_TITLE);

        // An empty title means no selection: only the prompt is drawn, and the bar and rewards are
        // skipped.
        if (name.isEmpty()) {
            small.drawBasicString("Select a task.", x + 10, y + 20, DIM, 0);
            return;
        }

        bold.drawBasicString(name, x + 10, y + 15, GOLD_BRIGHT, 0);

        String brief = TaskWidgets.text(TaskWidgets.DETAIL_BRIEF);
        // Ten pixels of padding on each side; lines past BRIEF_LINES are dropped, not squeezed in.
        String[] lines = wrap(brief, small, width - 20);

        for (int i = 0; i < lines.length && i < BRIEF_LINES; i++) {
            small.drawBasicString(lines[i], x + 10, y + 27 + i * 10, PARCHMENT, 0);
        }

        // The bar sits at a fixed offset from the bottom, whatever the brief's length.
        int done = field(TaskWidgets.text(TaskWidgets.DETAIL_PROGRESS), 0, 0);
        // Needed is at least 1, so the division never hits zero; e.g. "3|10" gives a ratio of 0.3,
        // and "10|10" counts as complete and turns the bar green.
        int needed = Math.max(1, field(TaskWidgets.text(TaskWidgets.DETAIL_PROGRESS), 1, 1));
        boolean complete = done >= needed;

        int barY = y + height - 20;
        bar(x + 10, barY, width - 20, eased(done / (double) needed),
            complete ? GREEN : GOLD);

        String count = done + " / " + needed;
        small.drawBasicString(count, x + 10, barY + 16, complete ? GREEN : DIM, 0);

        String reward = TaskWidgets.text(TaskWidgets.DETAIL_REWARD);
        if (!reward.isEmpty()) {
            String gold = part(reward, 0);
            String dust = part(reward, 1);
            // The third reward piece is "1" when claimed, which lights the amounts gold instead of
            // dim.
            boolean claimed = "1".equals(part(reward, 2));
            int colour = claimed ? GOLD_BRIGHT : DIM;

            // Laid out right to left from x + width - 10; e.g. with right 190, a dust label 12
            // wide and a gold label 20 wide, dustIconX = 190 - 12 - 16 - 2 = 160 and goldIconX =
            // 160 - 20 - 16 - 10 = 114.
            int right = x + width - 10;
            int dustW = small.getTextWidth(dust);
            int dustIconX = right - dustW - REWARD_ICON - 2;
            int goldW = small.getTextWidth(gold);
            int goldIconX = dustIconX - goldW - REWARD_ICON - 10;

            // Reward icons are the items' own sprites, right-aligned with their amounts.
            drawItem(BLOOD_MONEY, integer(gold), goldIconX, barY + 7);
            small.drawBasicString(gold, goldIconX + REWARD_ICON + 2, barY + 16, colour, 0);
            drawItem(GOLD_DUST, integer(dust), dustIconX, barY + 7);
            small.drawBasicString(dust, dustIconX + REWARD_ICON + 2, barY + 16, colour, 0);
        }
    }

    private static void drawItem(int itemId, int amount, int x, int y) {
        try {
            // The amount is raised to at least 1 before the lookup.
            Sprite sprite = ItemDefinition.getSprite(itemId, Math.max(1, amount), 0);

            if (sprite != null) {
                sprite.scaled(REWARD_ICON, REWARD_ICON).drawSprite(x, y);
            }
        } catch (Exception ignored) {
            // A missing sprite leaves an empty cell rather than breaking the panel.
        }
    }

    /**
     * Reads a label such as "1,250" as 1250 by dropping commas; anything unparsable gives 1.
     */
    private static int integer(String formatted) {
        try {
            return Integer.parseInt(formatted.replace(",", ""));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static void plate(int x, int y, int width, int height) {
        Rasterizer2D.drawTransparentBox(x, y, width, height, PLATE, 218);
        Rasterizer2D.drawBoxOutline(x, y, width, height, EDGE);
        Rasterizer2D.drawHorizontalLine(x + 1, y + 1, width - 2, GOLD, 90);
    }

    private static void bar(int x, int y, int width, double ratio, int colour) {
        Rasterizer2D.drawTransparentBox(x, y, width, BAR_H, PLATE, 235);
        Rasterizer2D.drawBoxOutline(x, y, width, BAR_H, EDGE);
        // The fill spans the inner width inside the one-pixel outline, with the ratio clamped to
        // 0..1; e.g. width 180 and ratio 0.3 give round(0.3 * 178) = 53 pixels.
        int fill = (int) Math.round(Math.max(0, Math.min(1, ratio)) * (width - 2));

        // A zero fill draws only the empty track.
        if (fill > 0) {
            Rasterizer2D.drawBox(x + 1, y + 1, fill, BAR_H - 2, colour);
        }
    }

    /**
     * Ramps the drawn fraction towards the target at 1.5 per second of elapsed time, so
     * the speed does not depend on the frame rate. The first value, or a jump of more
     * than half the bar, is taken directly.
     */
    private static double eased(double target) {
        long now = System.currentTimeMillis();

        if (drawn < 0 || Math.abs(target - drawn) > 0.5) {
            drawn = target;
            drawnAt = now;
            return drawn;
        }

        // At least 1 ms is counted, so each call moves the fill a little; e.g. 100 ms moves it
        // 0.15, and 0.30 reaches 0.40 in about 67 ms.
        double step = (Math.max(1, now - drawnAt) / 1000.0) * 1.5;

        drawnAt = now;

        if (drawn < target) {
            drawn = Math.min(target, drawn + step);
        } else if (drawn > target) {
            drawn = Math.max(target, drawn - step);
        }

        return drawn;
    }

    /**
     * Greedy word wrap: words are added while the line fits the width. A word wider than the width
     * still gets a line of its own, because a break only happens when the current line is
     * non-empty.
     */
    private static String[] wrap(String text, RSFont font, int width) {
        if (text == null || text.isEmpty()) {
            return new String[0];
        }

        String[] words = text.split(" ");
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();

        for (String word : words) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (font.getTextWidth(candidate) > width && line.length() > 0) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }

        if (line.length() > 0) {
            lines.add(line.toString());
        }

        return lines.toArray(new String[0]);
    }

    private static String part(String packed, int index) {
        // String.split drops trailing empty pieces, so "5|" yields one piece and index 1 falls
        // back to "".
        String[] parts = packed.split("\\|");
        return index < parts.length ? parts[index] : "";
    }

    /**
     * Returns fallback when the piece is missing, empty or not an integer.
     */
    private static int field(String packed, int index, int fallback) {
        try {
            String value = part(packed, index);
            return value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
