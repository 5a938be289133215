/*
 * Opens the pet collection panel on a live server through a HeadlessClient, walks three of its
 * nine sidebar tabs, and checks labels, captions, the open-tab marker, the cell grid and the
 * counts. It renders a PNG of each walked tab. When no --user is given, main first seeds and
 * promotes an account. walk then runs every step in order on one connection: open with allpets,
 * read the sidebar, visit tabs 0, 7 and 6, summon a pet, take a pet item, and close. Each tab
 * after the first is confirmed by its caption changing. Checks only record failures, and main
 * exits with status 1 if any were recorded.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Exercises the pet collection on a live server through the same packets a
 * player sends, and renders every walked tab so the result can be read rather
 * than trusted.
 */
public final class PetPanelTest {

    /**
     * Limit in milliseconds for each await here, including the retried allpets.
     */
    private static final long TIMEOUT = 8000L;

    /** Tabs checked in full. Enough to show that switching actually switches. */
    private static final int[] WALK = {0, 7, 6};

    /**
     * Shared by every check; main prints checks minus failures over checks.
     */
    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/pets");
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        File shots = new File(out);

        // The seeded name takes the clock modulo 100000, for example pettest12345, and is logged
        // in briefly so a save exists to promote.
        if (user == null) {
            user = "pettest" + (System.currentTimeMillis() % 100000);
            System.out.println("seeding staff account '" + user + "'");
            HeadlessClient seed = HeadlessClient.login(user, password);
            Thread.sleep(3000);
            seed.close();
            boolean granted = false;
            // Up to six polls at 1.5 s intervals; without a promoted save the run stops with exit
            // status 1.
            for (int i = 0; i < 6 && !granted; i++) {
                Thread.sleep(1500);
                granted = grantRights(user);
            }
            if (!granted) {
                System.out.println("could not find a save to grant rights to; pass --user");
                System.exit(1);
            }
        }

        System.out.println("pet panel walk as '" + user + "', shots -> " + out);
        WidgetRenderer renderer = new WidgetRenderer();
        walk(user, password, renderer, shots);

        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String failure : failures) System.out.println("  FAIL " + failure);
            System.exit(1);
        }
        System.out.println("pet panel OK");
    }

    private static void walk(String user, String password, WidgetRenderer renderer, File shots)
            throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            sleep(2500);
            // allpets is sent once more if interface 46000 does not appear within TIMEOUT; a
            // second timeout propagates, after finally closes the client.
            client.command("allpets");
            HeadlessClient.Snapshot snapshot = null;
            try {
                snapshot = client.awaitInterface(46000, TIMEOUT);
            } catch (IOException retry) {
                // Retry once if the first command goes unanswered.
                System.out.println("  first ::allpets went unanswered, retrying");
                System.out.println("  chat so far: " + client.snapshot().messages());
                client.command("allpets");
                snapshot = client.awaitInterface(46000, TIMEOUT);
            }

            check("panel opens", 46000, snapshot.openInterface());
            // Reads begin once title 46003 has been written, not merely once the interface is
            // reported open.
            snapshot = client.awaitString(46003, TIMEOUT);
            check("panel title", "Pet Collection", snapshot.string(46003));
            checkNotBlank("panel subtitle", snapshot.string(46004));
            checkNotBlank("click hint", snapshot.string(46010));

            // Every sidebar tab should carry both a label and a count.
            int named = 0;
            // Tab t has its label at 46023 + 4t and its count at 46061 + t, so tab 8 uses 46055
            // and 46069; named must reach all nine for the check to pass.
            for (int tab = 0; tab < ROWS; tab++) {
                String label = snapshot.string(tabLabel(tab));
                String count = snapshot.string(COUNT + tab);
                if (notBlank(label) && notBlank(count)) named++;
            }
            check("every sidebar tab is named and counted", ROWS, named);

            for (int i = 0; i < WALK.length; i++) {
                int tab = WALK[i];
                if (i > 0) {
                    // Do not read the slots straight after the click: the old
                    // pets are still on screen. Wait for the caption to change
                    // first.
                    final String previous = snapshot.string(46008);
                    client.click(tabButton(tab));
                    // A click is only accepted once the caption differs from the one before it, so
                    // a tab whose caption equalled the previous one would time out here.
                    snapshot = client.await("tab " + tab + " to load", TIMEOUT, s -> {
                        String caption = s.string(46008);
                        return caption != null && !caption.equals(previous);
                    });
                }

                // The caption must equal the sidebar label without its colour tag, so a label
                // @yel@Rare needs the caption Rare.
                String caption = snapshot.string(46008);
                checkNotBlank("tab " + tab + " caption", caption);
                check("tab " + tab + " caption matches its sidebar label",
                        plain(snapshot.string(tabLabel(tab))), caption);
                // String.valueOf turns a missing label into the text null, so the marker check
                // fails instead of throwing.
                checkTrue("tab " + tab + " is marked as the open one",
                        String.valueOf(snapshot.string(tabLabel(tab))).startsWith("@yel@"));
                // Only the open tab may carry the @yel@ marker; this adds eight checks for each
                // walked tab.
                for (int other = 0; other < ROWS; other++) {
                    if (other != tab) {
                        checkTrue("tab " + other + " is not marked while " + tab + " is open",
                                !String.valueOf(snapshot.string(tabLabel(other))).startsWith("@yel@"));
                    }
                }

                // Filled cells must come first, with no empty cell between them.
                int filled = 0;
                // Tallies for the 60-cell grid, each compared against zero or against the count
                // label after the loop.
                int gaps = 0;
                int unnamed = 0;
                int visibleEmptyTiles = 0;
                // blanks stays true until the first empty cell; a filled cell after that is a gap,
                // so filled, empty, filled gives gaps 1 and filled 2.
                boolean blanks = true;
                for (int cell = 0; cell < TOTAL; cell++) {
                    int[] item = snapshot.item(CELLS + cell);
                    // A cell is filled only when its item array exists and its first value is
                    // above zero.
                    boolean has = item != null && item[0] > 0;
                    if (has) {
                        if (!blanks) gaps++;
                        filled++;
                        if (!notBlank(snapshot.string(NAMES + cell))) unnamed++;
                    } else {
                        blanks = false;
                        // An empty cell must explicitly hide both its plate
                        // and its number widget.
                        if (!Boolean.TRUE.equals(snapshot.hidden(PLATES + cell))
                                || !Boolean.TRUE.equals(snapshot.hidden(NUMBERS + cell))) {
                            // A null hidden flag fails the Boolean.TRUE test, so an empty cell
                            // counts as visible unless both its plate and its number are
                            // explicitly hidden.
                            visibleEmptyTiles++;
                        }
                    }
                }
                check("tab " + tab + " has no empty cell before a filled one", 0, gaps);
                check("tab " + tab + " names every pet it shows", 0, unnamed);
                check("tab " + tab + " hides unused cell plates", 0, visibleEmptyTiles);
                checkTrue("tab " + tab + " shows at least one pet", filled > 0);
                // Compared as text, so 12 filled cells need the count label to read 12 once plain
                // has removed any colour tag.
                check("tab " + tab + " count matches the cells it filled",
                        String.valueOf(filled), plain(snapshot.string(COUNT + tab)));
                System.out.println("  tab " + tab + " '" + caption + "' -> " + filled + " pets");

                // One file per walked tab, for example pets-tab-7.png.
                capture(renderer, snapshot, new File(shots, "pets-tab-" + tab + ".png"));
            }

            // Wait on the chat message each action produces rather than
            // sleeping.
            client.clickAction(CELLS + 0, 0);
            // The first cell's action 0 summons; the wait passes on the chat line the summon
            // produces.
            snapshot = client.await("a pet to be summoned", TIMEOUT,
                    s -> s.sawMessage("scampers over to you"));
            checkTrue("clicking a cell summons that pet", snapshot.sawMessage("scampers over"));

            // The second cell's action 1 hands over the pet item, and either the inventory or the
            // bank wording passes.
            client.clickAction(CELLS + 1, 1);
            snapshot = client.await("the pet item to be handed over", TIMEOUT,
                    s -> s.sawMessage("added to your inventory")
                            || s.sawMessage("added to your bank"));
            checkTrue("right-click takes the item", snapshot.sawMessage("added to your"));

            // Button 46012 closes the panel; openInterface returning -1 means none is open.
            client.click(46012);
            snapshot = client.await("panel to close", TIMEOUT,
                    s -> s.openInterface() == -1);
            check("Close closes the panel", -1, snapshot.openInterface());
        } finally {
            client.close();
        }
    }

    /** Promotes the account's save to OWNER rights. */
    private static boolean grantRights(String user) throws IOException {
        // Tries the capitalised save name first, then the name as given, relative to the working
        // directory; false means no save yet or no rights field matched, so main retries.
        String capitalised = Character.toUpperCase(user.charAt(0)) + user.substring(1);
        File save = new File("../server/data/saves/characters/" + capitalised + ".json");
        if (!save.exists()) save = new File("../server/data/saves/characters/" + user + ".json");
        if (!save.exists()) return false;
        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        if (patched.equals(json)) return false;
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    /**
     * Cell c uses item widget 46400 + c, name 46500 + c, plate 46100 + c and number 46200 + c, so
     * the last of the 60 cells uses 46459, 46559, 46159 and 46259; count t is 46061 + t.
     */
    private static final int ROWS = 9;
    private static final int TOTAL = 60;
    private static final int CELLS = 46400;
    private static final int NAMES = 46500;
    private static final int PLATES = 46100;
    private static final int NUMBERS = 46200;
    private static final int COUNT = 46061;

    /** Each sidebar tab spans four widget ids, starting at its button. */
    private static int tabButton(int tab) {
        // Tab 7, for example, starts at 46048.
        return 46020 + tab * 4;
    }

    /** The label is the last of a tab's four widgets. */
    private static int tabLabel(int tab) {
        // So tab 7's label is 46051.
        return tabButton(tab) + 3;
    }

    private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot,
                                File target) throws IOException {
        // apply before render, so the image shows this snapshot's state, with 46000 as the root.
        renderer.apply(snapshot);
        renderer.render(46000, target);
        System.out.println("  shot " + target.getPath());
    }

    private static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private static String plain(String value) {
        // Removes exactly five characters, the length of a tag such as @yel@, when the value
        // starts with @ and is longer than five; null, or a bare @yel@, comes back unchanged.
        return value != null && value.startsWith("@") && value.length() > 5 ? value.substring(5) : value;
    }

    private static boolean notBlank(String value) {
        // Whitespace counts as content here; only null and the empty string are blank.
        return value != null && value.length() > 0;
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        if (expected == null ? actual != null : !expected.equals(actual)) {
            failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
        }
    }

    private static void checkTrue(String what, boolean actual) {
        // Routed through check, so a failure reads expected [true] but was [false].
        check(what, Boolean.TRUE, actual);
    }

    private static void checkNotBlank(String what, String actual) {
        // Appends is not blank to the label, so a failure reads, for example, tab 7 caption is not
        // blank: expected [true] but was [false].
        checkTrue(what + " is not blank", notBlank(actual));
    }

    private static String arg(String[] args, String name, String fallback) {
        // A flag given as the last argument has no value and falls back; the first match wins.
        for (int i = 0; i < args.length - 1; i++)
            if (name.equals(args[i])) return args[i + 1];
        return fallback;
    }

    private PetPanelTest() {}
}
