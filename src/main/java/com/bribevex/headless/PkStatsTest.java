/*
 * Logs in to a running server, opens the PK Profile hub with ::pk and checks the widget strings
 * and visibility flags on its profile and global tabs, saving PNGs through WidgetRenderer along
 * the way. With no --user, a new account is first logged in and out so a save exists, and that
 * save is then patched to OWNER. Every check feeds one shared static tally: checks counts every
 * assertion, and failures keeps only those that failed. main prints the tally and exits with
 * status 1 if anything failed. walk must open the hub before any tab, ladder or jump click, since
 * those clicks target widgets inside it.
 */
package com.bribevex.headless;

import com.bribevex.headless.HeadlessClient.Snapshot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * End-to-end PK Profile suite. Needs a running server.
 *
 * <p>Logs in through {@link HeadlessClient}, walks the hub's profile and global tabs,
 * checks what each pane shows and writes screenshots of them.
 *
 * <p>With no {@code --user} a fresh account is seeded and given staff rights by
 * editing its save.
 *
 * @see HeadlessClient
 * @see WidgetRenderer
 */
public final class PkStatsTest {

    /**
     * Milliseconds that every await in this class waits before the client throws IOException.
     */
    private static final long TIMEOUT = 8000L;

    /** Tab indices of the hub. */
    private static final int TAB_PROFILE = 0;
    private static final int TAB_GLOBAL = 1;

    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    /**
     * @param args {@code --out DIR}, {@code --user NAME}, {@code --password P}; with no
     *             {@code --user} a staff account is seeded and promoted
     * @throws Exception if the server, the cache or the disk throws
     */
    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/pkstats");
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        File shots = new File(out);

        if(user == null) {
            // The name comes from the clock modulo 100000, so it is "pkstat" plus up to five
            // digits; a time of 1234567891234 ms gives "pkstat91234".
            user = "pkstat" + (System.currentTimeMillis() % 100000L);
            System.out.println("seeding staff account '" + user + "'");
            // Logging in and closing again creates the account, so grantRights has a save file on
            // disk to patch.
            HeadlessClient seed = HeadlessClient.login(user, password);
            sleep(3000L);
            seed.close();
            boolean granted = false;
            // Polls for the save with up to six tries 1.5 s apart, about 9 s in all, and stops at
            // the first successful patch.
            for(int attempt = 0; attempt < 6 && !granted; attempt++) {
                sleep(1500L);
                granted = grantRights(user);
            }
            if(!granted) {
                System.out.println("could not find a save to grant rights to; pass --user");
                System.exit(1);
            }
        }

        System.out.println("PK Profile walk as '" + user + "', shots -> " + out);
        WidgetRenderer renderer = new WidgetRenderer();

        walk(user, password, renderer, shots);

        System.out.println();
        // Passed equals checks minus failures; for example, 42 checks with 3 failures prints
        // "39/42 checks passed".
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if(!failures.isEmpty()) {
            for(String failure : failures) {
                System.out.println("  FAIL " + failure);
            }
            System.exit(1);
        }
        System.out.println("PK Profile OK");
    }

    private static void walk(String user, String password, WidgetRenderer renderer, File shots) throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            sleep(2500L);
            // Waits for the "Invulnerable: true" chat message before the hub is opened, so the
            // walk starts in that state.
            client.command("infhp");
            client.await("invulnerability", TIMEOUT, s -> s.sawMessage("Invulnerable: true"));

            /*
             * Profile tab, own account.
             */
            Snapshot snap = open(client);
            check("hub opens", 58000, snap.openInterface());
            // Waits for the title string itself, not just the open interface that open returned.
            snap = client.awaitString(58003, TIMEOUT);
            check("hub title", "PK Profile", snap.string(58003));

            checkNotBlank("hub subtitle", snap.string(58004));
            checkNotBlank("hub hint", snap.string(58030));

            checkTabs(snap, TAB_PROFILE);
            checkShowing("profile pane", snap, 58040, true);
            checkShowing("global pane", snap, 58042, false);

            // isTier accepts only a single digit from 0 to 7.
            checkTrue("rank emblem is a trophy ordinal", isTier(snap.string(58101)));
            checkNotBlank("rank tier", snap.string(58102));
            checkNotBlank("rank band", snap.string(58103));
            // String.valueOf turns a missing string into "null", so the check fails instead of
            // throwing; the name is compared case-insensitively with the capitalised user.
            checkTrue("the profile is the viewer's own",
                    String.valueOf(snap.string(58104))
                            .equalsIgnoreCase(capitalise(user)));
            checkNotBlank("combat and bracket line", snap.string(58105));
            checkTrue("rating is stated",
                    String.valueOf(snap.string(58106)).startsWith("Rating "));
            checkNotBlank("distance to the next tier", snap.string(58108));
            checkNotBlank("league standing", snap.string(58109));

            /* The rating reads as a fill of 20 pips; each must have a stated visibility
             * and the fill must not run past the end. */
            int pips = 0;
            int lit = 0;
            for(int i = 0; i < 20; i++) {
                Boolean hidden = snap.hidden(58120 + i);
                if(hidden != null) {
                    pips++;
                    if(!hidden.booleanValue()) {
                        lit++;
                    }
                }
            }
            check("every rating pip has a stated visibility", 20, pips);
            checkTrue("the rating bar is not over-filled", lit <= 20);
            // The count must be strictly between 0 and 20, so an empty bar or a full bar fails; 7
            // of 20 passes.
            checkTrue("a new account's bar is part-filled", lit > 0 && lit < 20);
            System.out.println("  rating bar -> " + lit + "/" + 20 + " pips");

            /* Six tiles, each carrying its caption, its number and its note. */
            int tileCaptions = 0;
            int tileValues = 0;
            int tileNotes = 0;
            // Tile t keeps its caption at 58160+t, its value at 58170+t and its note at 58180+t,
            // for t from 0 to 5.
            for(int t = 0; t < 6; t++) {
                if(notBlank(snap.string(58160 + t))) {
                    tileCaptions++;
                }
                if(notBlank(snap.string(58170 + t))) {
                    tileValues++;
                }
                if(notBlank(snap.string(58180 + t))) {
                    tileNotes++;
                }
            }
            check("every tile is captioned", 6, tileCaptions);
            check("every tile carries a number", 6, tileValues);
            check("every tile carries a note", 6, tileNotes);

            capture(renderer, snap, new File(shots, "pk-profile.png"));

            /*
             * Global tab.
             */
            snap = tab(client, TAB_GLOBAL);
            checkTabs(snap, TAB_GLOBAL);
            checkShowing("global pane", snap, 58042, true);
            checkShowing("profile pane", snap, 58040, false);

            int labelled = 0;
            for(int i = 0; i < 4; i++) {
                // boardLabel gives 58203, 58207, 58211 and 58215 for the four ladder pills.
                if(notBlank(snap.string(boardLabel(i)))) {
                    labelled++;
                }
            }
            check("every ladder pill is named", 4, labelled);
            // Right after switching tabs, the first ladder (rating, index 0) must be the one
            // marked and lit.
            checkMarked(snap, 0);

            int filledColumns = 0;
            for(int c = 0; c < 6; c++) {
                // Column headers are 58230 to 58235.
                if(notBlank(snap.string(58230 + c))) {
                    filledColumns++;
                }
            }
            check("every column is headed", 6, filledColumns);

            checkNotBlank("the viewer is told where they stand",
                    snap.string(58221));
            // A missing string becomes "null", which does not contain "accounts", so the check
            // fails.
            checkTrue("the totals strip counts the server",
                    String.valueOf(snap.string(58222)).contains("accounts"));
            // 58270 is the first ladder row, the same base that checkNoGaps and checkCups read.
            checkTrue("the ladder holds at least one place",
                    notBlank(snap.string(58270)));

            /* Rows are contiguous and the cups mark the top three. */
            checkNoGaps("rating", snap);
            checkCups(snap);

            capture(renderer, snap, new File(shots, "pk-global-rating.png"));

            /* The remaining ladders. */
            for(int board = 1; board < 4; board++) {
                snap = select(client, boardButton(board), boardLabel(board));
                checkMarked(snap, board);
                checkNoGaps("board " + board, snap);
                checkCups(snap);
            }
            capture(renderer, snap, new File(shots, "pk-global-kd.png"));

            /*
             * The jump buttons either land on their interface or are refused with a
             * message.
             */
            Snapshot league = jump(client, 16, 47000, null);
            check("PK League opens the League board", 47000, league.openInterface());

            // Button 20 (58020) counts as answered either by opening 48000 or by the refusal
            // message; the check below accepts either.
            Snapshot tourney = jump(client, 20,
                    48000, "tournament grounds are not installed");
            checkTrue("Tourneys opens the tournament view, or says why it cannot",
                    tourney.openInterface() == 48000
                            || tourney.sawMessage("tournament grounds are not installed"));

            /* Back again, and closed. */
            snap = open(client);
            checkTabs(snap, TAB_GLOBAL);
            // 58024 is the close button; openInterface of -1 means no interface is open.
            client.click(58024);
            snap = client.await("hub to close", TIMEOUT, s -> s.openInterface() == -1);
            check("Close closes the hub", -1, snap.openInterface());
        } finally {
            client.close();
        }
    }

    /**
     * Clicks a jump button and waits for either its landing place or its refusal, retrying
     * the click when neither arrives in time.
     *
     * @throws IOException if it goes unanswered on every attempt
     */
    private static Snapshot jump(HeadlessClient client, int button, int target, String refusal) throws IOException {
        // Each attempt reopens the hub first so the button exists to click. After three timed-out
        // waits, the last IOException is rethrown.
        IOException last = null;
        for(int attempt = 0; attempt < 3; attempt++) {
            open(client);
            client.click(58000 + button);
            try {
                return client.await("jump " + button + " to answer", TIMEOUT,
                        s -> s.openInterface() == target || (refusal != null && s.sawMessage(refusal)));
            } catch(IOException retry) {
                last = retry;
                System.out.println("  jump " + button + " went unanswered, retrying");
            }
        }
        throw last;
    }

    /**
     * Runs {@code ::pk} and waits for the hub, up to three attempts.
     *
     * @throws IOException if the hub never opens on any attempt
     */
    private static Snapshot open(HeadlessClient client) throws IOException {
        // On each timeout it prints which interface is open instead, then resends the command.
        // After the third timeout it rethrows the last IOException.
        IOException last = null;
        for(int attempt = 0; attempt < 3; attempt++) {
            client.command("pk");
            try {
                return client.awaitInterface(58000, TIMEOUT);
            } catch(IOException retry) {
                last = retry;
                System.out.println("  ::pk went unanswered (open interface "
                        + client.snapshot().openInterface() + "), retrying");
            }
        }
        throw last;
    }

    private static Snapshot tab(HeadlessClient client, int index) throws IOException {
        // Tab buttons sit at 58008 + 4 × index (58008 for profile, 58012 for global). The wait
        // ends only when that tab's pane, 58040 or 58042, reports not hidden; a null visibility
        // counts as not loaded.
        client.click(58008 + index * 4);
        final int pane = 58000 + (index == TAB_GLOBAL ? 42 : 40);
        return client.await("tab " + index + " to load", TIMEOUT, s -> {
            Boolean hidden = s.hidden(pane);

            return hidden != null && !hidden.booleanValue();
        });
    }

    private static Snapshot select(HeadlessClient client, int button, int label) throws IOException {
        // A pill counts as loaded once its label starts with "@yel@", the same prefix checkTabs
        // and checkMarked treat as the selected mark.
        client.click(button);
        return client.await("ladder pill " + button + " to load", TIMEOUT,
                s -> String.valueOf(s.string(label)).startsWith("@yel@"));
    }

    private static void checkTabs(Snapshot snap, int open) {
        int labelled = 0;
        int marked = 0;
        // Labels are at 58011 and 58015. Each marked label adds its own check that it is the open
        // one, so the total check count depends on how many labels are marked.
        for(int i = 0; i < 2; i++) {
            String label = String.valueOf(snap.string(tabLabel(i)));
            if(notBlank(snap.string(tabLabel(i)))) {
                labelled++;
            }
            if(label.startsWith("@yel@")) {
                marked++;
                check("tab " + i + " is the one marked open", open, i);
            }
        }
        check("every view tab is named", 2, labelled);
        check("exactly one view tab is marked open", 1, marked);

        int lit = 0;
        for(int i = 0; i < 2; i++) {
            // Highlight widgets 58050 and 58051 are counted as lit only when they are explicitly
            // not hidden.
            Boolean hidden = snap.hidden(58050 + i);
            if(hidden != null && !hidden.booleanValue()) {
                lit++;
                check("tab " + i + " is the one lit", open, i);
            }
        }
        check("exactly one view tab is lit", 1, lit);
    }

    private static void checkMarked(Snapshot snap, int open) {
        int marked = 0;
        for(int i = 0; i < 4; i++) {
            // The four pill labels are checked for the "@yel@" mark, and highlights 58216–58219
            // must agree with them, with exactly one lit.
            if(String.valueOf(snap.string(boardLabel(i))).startsWith("@yel@")) {
                marked++;
                check("ladder " + i + " is the one marked open", open, i);
            }
        }
        check("exactly one ladder is marked open", 1, marked);

        int lit = 0;
        for(int i = 0; i < 4; i++) {
            Boolean hidden = snap.hidden(58216 + i);
            if(hidden != null && !hidden.booleanValue()) {
                lit++;
                check("ladder " + i + " is the one lit", open, i);
            }
        }
        check("exactly one ladder is lit", 1, lit);
    }

    private static void checkShowing(String what, Snapshot snap, int widget, boolean visible) {
        Boolean hidden = snap.hidden(widget);
        // An unknown visibility (null) fails whether shown or hidden was expected; "shown" means
        // hidden is false.
        checkTrue(what + (visible ? " is shown" : " is hidden"),
                hidden != null && hidden.booleanValue() != visible);
    }

    /** Each of the top three rows shows its cup exactly when the row is filled. */
    private static void checkCups(Snapshot snap) {
        // A cup at 58250+r is wrong when its visibility is unknown or disagrees with its row
        // 58270+r; for example, a filled row with a hidden cup counts as one wrong.
        int wrong = 0;
        for(int r = 0; r < 3; r++) {
            Boolean hidden = snap.hidden(58250 + r);
            boolean held = notBlank(snap.string(58270 + r));
            if(hidden == null || hidden.booleanValue() == held) {
                wrong++;
            }
        }
        check("every placement cup matches its row", 0, wrong);
    }

    /** Rows are a contiguous prefix, so a filled row after an empty one is a hole. */
    private static void checkNoGaps(String what, Snapshot snap) {
        int gaps = 0;
        int filled = 0;
        // The flag starts true and turns false at the first empty row; any filled row after that
        // adds a gap. For rows filled, filled, empty, filled, the result is 1 gap and 3 places.
        boolean blanks = true;
        for(int r = 0; r < 7; r++) {
            if(notBlank(snap.string(58270 + r))) {
                if(!blanks) {
                    gaps++;
                }
                filled++;
            } else {
                blanks = false;
            }
        }
        check(what + " has no blank row above a filled one", 0, gaps);
        System.out.println("  " + what + " -> " + filled + " places");
    }

    private static int tabLabel(int i) {
        // Each label is its button plus 3, for example 58011 for tab 0.
        return 58008 + i * 4 + 3;
    }

    private static int boardButton(int i) {
        // Ladder buttons are 58200, 58204, 58208 and 58212.
        return 58200 + i * 4;
    }

    private static int boardLabel(int i) {
        return boardButton(i) + 3;
    }

    private static void capture(WidgetRenderer renderer, Snapshot snap, File target) throws IOException {
        // Loads the snapshot's widget state into the renderer, then draws the hub root 58000 to
        // the file.
        renderer.apply(snap);
        renderer.render(58000, target);
        System.out.println("  shot " + target.getPath());
    }

    /**
     * Patches the logged-out save so its rights read {@code OWNER}.
     *
     * @return {@code true} once the save was found and patched
     */
    private static boolean grantRights(String user) throws IOException {
        // The path is relative to the working directory. The capitalised name is tried first, then
        // the name as given.
        File save = new File("../server/data/saves/characters/" + capitalise(user) + ".json");
        if(!save.exists()) {
            save = new File("../server/data/saves/characters/" + user + ".json");
        }
        if(!save.exists()) {
            return false;
        }
        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        // Only the first "rights" field with an upper-case value is rewritten. If the text comes
        // out unchanged, the method returns false and the caller tries again.
        String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        if(patched.equals(json)) {
            return false;
        }
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static String capitalise(String user) {
        // An empty name throws StringIndexOutOfBoundsException from charAt(0).
        return Character.toUpperCase(user.charAt(0)) + user.substring(1);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch(InterruptedException interrupted) {
            // Restores the interrupt flag; the pause simply ends early, without raising an error.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean notBlank(String value) {
        // Only null and the empty string count as blank; a string of spaces counts as filled.
        return value != null && value.length() > 0;
    }

    private static boolean isTier(String value) {
        return value != null && value.matches("[0-7]");
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // A null expected value matches only a null actual value; otherwise equals decides, so
        // checkTrue compares Boolean.TRUE with the autoboxed result.
        boolean ok = expected == null ? actual == null : expected.equals(actual);
        if(!ok) {
            failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
        }
    }

    private static void checkTrue(String what, boolean actual) {
        check(what, Boolean.TRUE, actual);
    }

    private static void checkNotBlank(String what, String actual) {
        checkTrue(what + " is not blank", notBlank(actual));
    }

    private static String arg(String[] args, String name, String fallback) {
        // The scan stops one entry before the end, so a trailing flag with no value falls back to
        // the default; the first occurrence of a flag wins.
        for(int i = 0; i < args.length - 1; i++) {
            if(name.equals(args[i])) {
                return args[i + 1];
            }
        }
        return fallback;
    }

    private PkStatsTest() {}
}
