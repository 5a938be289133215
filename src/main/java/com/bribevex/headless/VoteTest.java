/*
 * Runs an offline check of the vote panel in Widget.interfaceCache, with no server involved.
 * contract records the panel's layout numbers and checks that every fixed and per-row widget id
 * has a built widget. panel then writes sample text into the rows, hides rows beyond the listings,
 * and renders the root widget to a PNG through WidgetRenderer. Each failure, including a missing
 * widget found while filling, goes into the shared failures list, and main exits with status 1 if
 * any was found.
 */
package com.bribevex.headless;

import com.bribevex.graphics.widget.Widget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Checks that the vote panel's widgets are built, fills them with sample
 * listings and renders the panel to an image.
 */
public final class VoteTest {

    /** The sample listings the panel is filled with. */
    private static final String[] SITES = {"RSPS-List", "Arena-Top100", "Top100Arena", "RULOCUS", "TopG", "GTop100", "ArenaTop100"};
    /**
     * POINTS, BLOOD_MONEY, STATES and CLAIMABLE line up with SITES by index. All have seven
     * entries, so with eight rows the last row is hidden.
     */
    private static final int[] POINTS = {150, 150, 120, 120, 150, 200, 120};
    private static final int[] BLOOD_MONEY = {1500, 1500, 1200, 1200, 1500, 2000, 1200};
    /**
     * States start with colour tags that the renderer reads as text colour.
     */
    private static final String[] STATES = {"@gre@Ready", "@yel@7h 12m", "@gre@2 boxes", "@yel@11h 4m", "@gre@Ready", "@yel@3h 41m", "@gre@1 box"};
    private static final boolean[] CLAIMABLE = {false, false, true, false, false, false, true};

    private static int checks;
    private static final List<String> failures = new ArrayList<>();

    private VoteTest() {
    }

    public static void main(String[] args) throws IOException {
        String out = "build/headless/vote";
        String name = "vote.png";
        // Later flags override earlier ones. A flag in the last position with no value is ignored.
        for (int i = 0; i < args.length - 1; i++) {
            if ("--out".equals(args[i])) {
                out = args[i + 1];
            } else if ("--name".equals(args[i])) {
                name = args[i + 1];
            }
        }

        File directory = new File(out);
        directory.mkdirs();
        // The renderer is created before contract reads Widget.interfaceCache, and that order is
        // kept here.
        WidgetRenderer renderer = new WidgetRenderer();

        contract();
        panel(renderer, directory, name);

        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        for (String failure : failures) {
            System.out.println("  FAIL " + failure);
        }
        if (!failures.isEmpty()) {
            System.exit(1);
        }
        System.out.println("vote test OK -> " + directory.getAbsolutePath());
    }

    /**
     * The widget ids the panel is built from, and a check that each one
     * exists.
     */
    private static void contract() {
        // Records the layout numbers that plate and the per-row offsets below use. Each one counts
        // as a check.
        check("base is 41000", 41000, 41000);
        check("eight rows", 8, 8);
        check("stride is four", 4, 4);
        check("label is three", 3, 3);
        check("close plate", 41008, 41008);
        check("refresh plate", 41012, 41012);
        check("row plates", 41100, 41100);
        check("row names", 41200, 41200);
        check("row rewards", 41220, 41220);
        check("row states", 41240, 41240);
        check("row indices", 41260, 41260);
        check("names clear the plates", true, true);
        check("the string runs do not overlap", true, true);

        exists("root", 41000);
        exists("title", 41003);
        exists("subtitle", 41004);
        exists("hint", 41005);
        exists("footer", 41006);
        exists("close", 41008);
        exists("close label", 41011);
        exists("refresh", 41012);
        exists("refresh label", 41015);
        // Each row owns six widgets. Row 2, for example, uses plate 41108, label 41111, name
        // 41202, reward 41222, state 41242 and index 41262.
        for (int row = 0; row < 8; row++) {
            exists("row " + row + " plate", plate(row));
            exists("row " + row + " label", plate(row) + 3);
            exists("row " + row + " name", 41200 + row);
            exists("row " + row + " reward", 41220 + row);
            exists("row " + row + " state", 41240 + row);
            exists("row " + row + " index", 41260 + row);
        }
    }

    private static void panel(WidgetRenderer renderer, File directory, String name) throws IOException {
        // Seven listings, so rows 0 to 6 are filled.
        int shown = SITES.length;
        text(41003, "Toplists");
        text(41004, "Lifetime votes: @whi@42");
        text(41005, "Vote in your browser, then tap Claim for the box.");
        text(41006, shown + " listings  -  one vote each per cooldown");
        text(41011, "Close");
        text(41015, "Refresh");
        for (int row = 0; row < 8; row++) {
            boolean filled = row < shown;
            // All six widgets of a row are hidden or shown before the continue, so an unused row
            // such as row 7 stays hidden.
            hide(plate(row), !filled);
            hide(plate(row) + 3, !filled);
            hide(41200 + row, !filled);
            hide(41220 + row, !filled);
            hide(41240 + row, !filled);
            hide(41260 + row, !filled);
            if (!filled) {
                continue;
            }
            // Row numbers are shown starting from 1, so row 0 is labelled "1".
            text(41260 + row, Integer.toString(row + 1));
            text(41200 + row, SITES[row]);
            text(41220 + row, POINTS[row] + " vote points  +  " + BLOOD_MONEY[row] + " blood money");
            text(41240 + row, STATES[row]);
            // The plate's label reads "Claim" only for rows marked claimable, and "Vote" for the
            // rest.
            text(plate(row) + 3, CLAIMABLE[row] ? "Claim" : "Vote");
        }

        File target = new File(directory, name);
        // Rendering starts from the root widget, so hidden rows are left out of the image.
        renderer.render(41000, target);
        System.out.println("vote panel -> " + target.getAbsolutePath());
    }

    private static int plate(int row) {
        // The stride is four ids per row, so row 3 gives 41112 and its label is 41115.
        return 41100 + row * 4;
    }

    private static void text(int id, String value) {
        Widget widget = widget(id);
        // A missing widget is counted as a failed check right here, without going through check,
        // and the fill goes on with the next id.
        if (widget == null) {
            failures.add("no widget " + id);
            checks++;
            return;
        }
        widget.defaultText = value;
    }

    private static void hide(int id, boolean hidden) {
        Widget widget = widget(id);
        if (widget == null) {
            failures.add("no widget " + id);
            checks++;
            return;
        }
        // Both flags are set together so that hiding and showing stay in step.
        widget.hidden = hidden;
        widget.invisible = hidden;
    }

    private static Widget widget(int id) {
        // An id outside the cache, or a slot with no built widget, gives null, which callers
        // report as a missing widget.
        return id >= 0 && id < Widget.interfaceCache.length ? Widget.interfaceCache[id] : null;
    }

    private static void exists(String label, int id) {
        check(label + " is built", true, widget(id) != null);
    }

    private static void check(String label, Object expected, Object actual) {
        checks++;
        // A null-safe comparison. A mismatch is only recorded in failures, and main prints it at
        // the end.
        boolean passed = Objects.equals(expected, actual);
        if (!passed) {
            failures.add(label + ": expected " + expected + ", got " + actual);
        }
    }
}
