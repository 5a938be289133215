/*
 * Runs a live end-to-end check of loot keys against a running server with two HeadlessClient
 * logins. main seeds both accounts, patches the killer's save to developer rights, logs both in,
 * arms the killer through chat commands and finds the victim's index. It then fights until the
 * loot-key message appears, and checks the chest's refusal in the Wilderness, its rows at home,
 * the claim and the capture toggle. Every check and checkTrue call feeds the shared checks counter
 * and failures list, which report turns into a summary and an exit status.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Two logins on one Wilderness tile. The killer fights the victim until a loot
 * key arrives, then opens the chest at home, claims the key and toggles capture.
 */
public final class LootKeyTest {
    /**
     * Upper bound in milliseconds passed to every killer.await call below.
     */
    private static final long TIMEOUT = 30000L;
    private static final int DDS = 5698;
    private static final int WILD_X = 3100, WILD_Y = 3950;
    private static final int HOME_X = 1152, HOME_Y = 1560;
    private static final int INVENTORY = 3214;

    /**
     * Shared by check and report: checks counts every assertion and failures holds one line per
     * mismatch, so the passed count is checks minus failures.size().
     */
    private static final List<String> failures = new ArrayList<String>();
    private static int checks;

    /**
     * Defaults replaced from --settle and --port at the start of main; seed and connect read them,
     * so they must be parsed before the first login.
     */
    private static long settleMs = 20000L;
    private static int port = 43595;

    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/lootkeys");
        String password = arg(args, "--password", "test");
        String lan = arg(args, "--lan", "127.0.0.1");
        port = Integer.parseInt(arg(args, "--port", "43595"));
        settleMs = Long.parseLong(arg(args, "--settle", "20000"));

        File shots = new File(out); shots.mkdirs();

        // The remainder keeps six digits, so a clock ending in 1234567 gives stamp 234567 and the
        // names lka234567 and lkb234567.
        long stamp = System.currentTimeMillis() % 1000000L;
        String killerName = "lka" + stamp;
        String victimName = "lkb" + stamp;

        System.out.println("seeding " + killerName + " (127.0.0.1) and " + victimName + " (" + lan + ")");
        // rights needs the killer's save file to exist, so seeding comes first, and the patch must
        // land before the killer's real login below.
        seed(killerName, password, "127.0.0.1");
        seed(victimName, password, lan);

        // The killer drives the test through commands, so it gets developer rights.
        rights(killerName, "DEVELOPER");

        // Boot the renderer before the logins.
        new WidgetRenderer();

        // The killer connects outside the try, so a failed login throws straight out; the victim's
        // connect is inside, so the finally still closes the killer.
        HeadlessClient killer = connect(killerName, password, "127.0.0.1");
        HeadlessClient victim = null;
        try {
            victim = connect(victimName, password, lan);
            sleep(settleMs);

            // ---- Arm the killer -----------------------------------------------
            // Retry until the weapon shows up; the slot is read back rather than assumed.
            int slot = -1;
            // At most 20 rounds of three commands and a 3 s wait, about 60 s; the loop stops once
            // slotOf finds the weapon id in the inventory container.
            for (int i = 0; i < 20 && slot < 0; i++) {
                killer.command("master");
                killer.command("empty");
                killer.command("item " + DDS + " 1");
                sleep(3000L);
                slot = killer.snapshot().slotOf(INVENTORY, DDS);
            }
            checkTrue("the killer has a weapon", slot >= 0);
            // Without a slot there is nothing to equip, so the run reports and stops; report exits
            // with status 1 because this check just failed.
            if (slot < 0) { report(); return; }
            killer.equip(DDS, slot, INVENTORY);

            killer.command("spec");
            killer.command("infhp");
            // Only checks that the victim's snapshot holds an inventory container at all.
            checkTrue("the victim is carrying a kit", victim.snapshot().container(INVENTORY) != null);

            // The killer goes to the Wilderness tile first and then pulls the victim to it;
            // teletome takes the name with its first letter upper-cased, so lkb234567 becomes
            // Lkb234567.
            killer.command("tele " + WILD_X + " " + WILD_Y + " 0");
            sleep(3000L);
            killer.command("teletome " + Character.toUpperCase(victimName.charAt(0)) + victimName.substring(1));
            sleep(4000L);

            // ---- Find who we are looking at -----------------------------------
            // Attack each index in turn and stop on the one the server reports as
            // standing on the victim's tile.
            int victimIndex = findIndex(killer, WILD_X + ", " + WILD_Y);
            // findIndex returns -1 when nothing matched and never tries index 0, so any value that
            // is not positive means failure.
            checkTrue("the victim's world index was found, " + victimIndex, victimIndex > 0);
            if (victimIndex <= 0) { report(); return; }

            // ---- Fight ----------------------------------------------------------
            // Attack until a loot key arrives, for at most 60 rounds.
            System.out.println("fighting...");
            boolean died = false;
            // At most 60 rounds of 1.2 s, about 72 s; on loops 5, 11, 17 and so on the spec
            // command is resent before a special attack.
            for (int loop = 0; loop < 60 && !died; loop++) {
                killer.attackPlayer(victimIndex);
                if (loop % 6 == 5) { killer.command("spec"); killer.specialAttack(); }
                sleep(1200L);
                died = killer.snapshot().sawMessage("You received a loot key");
            }
            checkTrue("the kill produced a loot key", died);
            // Both chats are printed before reporting, to show what the server said.
            if (!died) { dump("killer", killer); dump("victim", victim); report(); return; }

            checkTrue("the killer was not told the victim had nothing",
                  !killer.snapshot().sawMessage("had no valuable items"));

            // ---- Open the chest -------------------------------------------------
            // The chest must refuse to open in the Wilderness, so try there first.
            killer.command("lootkeys");
            // A fixed 1.5 s pause rather than an await, so the refusal message has to arrive
            // within it.
            sleep(1500L);
            checkTrue("the chest refuses to open in the Wilderness",
                  killer.snapshot().sawMessage("cannot open loot keys in the Wilderness"));

            killer.command("tele " + HOME_X + " " + HOME_Y + " 0");
            sleep(4000L);
            killer.command("lootkeys");
            // Polls until component 67200 holds a non-empty string; the returned snapshot is
            // reused by every chest check and by the facts file.
            HeadlessClient.Snapshot chest = killer.await("the chest to fill", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot s) {
                            String row = s.string(67200);
                            return row != null && row.length() > 0;
                        }
                    });

            check("the chest is titled", "Loot Keys", chest.string(67003));
            // The kill above is the only one, so the first row has to be the victim's.
            String capitalisedVictim = victimName.substring(0, 1).toUpperCase() + victimName.substring(1);
            check("the first row names the victim", true,
                  String.valueOf(chest.string(67200)).contains(capitalisedVictim));
            check("the key's title names the victim", true,
                  String.valueOf(chest.string(67030)).contains(capitalisedVictim));
            check("the key is not empty", true, wellCount(chest) > 0);

            // Read from the snapshot taken before the claim; it is -1 when no well held an item.
            int wanted = firstWell(chest);
            killer.command("empty");
            sleep(1500L);

            // ---- Claim the key --------------------------------------------------
            killer.click(67012);
            // After the click on 67012, waits until the wanted id appears in any inventory slot;
            // the anonymous Condition may capture wanted because it is never reassigned.
            HeadlessClient.Snapshot claimed = killer.await("the loot to arrive", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot s) {
                            return s.slotOf(INVENTORY, wanted) >= 0;
                        }
                    });
            check("the key's first item is in the inventory, " + wanted, true,
                  claimed.slotOf(INVENTORY, wanted) >= 0);

            // Waits for component 67030, which held the key's title earlier, to read No keys held.
            HeadlessClient.Snapshot after = killer.await("the chest to empty", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot s) {
                            String row = s.string(67030);
                            return row != null && row.contains("No keys held");
                        }
                    });
            check("the chest says no keys are held", true,
                  String.valueOf(after.string(67030)).contains("No keys held"));
            check("the count line is back to zero", true,
                  String.valueOf(after.string(67005)).startsWith("0 of "));

            // ---- Capture can be turned off ---------------------------------------
            killer.click(67020);
            // The first click on 67020 must make the label end in off; the second is checked after
            // a fixed 1.5 s pause, not an await.
            HeadlessClient.Snapshot off = killer.await("capture to turn off", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot s) {
                            String label = s.string(67023);
                            return label != null && label.endsWith("off");
                        }
                    });
            check("the button reads its own state", "Keys: off", off.string(67023));
            killer.click(67020);
            sleep(1500L);
            check("and back on", "Keys: on", killer.snapshot().string(67023));

            // The names and the chest strings from the earlier snapshot go as key=value lines to
            // live.txt in the output directory, in UTF-8, and to stdout.
            StringBuilder facts = new StringBuilder();
            facts.append("killer=").append(killerName.substring(0, 1).toUpperCase() + killerName.substring(1)).append('\n');
            facts.append("victim=").append(capitalisedVictim).append('\n');
            facts.append("row=").append(chest.string(67200)).append('\n');
            facts.append("key=").append(chest.string(67030)).append('\n');
            facts.append("value=").append(chest.string(67031)).append('\n');
            java.nio.file.Files.write(new File(shots, "live.txt").toPath(), facts.toString().getBytes("UTF-8"));
            System.out.println(facts);
        } finally {
            // Runs on normal completion or when the try throws.
            killer.close();
            if (victim != null) victim.close();
        }
        report();
    }

    /**
     * Counts the 24 item components 67500 to 67523 whose first entry is positive; a null or empty
     * array counts as an empty well.
     */
    private static int wellCount(HeadlessClient.Snapshot chest) {
        int count = 0;
        for (int c = 0; c < 24; c++) {
            int[] well = chest.item(67500 + c);
            if (well != null && well.length > 0 && well[0] > 0) count++;
        }
        return count;
    }

    /**
     * Same scan as wellCount, but returns the first positive id, or -1 when every well is empty.
     */
    private static int firstWell(HeadlessClient.Snapshot chest) {
        for (int c = 0; c < 24; c++) {
            int[] well = chest.item(67500 + c);
            if (well != null && well.length > 0 && well[0] > 0) return well[0];
        }
        return -1;
    }

    /**
     * Tries indices 1 to 80 with an attack and a 250 ms wait each, so a full miss costs about 20
     * s. mark is the chat length before each attack, so only newer messages are searched for the
     * tile text, such as 3100, 3950.
     */
    private static int findIndex(HeadlessClient killer, String tile) throws IOException {
        int mark;
        for (int i = 1; i <= 80; i++) {
            mark = killer.snapshot().messages().size();
            killer.attackPlayer(i);
            sleep(250L);
            // Only what this request produced counts.
            List<String> msgs = killer.snapshot().messages();
            for (int j = mark; j < msgs.size(); j++) {
                String m = msgs.get(j);
                if (m.startsWith("AttacKInfo") && m.contains(tile)) return i;
            }
        }
        return -1;
    }

    private static void dump(String who, HeadlessClient client) {
        System.out.println(who + " chat:");
        for (String message : client.snapshot().messages()) System.out.println("  " + message);
    }

    /**
     * With 12 checks and 2 failures it prints 10/12, lists both, and exits with status 1 before
     * the OK line.
     */
    private static void report() {
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        for (String failure : failures) System.out.println("  FAIL " + failure);
        if (!failures.isEmpty()) System.exit(1);
        System.out.println("loot keys live OK");
    }

    /**
     * One login, a settleMs wait and a logout, then 2 s more; this gives rights a save file to
     * patch.
     */
    private static void seed(String user, String password, String host) throws IOException {
        HeadlessClient s = connect(user, password, host);
        sleep(settleMs);
        s.close();
        sleep(2000L);
    }

    /** Patches the rights in the account's save file, retrying until the save is there. */
    private static void rights(String user, String to) throws Exception {
        // Up to 8 tries 1.5 s apart, the capitalised file name first. Only the first rights value
        // of upper-case letters and underscores is replaced, and the method returns only when the
        // text changed; after the last try the run exits with 1.
        for (int attempt = 0; attempt < 8; attempt++) {
            File save = new File("../server/data/saves/characters/" + Character.toUpperCase(user.charAt(0)) + user.substring(1) + ".json");
            if (!save.exists()) save = new File("../server/data/saves/characters/" + user + ".json");
            if (save.exists()) {
                String json = new String(java.nio.file.Files.readAllBytes(save.toPath()), "UTF-8");
                String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"" + to + "\"");
                if (!patched.equals(json)) {
                    java.nio.file.Files.write(save.toPath(), patched.getBytes("UTF-8"));
                    return;
                }
            }
            sleep(1500L);
        }
        System.out.println("could not set rights on " + user); System.exit(1);
    }

    private static HeadlessClient connect(String user, String password, String host) throws IOException {
        IOException last = null;
        // Up to 8 attempts 2 s apart on the shared port; each failure stores its IOException, so
        // last is set when it is rethrown.
        for (int attempt = 0; attempt < 8; attempt++) {
            try { return HeadlessClient.login(host, port, user, password); }
            catch (IOException reason) { last = reason; sleep(2000L); }
        }
        throw last;
    }

    /**
     * Swallows an interrupt but sets the flag again, so the run goes on and callers can still see
     * it.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Null-safe: a null expected matches only a null actual, otherwise equals decides; checks
     * grows on every call, pass or fail.
     */
    private static void check(String what, Object expected, Object actual) {
        checks++;
        if (expected == null ? actual != null : !expected.equals(actual)) {
            failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
        }
    }

    /**
     * The boolean is boxed and compared with Boolean.TRUE through check.
     */
    private static void checkTrue(String what, boolean actual) { check(what, Boolean.TRUE, actual); }

    private static String arg(String[] args, String name, String fallback) {
        // Returns the value after the first matching flag; the scan stops one short of the end, so
        // a flag given last with no value falls back, as --port alone keeps 43595.
        for (int i = 0; i < args.length - 1; i++) if (name.equals(args[i])) return args[i + 1];
        return fallback;
    }
}
