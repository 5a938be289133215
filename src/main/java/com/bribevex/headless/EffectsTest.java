/*
 * Runs one headless client through the effects panel on a live server and reads each server reply
 * from the snapshot returned when a wait condition is met. If no user is given, it first creates
 * an account and patches the account's save to OWNER rights. The walk views the panel, previews a
 * row, is refused a purchase, is granted gold dust, buys and wears a send-off and its mark, and
 * uses the lab. The reopen step then logs in again and expects the same wear, so it must run after
 * the walk. Every check adds to the shared counters, and main exits with status 1 if any check
 * failed.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the effects panel against a real server, as a real client: the panel's
 * contents, a preview, a refused purchase, a purchase and wear of a send-off and
 * its mark, the lab, and whether what is worn survives a logout.
 */
public final class EffectsTest {

    /**
     * Milliseconds each await allows for the server to answer, unless a call passes its own limit.
     */
    private static final long TIMEOUT = 8000;

    private static final int WEAR_SEND_OFF = 2;
    private static final int WEAR_MARK = 4;
    /**
     * Gold dust given by the grant command, and also the number the "Granted ... gold dust"
     * message must contain before the walk goes on.
     */
    private static final int GRANT = 5000;

    /**
     * Each check call increments checks and adds a message here only when the check fails, so main
     * reports checks minus failures as passed.
     */
    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        final String out = arg(args, "--out", "build/headless/effects");
        String user = arg(args, "--user", null);
        final String password = arg(args, "--password", "test");
        final File shots = new File(out);

        if (user == null) {
            // Log in once so the server writes a save, then patch rights into it,
            // retrying until the save has appeared.
            user = "fx" + (System.currentTimeMillis() % 100000);
            System.out.println("seeding staff account '" + user + "'");
            HeadlessClient first = HeadlessClient.login(user, password);
            sleep(3000);
            first.close();
            boolean granted = false;
            // Polls up to six times, 1.5 seconds apart, and stops as soon as grantRights succeeds.
            // Without a save to patch, the run exits with status 1 before any walk.
            for (int attempt = 0; attempt < 6 && !granted; attempt++) {
                sleep(1500);
                granted = grantRights(user);
            }
            if (!granted) {
                System.out.println("could not find a save to grant rights to; pass --user");
                System.exit(1);
            }
        }

        System.out.println("Effects walk as '" + user + "', shots -> " + out);

        // Walk and reopen each open their own session, and reopen checks the rows the walk made
        // worn.
        walk(user, password, new WidgetRenderer(), shots);

        reopen(user, password, new WidgetRenderer(), shots);

        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String why : failures) {
                System.out.println("  FAIL " + why);
            }
            System.exit(1);
        }
        System.out.println("Effects OK");
    }

    private static void walk(String user, String password, WidgetRenderer renderer, File shots)
            throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            sleep(2500);
            // Waits for the "Invulnerable: true" message so the walk starts only after the server
            // has handled this command.
            client.command("infhp");
            client.await("invulnerability", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    return snapshot.sawMessage("Invulnerable: true");
                }
            });

            HeadlessClient.Snapshot panel = open(client);
            check("panel opens", 44000, panel.openInterface());
            checkNotBlank("title", panel.string(44003));
            checkNotBlank("subtitle", panel.string(44004));
            checkNotBlank("send-off heading", panel.string(44010));
            checkNotBlank("mark heading", panel.string(44011));

            // Both columns list the same effects in the same order.
            int rows = 0;
            // Only the first five rows are scanned, and a row counts only when its send-off name
            // is non-empty. For example, row 2 compares 44112 with 44212 and needs copy at 44122.
            for (int row = 0; row < 5; row++) {
                String sendOff = panel.string(44110 + row);
                String mark = panel.string(44210 + row);
                if (notBlank(sendOff)) {
                    rows++;
                    checkNotBlank("send-off " + row + " has copy",
                            panel.string(44120 + row));
                    check("row " + row + " is the same effect in both columns", sendOff, mark);
                }
            }
            checkTrue("the panel lists effects", rows > 0);

            // Exactly one send-off and one mark are worn.
            check("one send-off is worn", 1, worn(panel, 44130));
            check("one mark is worn", 1, worn(panel, 44230));

            String saves = panel.string(44350);
            checkNotBlank("footer", saves);
            // The footer must name graphic ids, and the preview later looks for "send-off: gfx" in
            // this same widget.
            checkTrue("footer prints graphic ids", saves != null && saves.contains("gfx"));
            checkNotBlank("lab readout", panel.string(44301));
            checkNotBlank("lab copy", panel.string(44302));
            capture(renderer, panel, new File(shots, "effects.png"));

            // Preview: selecting a row names its graphics in the footer and
            // leaves the panel open.
            client.click(44148);
            // Each await returns the snapshot that met its condition, so the checks after it read
            // the state the server produced for the click.
            panel = client.await("preview names its graphics", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    String line = snapshot.string(44350);
                    return line != null && line.contains("send-off: gfx");
                }
            });
            check("panel stays open through a preview", 44000, panel.openInterface());
            check("a priced row shows a price", true, contains(panel.string(44182), "dust"));
            check("an unowned row's pill says Buy", "Buy", panel.string(44171));

            // Without enough gold dust the purchase is refused with a message.
            client.click(44168);
            panel = client.await("a priced send-off is refused", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    return snapshot.sawMessage("more gold dust");
                }
            });
            // Boolean.TRUE.equals treats a missing widget as failing, so only an explicitly hidden
            // marker passes.
            checkTrue("the refused row is still not worn", Boolean.TRUE.equals(panel.hidden(44132)));

            // Grant the dust and buy for real this time.
            client.command("empty");
            // Pauses after "empty" so that command is handled before the grant is sent.
            sleep(1200);
            client.command("golddust " + GRANT);
            client.await("the grant lands", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    return snapshot.sawMessage("Granted " + GRANT + " gold dust");
                }
            });

            client.click(44168);
            // Widget 44168 is clicked twice: first without dust, then with it. Only a marker that
            // becomes visible ends the wait, and a null hidden state keeps waiting.
            panel = client.await("send-off marker moves", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    Boolean hidden = snapshot.hidden(44132);
                    return hidden != null && !hidden;
                }
            });
            check("still one send-off worn", 1, worn(panel, 44130));
            check("a bought row reads as owned", true, contains(panel.string(44182), "Owned"));
            check("an owned row's pill says Wear", "Wear", panel.string(44171));

            // Buying the send-off unlocks the matching mark as well.
            check("the purchase unlocks the mark column too", true,
                    contains(panel.string(44282), "Owned"));
            // The mark is worn by its own click, and the wait needs marker 44234 to become
            // visible.
            client.click(44276);
            panel = client.await("mark marker moves", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    Boolean hidden = snapshot.hidden(44234);
                    return hidden != null && !hidden;
                }
            });
            check("still one mark worn", 1, worn(panel, 44230));
            capture(renderer, panel, new File(shots, "effects-worn.png"));

            // The lab steps to another effect and plays it.
            final String before = panel.string(44301);
            client.click(44322);
            panel = client.await("lab steps", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    String now = snapshot.string(44301);
                    return now != null && !now.equals(before);
                }
            });
            client.click(44326);
            panel = client.await("lab plays", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot snapshot) {
                    return snapshot.sawMessage("Playing gfx");
                }
            });
            capture(renderer, panel, new File(shots, "effects-lab.png"));

            // Ends at home and pauses before closing, so the session is left settled before the
            // logout that reopen relies on.
            client.command("home");
            sleep(2500);
        } finally {
            client.close();
        }
    }

    /** Log out, log back in as the same account and read the wear the save carried with it. */
    private static void reopen(String user, String password, WidgetRenderer renderer, File shots)
            throws IOException {
        HeadlessClient client = relog(user, password);
        try {
            sleep(2500);
            HeadlessClient.Snapshot panel = open(client);
            // Passes only when marker 44132 is known and not hidden, that is, still worn as set in
            // the walk.
            checkShowing("worn send-off survives a logout", panel,
                    44132, true);
            checkShowing("worn mark survives a logout", panel,
                    44234, true);
            check("still one send-off worn", 1, worn(panel, 44130));
            check("still one mark worn", 1, worn(panel, 44230));
            capture(renderer, panel, new File(shots, "effects-relog.png"));
        } finally {
            client.close();
        }
    }

    /** Reconnect once the server has let the account go, waiting before each attempt. */
    private static HeadlessClient relog(String user, String password) throws IOException {
        // Sleeps three seconds before each of twenty tries, about a minute in all. Because the
        // loop always runs at least once, last holds the final login failure when it is thrown.
        IOException last = null;
        for (int attempt = 0; attempt < 20; attempt++) {
            sleep(3000);
            try {
                return HeadlessClient.login(user, password);
            } catch (IOException notYet) {
                last = notYet;
            }
        }
        throw last;
    }

    /** Open the panel, repeating the command if it is not answered in time. */
    private static HeadlessClient.Snapshot open(HeadlessClient client) throws IOException {
        // Sends "effects" up to five times and waits three seconds for interface 44000 each time.
        // After that, one last wait of TIMEOUT is made without resending, and its IOException
        // reaches the caller.
        for (int attempt = 0; attempt < 5; attempt++) {
            client.command("effects");
            try {
                return client.awaitInterface(44000, 3000);
            } catch (IOException notYet) {
                // try again
            }
        }
        return client.awaitInterface(44000, TIMEOUT);
    }

    /**
     * Counts visible markers from base to base+4; for example, base 44130 covers 44130 through
     * 44134. A widget with no hidden state is not counted.
     */
    private static int worn(HeadlessClient.Snapshot panel, int base) {
        int worn = 0;
        for (int row = 0; row < 5; row++) {
            Boolean hidden = panel.hidden(base + row);
            if (hidden != null && !hidden.booleanValue()) {
                worn++;
            }
        }
        return worn;
    }

    private static void checkShowing(String label, HeadlessClient.Snapshot panel, int widget,
            boolean shown) {
        Boolean hidden = panel.hidden(widget);
        // hidden must differ from shown: with shown true, hidden must be false, and null always
        // fails.
        checkTrue(label, hidden != null && hidden.booleanValue() != shown);
    }

    private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot, File out)
            throws IOException {
        // The snapshot is applied before rendering, so each shot shows the state that snapshot
        // captured.
        renderer.apply(snapshot);
        renderer.render(44000, out);
        System.out.println("  shot " + out.getPath());
    }

    /**
     * Patch the account's save to OWNER rights. Returns false when no save is
     * found or it has no rights field to patch.
     */
    private static boolean grantRights(String user) throws IOException {
        // The capitalised file name is tried first, then the name as given.
        File save = new File("../server/data/saves/characters/" + capitalise(user) + ".json");
        if (!save.exists()) {
            save = new File("../server/data/saves/characters/" + user + ".json");
        }
        if (!save.exists()) {
            return false;
        }
        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        // Only the first "rights" field written with one space after the colon is replaced. If
        // there is no such field, or its value is already OWNER, the text is unchanged and false
        // is returned.
        String granted = json.replaceFirst("\"rights\": \"[A-Z_]+\"",
                "\"rights\": \"OWNER\"");
        if (granted.equals(json)) {
            return false;
        }
        Files.write(save.toPath(), granted.getBytes("UTF-8"));
        return true;
    }

    private static String capitalise(String user) {
        // Throws on an empty name, because charAt(0) has no character to read.
        return Character.toUpperCase(user.charAt(0)) + user.substring(1);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag, so the sleep just ends early and the walk goes on.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean contains(String haystack, String needle) {
        return haystack != null && haystack.contains(needle);
    }

    private static boolean notBlank(String value) {
        return value != null && value.length() > 0;
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // The comparison is null-safe. checkTrue boxes its boolean and compares it with
        // Boolean.TRUE.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
        }
    }

    private static void checkTrue(String what, boolean value) {
        check(what, Boolean.TRUE, value);
    }

    private static void checkNotBlank(String what, String value) {
        checkTrue(what + " is not blank", notBlank(value));
    }

    private static String arg(String[] args, String name, String fallback) {
        // Stops one short of the end, so a flag given last with no value falls back to the
        // default. The first match wins.
        for (int i = 0; i < args.length - 1; i++) {
            if (name.equals(args[i])) {
                return args[i + 1];
            }
        }
        return fallback;
    }

    private EffectsTest() {
    }
}
