package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a single account through the PK League board. The account has to be
 * privileged, because its kills and deaths are seeded with a staff command.
 * Invulnerability is switched on before anything else.
 *
 * <p>It walks the board the way a player does. It checks that every tab, bracket
 * pill and column is named, that the board opens on the daily cadence, that the rows
 * are contiguous from first place down, and that first place carries the daily
 * blood money prize with its icon. It reads kills, deaths and the K/D out of the rows
 * and holds them against what was seeded. It then drives the rollover, confirms from
 * the chat log that the prize was paid and how much, reopens the board to find the
 * ladder empty with first place unclaimed, checks that a second rollover pays
 * nothing, walks every bracket and closes the board.</p>
 *
 * <p>Every check records its failure and keeps walking, so a run reports every
 * failure in one sweep.</p>
 */
public final class PkLeagueTest {

    private static final long TIMEOUT = 8000L;

    /** Seeded onto the account so that the ladder has something to settle. */
    private static final int SEED_KILLS = 6;
    private static final int SEED_DEATHS = 2;

    /** The daily first prize as the board shows it. */
    private static final String DAILY_FIRST = "25,000";

    /** Blood money: the item shown as the prize icon. */
    private static final int BLOOD_MONEY = 13307;

    /** Kill thresholds the weekly and monthly cadences enforce. */
    private static final int WEEKLY_QUALIFY = 15;
    private static final int MONTHLY_QUALIFY = 40;

    private static final int DAILY = 0;
    private static final int WEEKLY = 1;
    private static final int MONTHLY = 2;

    /**
     * Shared across the whole run. main prints the tally once and exits with status 1 if any check
     * failed.
     */
    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/league");
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        File shots = new File(out);

        if (user == null) {
            user = "pktest" + (System.currentTimeMillis() % 100000);
            System.out.println("seeding staff account '" + user + "'");
            HeadlessClient seed = HeadlessClient.login(user, password);
            Thread.sleep(3000L);
            seed.close();
            boolean granted = false;
            // grantRights returns false while the save is missing or has no rights field to
            // replace, so it is tried up to six times, 1.5 seconds apart.
            for (int attempt = 0; attempt < 6 && !granted; attempt++) {
                Thread.sleep(1500L);
                granted = grantRights(user);
            }
            if (!granted) {
                System.out.println("could not find a save to grant rights to; pass --user");
                System.exit(1);
            }
        }
        System.out.println("PK League walk as '" + user + "', shots -> " + out);

        walk(user, password, new WidgetRenderer(), shots);

        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String failure : failures) {
                System.out.println("  FAIL " + failure);
            }
            System.exit(1);
        }
        System.out.println("PK League OK");
    }

    private static void walk(String user, String password, WidgetRenderer renderer, File shots)
            throws IOException {
        final HeadlessClient client = HeadlessClient.login(user, password);
        try {
            // Let the login settle before sending commands.
            sleep(2500L);
            client.command("infhp");
            client.await("invulnerability", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.sawMessage("Invulnerable: true");
                }
            });
            // The rows below are expected to hold exactly the seeded counts with this account
            // first, so the ladders are emptied before seeding.
            client.command("pkleagueroll"); // roll the ladders over before seeding
            sleep(1500L);
            client.command("pkleagueseed " + SEED_KILLS + " " + SEED_DEATHS);
            client.await("the seed to be acknowledged", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.sawMessage("onto every PK League ladder");
                }
            });

            HeadlessClient.Snapshot snapshot = open(client);
            check("board opens", 47000, snapshot.openInterface());
            snapshot = client.awaitString(47003, TIMEOUT);
            check("board title", "PK League", snapshot.string(47003));
            check("board subtitle is empty", "", snapshot.string(47004));

            checkNotBlank("board hint", snapshot.string(47018));
            checkNotBlank("reset countdown", snapshot.string(47017));

            // The reward tooltip is its own string.
            String tip = snapshot.string(47023);
            checkNotBlank("reward tooltip", tip);
            // The tooltip carries its line breaks as the two characters backslash and n, not as a
            // newline, so the match is on the escaped form.
            checkTrue("reward tooltip is multi-line", tip != null && tip.contains("\\n"));
            checkTrue("reward tooltip names the daily first prize",
                    tip != null && tip.contains(DAILY_FIRST));
            checkTrue("reward tooltip names every bracket",
                    tip != null && tip.contains("Pure") && tip.contains("Med") && tip.contains("Main"));
            checkTrue("reward tooltip explains the offline payout",
                    tip != null && tip.contains("next login"));

            // Every cadence tab, bracket pill and column is named, and the board opens
            // on Daily.
            int namedPeriods = 0;
            int namedBuilds = 0;
            for (int i = 0; i < 3; i++) {
                if (notBlank(snapshot.string(periodLabel(i)))) {
                    namedPeriods++;
                }
            }
            for (int i = 0; i < 3; i++) {
                if (notBlank(snapshot.string(buildLabel(i)))) {
                    namedBuilds++;
                }
            }
            check("every cadence tab is named", 3, namedPeriods);
            check("every bracket pill is named", 3, namedBuilds);
            int namedColumns = 0;
            for (int c = 0; c < 6; c++) {
                if (notBlank(snapshot.string(47060 + c))) {
                    namedColumns++;
                }
            }
            check("every column is headed", 6, namedColumns);
            checkMarked("cadence", snapshot, DAILY, 3, true);

            // The seeded account tops the daily ladder.
            check("seeded account is first", capitalise(user), plain(snapshot.string(47160)));
            check("seeded kills", String.valueOf(SEED_KILLS), plain(snapshot.string(47180)));
            check("seeded deaths", String.valueOf(SEED_DEATHS), plain(snapshot.string(47200)));
            // 6 kills over 2 deaths is 3, shown to two decimals.
            check("K/D of 6 kills and 2 deaths", "3.00",
                    plain(snapshot.string(47220)));
            check("rank of the first row", "1", plain(snapshot.string(47140)));

            check("first place shows the daily prize", DAILY_FIRST,
                    plain(snapshot.string(47240)));
            checkItem("first place carries a blood money icon", snapshot,
                    47260, BLOOD_MONEY, 25000);
            checkTrue("the player is told where they stand",
                    String.valueOf(snapshot.string(47019)).contains("1st"));
            checkNoGaps("daily", snapshot);

            // The prize banner: purse, icon and threshold note.
            checkNotBlank("prize banner purse", snapshot.string(47009));
            checkItem("prize banner carries a blood money icon", snapshot,
                    47006, BLOOD_MONEY, -1);
            checkNotBlank("prize banner threshold note", snapshot.string(47010));
            capture(renderer, snapshot, new File(shots, "league-daily.png"));

            // Weekly and monthly need more kills than were seeded.
            snapshot = select(client, periodButton(WEEKLY), periodLabel(WEEKLY), "cadence tab");
            checkMarked("cadence", snapshot, WEEKLY, 3, true);
            // Weekly needs 15 kills, so the six seeded leave a shortfall of 9, shown as
            // "@red@needs 9". Monthly needs 40, a shortfall of 34.
            check("weekly carries the same kills", String.valueOf(SEED_KILLS),
                    plain(snapshot.string(47180)));
            // Under the threshold the prize column shows the shortfall instead.
            check("an unqualified leader is shown its shortfall, not a prize",
                    "@red@needs " + (WEEKLY_QUALIFY - SEED_KILLS),
                    snapshot.string(47240));
            // No prize under the threshold, so no prize icon either.
            checkItem("an unqualified leader carries no coin icon", snapshot,
                    47260, -1, 0);
            capture(renderer, snapshot, new File(shots, "league-weekly.png"));

            snapshot = select(client, periodButton(MONTHLY), periodLabel(MONTHLY), "cadence tab");
            checkMarked("cadence", snapshot, MONTHLY, 3, true);
            check("monthly shortfall", "@red@needs " + (MONTHLY_QUALIFY - SEED_KILLS),
                    snapshot.string(47240));
            capture(renderer, snapshot, new File(shots, "league-monthly.png"));

            // Back to the daily cadence.
            snapshot = select(client, periodButton(DAILY), periodLabel(DAILY), "cadence tab");

            // Roll over and wait for the payout message.
            int paidBefore = countMessages(client.snapshot(), "PK League: ");
            client.command("pkleagueroll");
            snapshot = client.await("the prize to be paid", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return countMessages(s, "PK League: ") > paidBefore;
                }
            });
            checkTrue("the settled prize is the daily first place",
                    sawMessageContaining(snapshot, DAILY_FIRST + " blood money"));

            // After settling, the ladder has no kills and first place is unclaimed.
            snapshot = open(client);
            snapshot = client.await("the board to come back empty", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot s) {
                            // Only an empty string counts as an empty row. A null from an unset
                            // widget keeps the wait going.
                            return "".equals(s.string(47180));
                        }
                    });
            check("a settled ladder has no kills left", "", snapshot.string(47180));
            check("first place is offered back as unclaimed", "unclaimed",
                    plain(snapshot.string(47160)));
            check("an unclaimed first place still shows its purse", DAILY_FIRST,
                    plain(snapshot.string(47240)));
            checkTrue("the player is told the ladder is empty for them",
                    String.valueOf(snapshot.string(47019)).contains("no kills"));
            capture(renderer, snapshot, new File(shots, "league-settled.png"));

            // A second rollover must pay nothing.
            client.command("pkleagueroll");
            sleep(2000L);
            // Exactly one payout line may have appeared since paidBefore was taken. The first
            // rollover must therefore have produced a single "PK League: " line, and the second
            // none.
            check("a second rollover pays nothing", paidBefore + 1,
                    countMessages(client.snapshot(), "PK League: "));

            // Every bracket pill opens its ladder with contiguous places.
            for (int build = 0; build < 3; build++) {
                snapshot = select(client, buildButton(build), buildLabel(build), "bracket pill");
                checkMarked("bracket", snapshot, build, 3, false);
                checkNoGaps("bracket " + build, snapshot);
            }
            // Shows the last bracket walked, index 2.
            capture(renderer, snapshot, new File(shots, "league-bracket.png"));

            client.click(47012);
            snapshot = client.await("board to close", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.openInterface() == -1;
                }
            });
            check("Close closes the board", -1, snapshot.openInterface());
        } finally {
            // Closes the session even when a wait throws. That exception then ends the run before
            // the tally prints.
            client.close();
        }
    }

    private static HeadlessClient.Snapshot open(HeadlessClient client) throws IOException {
        client.command("pkleague");
        try {
            // Only one retry is made. A second timeout propagates to the caller.
            return client.awaitInterface(47000, TIMEOUT);
        } catch (IOException retry) {
            // Retry once if the first command goes unanswered, and say so.
            System.out.println("  first ::pkleague went unanswered, retrying");
            System.out.println("  chat so far: " + client.snapshot().messages());
            client.command("pkleague");
            return client.awaitInterface(47000, TIMEOUT);
        }
    }

    private static HeadlessClient.Snapshot select(final HeadlessClient client, int button,
                                                  final int label, String what) throws IOException {
        client.click(button);
        return client.await(what + " " + button + " to load", TIMEOUT,
                new HeadlessClient.Condition() {
                    public boolean test(HeadlessClient.Snapshot s) {
                        // A label turns "@yel@" once its tab or pill is marked open.
                        // String.valueOf turns a missing string into "null", so the test never
                        // throws.
                        return String.valueOf(s.string(label)).startsWith("@yel@");
                    }
                });
    }

    /**
     * Checks that exactly one tab or pill is marked open (yellow), and that it is
     * the expected one.
     */
    private static void checkMarked(String strip, HeadlessClient.Snapshot snapshot, int open,
                                    int count, boolean period) {
        int marked = 0;
        for (int i = 0; i < count; i++) {
            String label = String.valueOf(snapshot.string(period ? periodLabel(i) : buildLabel(i)));
            if (label.startsWith("@yel@")) {
                marked++;
                // A marked label at the wrong index records a failure here, and counting carries
                // on so the total is still checked.
                check(strip + " " + i + " is the one marked open", open, i);
            }
        }
        check("exactly one " + strip + " is marked open", 1, marked);
    }

    // --- Elements --------------------------------------------------------------------

    private static void checkNoGaps(String what, HeadlessClient.Snapshot snapshot) {
        int gaps = 0;
        int filled = 0;
        boolean blanks = true;
        // Walks the seven rows of the kills column. Once a blank row has been seen, every later
        // filled row counts as a gap, so filled, blank, filled gives one gap and two places.
        for (int r = 0; r < 7; r++) {
            boolean has = notBlank(snapshot.string(47180 + r));
            if (has) {
                if (!blanks) {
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

    private static boolean grantRights(String user) throws IOException {
        String capitalised = capitalise(user);
        // The capitalised file name is tried before the name as typed.
        File save = new File("../server/data/saves/characters/" + capitalised + ".json");
        if (!save.exists()) {
            save = new File("../server/data/saves/characters/" + user + ".json");
        }
        if (!save.exists()) {
            return false;
        }

        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        // Replace the first rights value with OWNER.
        String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        if (patched.equals(json)) {
            return false;
        }
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    // --- Buttons ---------------------------------------------------------------------

    private static int periodButton(int i) {
        // Tabs sit four ids apart from 47024, with the label three ids after its button: Daily
        // 47024/47027, Weekly 47028/47031, Monthly 47032/47035.
        return 47024 + i * 4;
    }

    private static int periodLabel(int i) {
        return periodButton(i) + 3;
    }

    private static int buildButton(int i) {
        // Bracket pills follow the same layout from 47040, with labels at 47043, 47047 and 47051.
        return 47040 + i * 4;
    }

    private static int buildLabel(int i) {
        return buildButton(i) + 3;
    }

    // --- Plumbing --------------------------------------------------------------------

    private static boolean sawMessageContaining(HeadlessClient.Snapshot snapshot, String fragment) {
        return countMessages(snapshot, fragment) > 0;
    }

    private static int countMessages(HeadlessClient.Snapshot snapshot, String fragment) {
        int seen = 0;
        for (String message : snapshot.messages()) {
            if (message != null && message.contains(fragment)) {
                seen++;
            }
        }
        return seen;
    }

    /**
     * Checks the item a widget shows; a widget with none set reads as id -1 and
     * amount 0. A negative expected amount skips the amount check.
     */
    private static void checkItem(String what, HeadlessClient.Snapshot snapshot, int widget,
                                  int itemId, int amount) {
        int[] pushed = snapshot.item(widget);
        int gotId = pushed == null ? -1 : pushed[0];
        int gotAmount = pushed == null ? 0 : pushed[1];
        check(what, itemId, gotId);
        if (amount >= 0) {
            check(what + " amount", amount, gotAmount);
        }
    }

    private static String plain(String value) {
        // Strips a five-character colour tag such as "@yel@" or "@red@", so "@yel@1" reads "1".
        // Any value starting with "@" loses its first five characters, and a bare tag of five
        // characters or fewer comes back unchanged.
        return value != null && value.startsWith("@") && value.length() > 5 ? value.substring(5) : value;
    }

    private static String capitalise(String user) {
        // An empty name throws here, since there is no first character.
        return Character.toUpperCase(user.charAt(0)) + user.substring(1);
    }

    private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot,
                                File target) throws IOException {
        renderer.apply(snapshot);
        renderer.render(47000, target);
        System.out.println("  shot " + target.getPath());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag and returns early instead of sleeping the full time.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean notBlank(String value) {
        return value != null && value.length() > 0;
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // Expected and actual are compared with equals after boxing, so both must box to the same
        // type: an Integer never equals a Long. A null expected passes only on a null actual.
        boolean ok = expected == null ? actual == null : expected.equals(actual);
        if (!ok) {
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
        // Stops one short of the end, so a flag given last without a value falls back to the
        // default.
        for (int i = 0; i < args.length - 1; i++) {
            if (name.equals(args[i])) {
                return args[i + 1];
            }
        }
        return fallback;
    }

    private PkLeagueTest() {
    }
}
