/*
 * Runs an end-to-end check of a fee gate through a logged-in HeadlessClient, prints a pass count,
 * and exits with status 1 if any check fails. main seeds a fresh account and raises its rights in
 * the saved character file, then walk plays the scenario. It teleports outside and empties the
 * bag, peeks for the quote, clicks with no money, spawns the fee plus change and clicks again. It
 * then confirms the state with the resourcegate command and walks back out. Every checkTrue call
 * feeds the shared checks counter and failures list that main reports.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the Resource Area gate over the real protocol from both sides: the peek
 * quote, a refused entry, a paid entry and a free exit.
 */
public final class ResourceGateTest {

    private static final int GATE = 26760;

    /**
     * The outside tile differs from the gate tile only by one in y; outside teleports there so
     * each click is made from beside the gate.
     */
    private static final int GATE_X = 3184;
    private static final int GATE_Y = 3944;
    private static final int OUT_X = 3184;
    private static final int OUT_Y = 3945;
    private static final int FEE = 10_000;
    private static final int BLOOD_MONEY = 13307;
    /**
     * Spawned on top of the fee, so the bag holds 10,007 and a correct charge leaves exactly 7,
     * which tells a charge of the fee apart from one that takes the whole stack.
     */
    private static final int CHANGE = 7;

    private static final int INVENTORY = 3214;
    /**
     * Wait after each login before anything is sent; both seed and walk use it.
     */
    private static final long SETTLE = 20_000L;

    /**
     * Shared by every checkTrue call; main reads both after walk returns to print the tally and
     * decide the exit status.
     */
    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    private ResourceGateTest() {
    }

    public static void main(String[] args) throws Exception {
        // The default name is "gate" plus the last five digits of the clock in milliseconds, so
        // repeated runs usually get a new account. The loop stops one short of the end, so a
        // trailing --user with no value is ignored, and a later --user overrides an earlier one.
        String user = "gate" + (System.currentTimeMillis() % 100_000L);
        String password = "gate";
        for (int i = 0; i < args.length - 1; i++) {
            if ("--user".equals(args[i])) {
                user = args[i + 1];
            }
        }

        System.out.println("seeding " + user);
        // Order matters: seed makes the login that leads to the save file, rights edits that file
        // while no session is open, and walk logs in only after the edit.
        seed(user, password);
        rights(user, "DEVELOPER");

        walk(user, password);

        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String failure : failures) {
                System.out.println("  FAIL " + failure);
            }
            System.exit(1);
        }
        System.out.println("resource area gate OK");
    }

    private static void walk(String user, String password) throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            sleep(SETTLE);
            client.closeInterface();
            sleep(1_500L);
            // Starting from an emptied bag is what makes the next first click a refusal.
            outside(client);

            /*
                Peek reads the quote before anyone commits.
             */
            client.objectSecondClick(GATE, GATE_X, GATE_Y);
            sleep(3_000L);
            checkTrue("Peek quotes the entry fee",
                    client.snapshot().sawMessage("costs 10,000 blood money"));
            checkTrue("Peek reports the head count",
                    client.snapshot().sawMessage("inside the fence"));

            /*
                An empty bag is refused and the player stays outside.
             */
            int[] before = client.snapshot().region();
            client.objectFirstClick(GATE, GATE_X, GATE_Y);
            sleep(4_000L);

            checkTrue("an empty bag is refused at the gate",
                    client.snapshot().sawMessage("You need 10,000 blood money"));
            checkTrue("a refused click leaves the player outside",
                    same(before, client.snapshot().region()));

            /*
                Payment yields passage. The fee plus change goes in the bag first.
             */
            client.command("item " + BLOOD_MONEY + " " + (FEE + CHANGE));
            sleep(3_000L);
            checkTrue("the fee plus change is in the bag before the click",
                    count(client, BLOOD_MONEY) == FEE + CHANGE);

            client.objectFirstClick(GATE, GATE_X, GATE_Y);
            sleep(4_500L);

            checkTrue("paying the fee opens the gate",
                    client.snapshot().sawMessage("step through the gate"));

            /*
                The flag tracks the door.
             */
            client.command("resourcegate");
            sleep(2_500L);
            checkTrue("the server agrees the player is now inside the fence",
                    client.snapshot().sawMessage("already inside the Resource Area"));

            /* Exactly the fee left the bag; the change stays. */
            checkTrue("the gate took exactly " + FEE + " blood money",
                    count(client, BLOOD_MONEY) == CHANGE);

            /*
                Leaving is free.
             */
            client.objectFirstClick(GATE, GATE_X, GATE_Y);
            sleep(4_500L);

            checkTrue("the gate lets the player back out",
                    client.snapshot().sawMessage("step back out through the gate"));
            // Still 7 after leaving, so the exit click charged nothing.
            checkTrue("leaving costs nothing", count(client, BLOOD_MONEY) == CHANGE);

            client.command("resourcegate");
            sleep(2_500L);
            // Back outside, the same command now answers with the fee demand seen at the refusal.
            checkTrue("the server agrees the player is back outside the fence",
                    client.snapshot().sawMessage("You need 10,000 blood money"));
        } finally {
            // Closed in finally so the session ends even when a call throws.
            client.close();
        }
    }

    /**
     * Teleports to the tile just outside the gate and empties the bag.
     */
    private static void outside(HeadlessClient client) throws IOException {
        client.command("tele " + OUT_X + " " + OUT_Y + " 0");
        sleep(4_000L);
        client.closeInterface();
        sleep(1_200L);
        client.command("empty");
        sleep(2_000L);
        client.closeInterface();
        sleep(1_200L);
    }

    /**
     * The container is a flat array of id/amount pairs, so slot s has its id at 2s and its amount
     * at 2s+1. Amounts of every matching pair are summed, and a missing container counts as zero.
     * Example: {13307, 10007, 0, 0} gives 10007.
     */
    private static int count(HeadlessClient client, int itemId) {
        int[] contents = client.snapshot().container(INVENTORY);
        if (contents == null) {
            return 0;
        }
        int total = 0;
        for (int slot = 0; slot * 2 < contents.length; slot++) {
            if (contents[slot * 2] == itemId) {
                total += contents[slot * 2 + 1];
            }
        }
        return total;
    }

    /**
     * Element-by-element comparison where two nulls match but a single null never does.
     */
    private static boolean same(int[] a, int[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * One login held for SETTLE and then closed, giving rights a save file to look for.
     */
    private static void seed(String user, String password) throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        sleep(SETTLE);
        client.close();
        sleep(2_000L);
    }

    /**
     * Retries up to eight times, 1.5 seconds apart, because the save may not exist yet; the
     * capitalised file name is tried before the raw one. Only the first rights field is rewritten.
     * Success is judged by the target value being present, so a file that already holds it also
     * counts. After eight misses the run exits with status 1.
     */
    private static void rights(String user, String to) throws Exception {
        for (int attempt = 0; attempt < 8; attempt++) {
            File save = new File("../server/data/saves/characters/"
                    + capitalise(user) + ".json");
            if (!save.exists()) {
                save = new File("../server/data/saves/characters/" + user + ".json");
            }
            if (save.exists()) {
                String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
                String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"" + to + "\"");
                if (patched.contains("\"rights\": \"" + to + "\"")) {
                    Files.write(save.toPath(), patched.getBytes("UTF-8"));
                    return;
                }
            }
            sleep(1_500L);
        }
        System.out.println("could not set rights on " + user);
        System.exit(1);
    }

    private static String capitalise(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static void checkTrue(String what, boolean ok) {
        checks++;
        System.out.println((ok ? "  ok   " : "  FAIL ") + what);
        if (!ok) {
            failures.add(what);
        }
    }

    /**
     * The interrupt flag is set again rather than dropped; while it stays set, each later call
     * returns at once because Thread.sleep throws straight away.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
