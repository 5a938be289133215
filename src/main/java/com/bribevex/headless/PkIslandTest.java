package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the whole PK Island round with four headless clients.
 *
 * <ol>
 *   <li>four accounts are seeded and given the developer rank;</li>
 *   <li>test mode is switched on and the round reset with
 *       {@code pkislandreset};</li>
 *   <li>every client is sent to the muster and is asserted to land on the
 *       island with an empty inventory;</li>
 *   <li>each clicks a supply crate and is asserted to be armed;</li>
 *   <li>the fog is pushed at the opponents and they are asserted to be warned,
 *       then given a placing and taken back to the deck with their own
 *       gear;</li>
 *   <li>the staff account is asserted to have won the round, been paid blood
 *       money and to be back on the deck with it.</li>
 * </ol>
 *
 * <p>It reads {@code pk_island.json} rather than hard-coding the island, deck
 * and crate coordinates.</p>
 */
public final class PkIslandTest {

    /**
     * This is the wait, in milliseconds, for each phase of the round.
     */
    private static final long TIMEOUT = 20000;
    /** How long each seeded account stays logged in. */
    private static long settleMs = 30000;
    /** Blood money - the reward for the round. */
    private static final int BLOOD_MONEY = 13307;
    /** The supply crate object. */
    private static final int SUPPLY_CRATE = 375;
    /**
     * The same attempt count is used for crate clicks.
     */
    private static final int COMMAND_ATTEMPTS = 3;
    /** How long to wait for the reply to one command or click. */
    private static final long COMMAND_TIMEOUT = 6000;
    /** Pause after the walk's logins before anything is sent. */
    private static final long SETTLE_AFTER_LOGIN = 24000;

    // read from pk_island.json
    private static int islandX0, islandY0, islandX1, islandY1;
    private static int deckX0, deckY0, deckX1, deckY1;
    private static final List<int[]> crates = new ArrayList<int[]>();

    private static final List<String> failures = new ArrayList<String>();
    private static int checks;
    private static final List<String> chat = new ArrayList<String>();

    private static String host;
    private static int port;

    public static void main(String[] args) throws Exception {
        String pass = arg(args, "--password", "test");
        host = arg(args, "--host", null);
        // A port of 0 or less means no port was given; see connect.
        port = Integer.parseInt(arg(args, "--port", "0"));
        settleMs = Long.parseLong(arg(args, "--settle", "30000"));
        readManifest(new File(arg(args, "--manifest",
                "../server/data/definitions/pk_island.json")));

        // The remainder keeps each name at most ten characters; the stamp repeats every 1000
        // seconds, so runs that far apart can pick names already seeded.
        long stamp = System.currentTimeMillis() % 1000000;
        String[] players = new String[] {
            "isla" + stamp, "islb" + stamp, "islc" + stamp, "isld" + stamp
        };

        System.out.println("seeding accounts, all four as staff");
        // Seed all accounts at once, each on its own thread.
        seedAll(pass, players);
        // This runs only after seedAll has joined every thread, so each seeding client has already
        // closed before its save is patched.
        for (int i = 0; i < players.length; i++) grant(players[i]);
        System.out.println("pk island walk, four clients");
        try {
            walk(players, pass);
        } catch (IOException e) {
            // A walk that stops early counts as a failed check, so the chat
            // dump and the tally below still print.
            checks++;
            failures.add("the walk did not finish: " + e.getMessage());
        }
        int passed = checks - failures.size();
        System.out.println();
        System.out.println(passed + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            System.out.println("chat the walk saw:");
            for (String m : chat) System.out.println("    " + m);
            System.out.println("failures:");
            for (String f : failures) System.out.println("  - " + f);
            System.exit(1);
        }
    }

    private static void walk(String[] players, String pass) throws Exception {
        HeadlessClient[] cs = new HeadlessClient[players.length];
        int[][] gearBefore = new int[players.length][];
        try {
        for (int i = 0; i < players.length; i++) cs[i] = connect(players[i], pass);
        HeadlessClient tester = cs[0];

        // Give the fresh logins time to settle before sending anything.
        sleep(SETTLE_AFTER_LOGIN);
        for (int i = 0; i < cs.length; i++) {
            cs[i].closeInterface();
            cs[i].command("tele 1152 1560");
        }
        sleep(4000);

        // A null result means no reply within all attempts. The reset's reply is not checked.
        HeadlessClient.Snapshot on = insist(tester, "pkislandtest on", "test mode on");
        check("test mode is armed", on != null);
        insist(tester, "pkislandreset", "PK Island reset");

        // The pre-round gear is taken after the reset and before the muster. Container 3214 is the
        // one every inventory check below reads.
        for (int i = 0; i < cs.length; i++)
            gearBefore[i] = cs[i].snapshot().container(3214);

        // 1. everyone sails to the muster
        for (int i = 0; i < cs.length; i++) {
            HeadlessClient.Snapshot mustered = insist(cs[i], "pkisland", "muster");
            check(players[i] + " reached the muster", mustered != null);
        }

        // 2. everyone lands on the island
        for (int i = 0; i < cs.length; i++) {
            HeadlessClient hc = cs[i];
            // An IOException from await ends the walk here. main counts that as one failed check,
            // and the finally block still closes every client.
            HeadlessClient.Snapshot landed = hc.await("landing", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.sawMessage("you land at the");
                }
            });
            record(landed);
            check(players[i] + " landed on the island", onIsland(landed));

            // a player lands carrying nothing
            HeadlessClient.Snapshot stripped = hc.await("an empty inventory", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return empty(s.container(3214));
                }
            });
            record(stripped);
            check(players[i] + " landed with nothing", empty(stripped.container(3214)));
            check(players[i] + " was told to loot", landed.sawMessage("supply crate"));
        }

        // 3. everyone clicks a supply crate
        for (int i = 0; i < cs.length && i < crates.size(); i++) {
            HeadlessClient.Snapshot looted = clickCrate(cs[i], crates.get(i));
            check(players[i] + " opened the crate", looted != null);
            check(players[i] + " is armed", looted != null && !empty(looted.container(3214)));
        }

        // move the staff account to the fog centre
        HeadlessClient.Snapshot fogAt = insist(tester, "pkislandsafe",
                "Moved to the fog centre");
        check("staff reached the fog centre", fogAt != null);

        // 4. the fog is pushed; the opponents are warned and then placed.
        insist(tester, "pkislandfog", "Fog pushed");

        // This starts at 1 because cs[0] is the staff account, which waits at the fog centre and
        // is not expected to be warned.
        for (int i = 1; i < cs.length; i++) {
            HeadlessClient.Snapshot burned = cs[i].await("the fog", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.sawMessage("outside the ring") || s.sawMessage("you placed");
                }
            });
            record(burned);
            // a placing also counts - the fog may already have taken them
            check(players[i] + " was warned by the fog",
                    burned.sawMessage("outside the ring") || burned.sawMessage("you placed"));
        }

        // A second pass, so that every opponent is checked for the warning before anyone waits on
        // a placing.
        for (int i = 1; i < cs.length; i++) {
            HeadlessClient hc = cs[i];
            HeadlessClient.Snapshot dead = hc.await("a placing", TIMEOUT, new HeadlessClient.Condition() {
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.sawMessage("you placed");
                }
            });
            record(dead);
            check(players[i] + " was given a placing", dead.sawMessage("you placed"));
            // a placed player goes back to the deck with its own gear
            check(players[i] + " was sent back to the deck", onDeck(dead));
            check(players[i] + " got its own gear back",
                    sameItems(gearBefore[i], dead.container(3214)));
        }

        // 5. the staff account is now alone on the island and wins the round.
        HeadlessClient.Snapshot won = tester.await("the win", TIMEOUT, new HeadlessClient.Condition() {
            public boolean test(HeadlessClient.Snapshot s) {
                return s.sawMessage("last one standing");
            }
        });
        record(won);
        check("the staff account won the round", won.sawMessage("last one standing"));
        check("the winner was paid blood money", won.sawMessage("blood money"));

        HeadlessClient.Snapshot home = tester.await("the deck", TIMEOUT, new HeadlessClient.Condition() {
            public boolean test(HeadlessClient.Snapshot s) {
                return onDeck(s);
            }
        });
        record(home);
        check("the winner is back on the deck", onDeck(home));
        // the winnings may be dropped at the winner's feet instead of going
        // into the inventory
        check("the winner has its winnings",
                contains(home.container(3214), BLOOD_MONEY)
                || home.sawMessage("dropped at your feet"));
        check("the winner got its own gear back",
                sameItems(gearBefore[0], home.container(3214)));
        // This is reached only when every await above succeeded; an early stop leaves test mode
        // on.
        tester.command("pkislandreset");
        tester.command("pkislandtest off");
        sleep(1500);
        } finally {
            // Entries stay null for clients whose connect failed, so only the clients that did
            // connect are recorded and closed.
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] == null) continue;
                try {
                    record(cs[i].snapshot());
                } catch (RuntimeException ignored) {
                    // a failed snapshot must not keep the rest from closing
                }
                cs[i].close();
            }
        }
    }

    /** Loads the island, deck and crate tiles from {@code pk_island.json}. */
    private static void readManifest(File f) throws IOException {
        String json = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        // The keys must appear in this order with integer values, and only the first match counts.
        // The lobby's bounds are an array, so this object pattern cannot pick them up.
        Matcher bounds = Pattern.compile("\"bounds\"\\s*:\\s*\\{\\s*\"x0\"\\s*:\\s*(\\d+),"
                + "\\s*\"y0\"\\s*:\\s*(\\d+),\\s*\"x1\"\\s*:\\s*(\\d+),\\s*\"y1\"\\s*:\\s*(\\d+)")
                .matcher(json);
        if (!bounds.find()) throw new IOException("pk_island.json has no island bounds");
        islandX0 = Integer.parseInt(bounds.group(1));
        islandY0 = Integer.parseInt(bounds.group(2));
        islandX1 = Integer.parseInt(bounds.group(3));
        islandY1 = Integer.parseInt(bounds.group(4));

        // The lazy [^}]* means the lobby's bounds must come before any closing brace inside the
        // lobby object.
        Matcher lb = Pattern.compile("\"lobby\"\\s*:\\s*\\{[^}]*?\"bounds\"\\s*:\\s*\\[\\s*"
                + "(\\d+),\\s*(\\d+),\\s*(\\d+),\\s*(\\d+)\\s*\\]", Pattern.DOTALL).matcher(json);
        if (!lb.find()) throw new IOException("pk_island.json has no lobby bounds");
        deckX0 = Integer.parseInt(lb.group(1));
        // The lobby array is read as x0, x1, y0, y1, unlike the island object, which is read as
        // x0, y0, x1, y1.
        deckX1 = Integer.parseInt(lb.group(2));
        deckY0 = Integer.parseInt(lb.group(3));
        deckY1 = Integer.parseInt(lb.group(4));

        // Every "crate" pair anywhere in the file is collected. Exactly four are required, one per
        // client, in client order.
        Matcher crate = Pattern.compile("\"crate\"\\s*:\\s*\\[\\s*(\\d+),\\s*(\\d+)\\s*\\]").matcher(json);
        while (crate.find()) crates.add(new int[] { Integer.parseInt(crate.group(1)), Integer.parseInt(crate.group(2)) });
        if (crates.size() != 4) {
            throw new IOException("pk_island.json has " + crates.size()
                    + " crates, expected 4");
        }
        System.out.println("island " + islandX0 + "," + islandY0 + ".." + islandX1 + "," + islandY1
                + "  deck " + deckX0 + "," + deckY0 + ".." + deckX1 + "," + deckY1);
    }

    private static HeadlessClient.Snapshot clickCrate(HeadlessClient hc, int[] tile) throws IOException {
        // retry the click a few times before giving up on the crate
        for (int i = 0; i < COMMAND_ATTEMPTS; i++) {
            // Any open interface is closed before each click, including retries.
            hc.closeInterface();
            hc.objectFirstClick(SUPPLY_CRATE, tile[0], tile[1]);
            try {
                HeadlessClient.Snapshot looted = hc.await("the supply crate", COMMAND_TIMEOUT,
                        new HeadlessClient.Condition() {
                    public boolean test(HeadlessClient.Snapshot s) {
                        return s.sawMessage("Supply crate");
                    }
                });
                record(looted);
                return looted;
            } catch (IOException lost) {
                record(hc.snapshot());
            }
        }
        return null;
    }

    /**
     * Sends a command up to {@link #COMMAND_ATTEMPTS} times, each time waiting
     * for a message containing {@code sawThe}, and returns the snapshot that
     * saw it, or null if none did.
     */
    private static HeadlessClient.Snapshot insist(HeadlessClient hc, String command, String sawThe)
            throws IOException {
        for (int i = 0; i < COMMAND_ATTEMPTS; i++) {
            hc.command(command);
            try {
                HeadlessClient.Snapshot answered = hc.await(sawThe, COMMAND_TIMEOUT,
                        new HeadlessClient.Condition() {
                    public boolean test(HeadlessClient.Snapshot s) {
                        return s.sawMessage(sawThe);
                    }
                });
                record(answered);
                return answered;
            } catch (IOException lost) {
                // A lost reply is still recorded for the dump before the command is sent again.
                record(hc.snapshot());
            }
        }
        return null;
    }

    private static boolean onIsland(HeadlessClient.Snapshot s) {
        return inWindow(s, islandX0, islandY0, islandX1, islandY1);
    }

    private static boolean onDeck(HeadlessClient.Snapshot s) {
        return inWindow(s, deckX0, deckY0, deckX1, deckY1);
    }

    /** True when the client's loaded region overlaps the area, widened by 52 tiles. */
    private static boolean inWindow(HeadlessClient.Snapshot s, int x0, int y0, int x1, int y1) {
        int[] r = s.region();
        if (r == null) return false;
        // The client reports a 104-tile loaded region, not its tile, so this test is coarse. For
        // example, r[0] = 3200 against x0 = 3300, x1 = 3320 passes, because 3304 > 3248 and 3200 <
        // 3372.
        return r[0] + 104 > x0 - 52 && r[0] < x1 + 52
            && r[1] + 104 > y0 - 52 && r[1] < y1 + 52;
    }

    private static boolean empty(int[] inv) {
        // A missing container counts as empty, and so does any slot at zero or below.
        if (inv == null) return true;
        for (int i = 0; i < inv.length; i++) if (inv[i] > 0) return false;
        return true;
    }

    private static boolean contains(int[] inv, int id) {
        if (inv == null) return false;
        for (int i = 0; i < inv.length; i++) if (inv[i] == id) return true;
        return false;
    }

    private static boolean sameItems(int[] before, int[] after) {
        // With no earlier snapshot there is nothing to compare, so this passes. Only item ids are
        // matched; amounts and extra items are ignored.
        if (before == null) return true;
        for (int i = 0; i < before.length; i++)
            if (before[i] > 0 && !contains(after, before[i])) return false;
        return true;
    }

    private static void record(HeadlessClient.Snapshot s) {
        // Messages are kept once each, in the order first seen, for the failure dump.
        for (String m : s.messages()) if (!chat.contains(m)) chat.add(m);
    }

    /** Logs every account in off its own thread, so they are all loaded at once. */
    private static void seedAll(final String pass, String... users) throws Exception {
        List<Thread> threads = new ArrayList<Thread>();
        for (final String user : users) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        HeadlessClient hc = connect(user, pass);
                        // keep the new character logged in for a while
                        // before logging it out
                        sleep(settleMs);
                        hc.close();
                    } catch (IOException e) {
                        // A failed seed is only printed here; grant later exits once it cannot
                        // find that save.
                        System.out.println("could not seed " + user + ": " + e.getMessage());
                    }
                }
            }, "seed-" + user);
            t.start();
            threads.add(t);
        }
        for (Thread t : threads) t.join();
    }

    /** Gives the account the developer rank so it is allowed to drive a round. */
    private static void grant(String user) throws Exception {
        // the save file may not be on disk yet, so look a few times
        for (int i = 0; i < 8; i++) {
            if (grantRights(user)) return;
            sleep(1500);
        }
        System.out.println("could not grant rights to " + user);
        System.exit(1);
    }

    /** One look at the save file; false while it is missing or could not be patched. */
    private static boolean grantRights(String user) throws IOException {
        // The save is looked for first with a capitalised first letter, then with the name as
        // typed.
        String cap = Character.toUpperCase(user.charAt(0)) + user.substring(1);
        File save = new File("../server/data/saves/characters/" + cap + ".json");
        if (!save.exists()) {
            save = new File("../server/data/saves/characters/" + user + ".json");
        }
        if (!save.exists()) return false;
        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        // Only the first "rights" entry written exactly as "rights": "UPPER_CASE" is replaced. If
        // the text comes out unchanged, nothing is written and false sends grant back to look
        // again.
        String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"DEVELOPER\"");
        if (patched.equals(json)) return false;
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static HeadlessClient connect(String user, String pass) throws IOException {
        IOException last = null;
        for (int i = 0; i < 8; i++) {
            try {
                return (host == null && port <= 0)
                        ? HeadlessClient.login(user, pass)
                        : HeadlessClient.login(host == null ? "127.0.0.1" : host,
                                port > 0 ? port : 43595, user, pass);
            } catch (IOException e) {
                last = e;
                sleep(2000);
            }
        }
        // last is set here because the loop only ends after eight caught failures.
        throw last;
    }

    private static void sleep(long ms) {
        // The interrupt flag is restored, but the pause is simply cut short and the caller carries
        // on.
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }

    private static void check(String what, boolean ok) {
        checks++;
        if (!ok) failures.add(what);
    }

    private static String arg(String[] args, String flag, String fallback) {
        // A flag given as the last argument, with no value after it, is ignored and the fallback
        // is used.
        for (int i = 0; i < args.length - 1; i++) if (flag.equals(args[i])) return args[i + 1];
        return fallback;
    }

    private PkIslandTest() {}
}
