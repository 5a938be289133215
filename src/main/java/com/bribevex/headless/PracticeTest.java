/*
 * Logs a headless client in, clears the first-login deck, then drives Practice mode through chat
 * commands and button clicks while reading the panel's strings. Each expectation goes through
 * check, checkTrue or checkNotBlank, which count it in the static counters and record a message
 * instead of throwing, so the walk keeps going after a failed check. Widget ids come from
 * PracticeWidgets.id by offset, and the numbers on the panel are read with field from the
 * |-separated count string. main prints the pass count and exits with status 1 when any check
 * failed. Screenshots are taken only if a WidgetRenderer could be built.
 */
package com.bribevex.headless;

import com.bribevex.graphics.widget.practice.PracticeWidgets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks Practice mode as a headless client: opens the chooser, runs drills,
 * resets them, switches between them and leaves, checking the panel's text
 * along the way.
 */
public final class PracticeTest {
    /**
     * Wait limit for steps that follow a click or command on a panel that is already open;
     * OPEN_TIMEOUT is the longer limit for the first appearance of the deck, the chooser and the
     * first drill.
     */
    private static final long TIMEOUT = 8000L;
    private static final long OPEN_TIMEOUT = 45_000L;
    private static final int INTRO_DECK = 33_000;
    private static final int INTRO_SKIP = 20;
    private static final int TAB_HEADER = 32002;
    private static final int FIRST_DRILL = 1;
    private static final int TWELVE_TILE_DRILL = 4;

    /**
     * Shared by every check in the run, and read once by main after walk returns.
     */
    private static final List<String> failures = new ArrayList<String>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/practice");
        // The default name takes the current time modulo 100000, so a run at a millisecond count
        // ending in 34567 logs in as ptest34567.
        String user = arg(args, "--user", "ptest" + System.currentTimeMillis() % 100000L);
        String password = arg(args, "--password", "test");
        System.out.println("practice walk as '" + user + "', shots -> " + out);

        WidgetRenderer renderer = null;
        try {
            // If the renderer cannot be built, the walk still runs and capture skips every
            // screenshot because renderer is null.
            renderer = new WidgetRenderer();
        } catch (RuntimeException | IOException e) {
            System.out.println("no screenshots - cache unreadable: " + e);
        }

        walk(user, password, renderer, new File(out));
        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String f : failures) System.out.println("  FAIL " + f);
            System.exit(1);
        }
        System.out.println("practice mode OK");
    }

    private static void walk(String user, String password, WidgetRenderer renderer, File shots)
            throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            // Clear the first-login deck so the client is free to open an
            // interface afterwards.
            HeadlessClient.Snapshot s = client.awaitInterface(INTRO_DECK, OPEN_TIMEOUT);
            check("the intro deck opened first", INTRO_DECK, s.openInterface());
            // Clicks widget 33020, which is the deck id plus the skip offset, and then waits a
            // fixed 1.5 seconds rather than polling for a condition.
            client.click(INTRO_DECK + INTRO_SKIP);
            sleep(1500);

            // The chooser.
            client.command("tutorials");
            s = client.await("the practice page", OPEN_TIMEOUT, new HeadlessClient.Condition() {
                @Override public boolean test(HeadlessClient.Snapshot snap) {
                    return "Practice".equals(snap.string(TAB_HEADER));
                }
            });
            check("the command names the page in the title bar", "Practice", s.string(TAB_HEADER));
            checkNotBlank("the grid's first tile is a drill", s.string(32600));
            // String.valueOf turns a missing string into "null", so contains fails the check
            // instead of throwing.
            checkTrue("the footer counts the drills", String.valueOf(s.string(32003)).contains("drills"));
            capture(renderer, s, 32000, new File(shots, "chooser.png"));

            // Open the first drill and learn where it put us.
            client.command("tutorials " + FIRST_DRILL);
            s = client.awaitWalkableInterface(68000, OPEN_TIMEOUT);
            // -1 means that no full interface is open while the drill panel sits in the walkable
            // slot.
            check("the panel opens as an overlay, not a full interface",
                    -1, s.openInterface());

            // The briefing. The count field holds the attempt first, then the bar.
            s = client.awaitString(id(20), TIMEOUT);
            checkNotBlank("the panel names the drill", s.string(id(20)));
            checkNotBlank("and briefs it", s.string(id(21)));
            check("drill one is a standing target", "Target",
                    s.string(id(22)));
            // Index 0 of the count string is the attempt number and index 1 is the special bar.
            check("the first attempt is attempt one, full spec", 1,
                    field(s.string(id(23)), 0));
            check("and the bar is handed over full", 100,
                    field(s.string(id(23)), 1));
            checkTrue("the panel names the sparring partner's world index", opponentIndex(s) > 0);
            capture(renderer, s, 68000, new File(shots, "drill.png"));

            // Reset runs the same drill again with a full special bar.
            client.click(id(4));
            s = client.await("the second attempt", TIMEOUT, new HeadlessClient.Condition() {
                @Override public boolean test(HeadlessClient.Snapshot snap) {
                    // Waiting for the attempt to reach 2 rather than a fixed sleep makes the check
                    // below read the state the reset produced.
                    return field(snap.string(id(23)), 0) == 2;
                }
            });
            check("Reset starts the next attempt", 2,
                    field(s.string(id(23)), 0));
            check("and hands the special bar back", 100,
                    field(s.string(id(23)), 1));
            client.click(id(4));
            s = client.await("the third attempt", TIMEOUT, new HeadlessClient.Condition() {
                @Override public boolean test(HeadlessClient.Snapshot snap) {
                    return field(snap.string(id(23)), 0) == 3;
                }
            });
            check("Reset is repeatable", 3,
                    field(s.string(id(23)), 0));

            // The 12-tile drill publishes its barrage starting tile, and opening
            // another drill starts a fresh count rather than continuing this one's.
            client.command("tutorials " + TWELVE_TILE_DRILL);
            s = client.await("the twelve-tile drill", TIMEOUT, new HeadlessClient.Condition() {
                @Override public boolean test(HeadlessClient.Snapshot snap) {
                    // The wait accepts 11 or more, so a distance of 11 ends the wait and shows up
                    // as a failed exact check against 12 instead of as a timeout.
                    return field(snap.string(id(23)), 4) >= 11;
                }
            });
            check("the twelve-tile drill starts twelve tiles apart", 12,
                    field(s.string(id(23)), 4));
            // A length of 3 means id(25) held exactly three parts and each of them parsed; any
            // other outcome returns an empty array.
            checkTrue("the twelve-tile drill publishes its barrage starting tile", marker(s).length == 3);
            check("switching drills starts a fresh count", 1,
                    field(s.string(id(23)), 0));
            capture(renderer, s, 68000, new File(shots, "twelve-tile.png"));

            // Leave takes the panel down.
            client.click(id(8));
            s = client.awaitWalkableInterface(-1, TIMEOUT);
            check("Leave takes the panel down", -1, s.walkableInterface());
            checkTrue("and says the drill ended", s.sawMessage("Practice ended"));

            // The panel reopens straight away.
            client.command("tutorials " + FIRST_DRILL);
            s = client.awaitWalkableInterface(68000, TIMEOUT);
            check("a drill can be re-entered straight away", 68000, s.walkableInterface());
            // Leaves the drill at the end without waiting for the panel to close.
            client.click(id(8));
        } finally {
            client.close();
        }
    }

    private static int opponentIndex(HeadlessClient.Snapshot snapshot) {
        String raw = snapshot.string(id(24));
        if (raw == null) return -1;
        // A missing or non-numeric value gives -1, which fails the caller's greater-than-zero
        // check.
        try { return Integer.parseInt(raw.trim()); } catch (NumberFormatException ex) { return -1; }
    }

    /** The three |-separated coordinates of the published marker tile. */
    private static int[] marker(HeadlessClient.Snapshot snapshot) {
        String raw = snapshot.string(id(25));
        if (raw == null) return new int[0];
        String[] parts = raw.split("\\|");
        // For example "10|20|0" yields {10, 20, 0}, while "10|20" or "10|20|0|5" yield an empty
        // array.
        if (parts.length != 3) return new int[0];
        int[] tile = new int[3];
        try {
            for (int i = 0; i < tile.length; i++) tile[i] = Integer.parseInt(parts[i].trim());
            return tile;
        } catch (NumberFormatException ex) {
            return new int[0];
        }
    }

    // Every count on the panel travels between | characters.
    private static int field(String text, int index) {
        // For "2|100", index 0 gives 2 and index 1 gives 100, but index 4 gives -1, as do null
        // text and a non-numeric part. None of the expected counts is -1, so a malformed string
        // shows up as a mismatch.
        if (text == null) return -1;
        String[] parts = text.split("\\|");
        if (index >= parts.length) return -1;
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static int id(int offset) {
        return PracticeWidgets.id(offset);
    }

    private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot, int root, File png)
            throws IOException {
        // Without a renderer this returns at once, so the screenshots are optional while the
        // checks still run.
        if (renderer == null) return;
        renderer.apply(snapshot);
        renderer.render(root, png);
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
    }

    private static void check(String what, Object expected, Object got) {
        checks++;
        // The int overload boxes both sides to Integer, so equals compares values, and string
        // expectations compare by content.
        boolean ok = expected == null ? got == null : expected.equals(got);
        if (!ok) failures.add(what + ": expected <" + expected + "> but was <" + got + ">");
    }

    private static void check(String what, int expected, int got) {
        // The cast selects the Object overload; without it the call would resolve to this same
        // method and recurse without end.
        check(what, expected, (Object) got);
    }

    private static void checkTrue(String what, boolean condition) {
        checks++;
        if (!condition) failures.add(what);
    }

    private static void checkNotBlank(String what, String value) {
        checkTrue(what, value != null && value.trim().length() > 0);
    }

    private static String arg(String[] args, String name, String def) {
        // The bound stops one short of the end, so a trailing flag with no value falls back to
        // def.
        for (int i = 0; i < args.length - 1; i++) if (name.equals(args[i])) return args[i + 1];
        return def;
    }

    private PracticeTest() {
    }
}
