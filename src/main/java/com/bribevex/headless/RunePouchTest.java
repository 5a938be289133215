/*
 * Runs the rune pouch scenario end to end through a HeadlessClient and exits with status 1 if any
 * check failed. main either uses a supplied account or seeds a new one and raises it to OWNER in
 * its save file, then walk drives the whole sequence, relogging once midway. Most waits go through
 * client.await with a Condition tested on fresh snapshots; fixed sleeps are used where no single
 * state marks the end of a step. The amount helper reads a container's flat id/amount pairs, and
 * every check feeds the shared checks counter and failures list.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the rune pouch over the real widget protocol, using staff commands to
 * spawn the pouch and runes. It asserts:
 *
 * <ul>
 *     <li>the pouch opens on its first option and its container is pushed;</li>
 *     <li>runes move from the bag to the pouch (one at a time and store-all) and
 *         back out again through container clicks;</li>
 *     <li>food is not accepted, and the pouch never holds more than four kinds;</li>
 *     <li>empty returns the runes to the bag;</li>
 *     <li>the stored runes survive a relog;</li>
 *     <li>low alchemy can be cast with the runes in the pouch alone, and the
 *         pouch is charged for it.</li>
 * </ul>
 */
public final class RunePouchTest {

    /**
     * Ceiling for each await step; the intro deck gets the longer INTRO_TIMEOUT instead.
     */
    private static final long TIMEOUT = 8_000L;
    private static final long INTRO_TIMEOUT = 45_000L;

    private static final int INTRO_DECK = 33000;
    /**
     * Offset from INTRO_DECK of the component clicked to skip the intro, so the click goes to
     * 33020.
     */
    private static final int INTRO_SKIP = 20;

    private static final int POUCH = 27281;
    private static final int AIR_RUNE = 556;
    private static final int MIND_RUNE = 558;
    private static final int LAW_RUNE = 563;
    private static final int LOBSTER = 379;
    /**
     * Also the base of the three consecutive ids spawned in the four-kinds step; the third of
     * those, FIRE_RUNE + 2, equals AIR_RUNE.
     */
    private static final int FIRE_RUNE = 554;
    private static final int NATURE_RUNE = 561;
    private static final int IRON_DAGGER = 1203;
    private static final int COINS = 995;
    private static final int LOW_ALCHEMY = 1162;

    private static final int INVENTORY = 3214;
    /**
     * Deposits into the pouch are containerAction calls on this id, while bag contents are read
     * through INVENTORY.
     */
    private static final int SIDEBAR_INVENTORY = 3322;
    private static final int POUCH_INTERFACE = 64000;
    private static final int POUCH_CONTAINER = 64001;
    private static final int STORE_ALL = 64014;
    private static final int EMPTY = 64018;

    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        String out = arg(args, "--out", "build/headless/runepouch");

        // With no --user a new account is seeded; a supplied account is used as it is, with no
        // rights change.
        if (user == null) {
            user = "rptest" + (System.currentTimeMillis() % 100_000L);
            System.out.println("seeding staff account '" + user + "'");
            // A short login so the save file exists before grantRights edits it; grantRights then
            // gets up to six tries, 1.5 seconds apart.
            HeadlessClient seed = HeadlessClient.login(user, password);
            Thread.sleep(3_000L);
            seed.close();
            boolean granted = false;
            for (int attempt = 0; attempt < 6 && !granted; attempt++) {
                Thread.sleep(1_500L);
                granted = grantRights(user);
            }
            if (!granted) {
                System.out.println("could not grant rights; pass --user");
                System.exit(1);
            }
        }

        walk(user, password, new File(out));

        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String failure : failures) {
                System.out.println("  FAIL " + failure);
            }
            System.exit(1);
        }
        System.out.println("rune pouch OK");
    }

    private static void walk(String user, String password, File shots) throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            try {
                // An account that has not been through the intro deck must skip it first; an
                // IOException from awaitInterface is taken to mean the deck never showed.
                client.awaitInterface(INTRO_DECK, INTRO_TIMEOUT);
                client.click(INTRO_DECK + INTRO_SKIP);
            } catch (IOException noIntro) {
                System.out.println("  no intro deck; account has already been through it");
            }
            sleep(2_500L);
            client.command("hideout");
            client.command("infhp");
            sleep(2_000L);

            // --- Spawning the pouch, runes and food ---
            client.command("empty");
            sleep(1_000L);
            client.command("item " + POUCH + " 1");
            client.command("item " + AIR_RUNE + " 500");
            client.command("item " + MIND_RUNE + " 300");
            client.command("item " + LOBSTER + " 1");

            // Returns the snapshot in which all three items show in the bag; the lobster is not
            // waited on.
            HeadlessClient.Snapshot snapshot = client.await("the pouch and runes to spawn", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return s.slotOf(INVENTORY, POUCH) >= 0
                                    && s.slotOf(INVENTORY, AIR_RUNE) >= 0
                                    && s.slotOf(INVENTORY, MIND_RUNE) >= 0;
                        }
                    });
            int pouchSlot = snapshot.slotOf(INVENTORY, POUCH);
            check("pouch spawned into the inventory", true, pouchSlot >= 0);

            // --- The pouch opens on its first option ---
            client.itemOption1(INVENTORY, POUCH, pouchSlot);
            snapshot = client.awaitInterface(POUCH_INTERFACE, TIMEOUT);
            check("first option opens the pouch", POUCH_INTERFACE, snapshot.openInterface());
            checkTrue("the pouch container is pushed", snapshot.container(POUCH_CONTAINER) != null);

            // --- One rune at a time, through the bag's own container click ---
            int airSlot = snapshot.slotOf(INVENTORY, AIR_RUNE);
            // A single container click on the air stack moves one rune, giving 1 in the pouch and
            // 499 in the bag.
            client.containerAction(SIDEBAR_INVENTORY, airSlot, AIR_RUNE);
            snapshot = client.await("an air rune in the pouch", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.slotOf(POUCH_CONTAINER, AIR_RUNE) >= 0;
                }
            });
            check("one air rune stored", 1, amount(snapshot, POUCH_CONTAINER, AIR_RUNE));
            check("that rune left the inventory", 499, amount(snapshot, INVENTORY, AIR_RUNE));

            // --- A whole stack, and a different kind beside it ---
            client.click(STORE_ALL);
            snapshot = client.await("every rune in the pouch", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return amount(s, POUCH_CONTAINER, AIR_RUNE) == 500
                            && amount(s, POUCH_CONTAINER, MIND_RUNE) == 300;
                }
            });
            check("air runes all stored", 500, amount(snapshot, POUCH_CONTAINER, AIR_RUNE));
            check("mind runes all stored", 300, amount(snapshot, POUCH_CONTAINER, MIND_RUNE));
            check("no air runes left loose", 0, amount(snapshot, INVENTORY, AIR_RUNE));
            check("food was not stored", -1, snapshot.slotOf(POUCH_CONTAINER, LOBSTER));
            check("food stayed in the inventory", 1, amount(snapshot, INVENTORY, LOBSTER));

            // --- Taking a rune back out ---
            int slot = snapshot.slotOf(POUCH_CONTAINER, MIND_RUNE);
            // Clicking a pouch slot withdraws one rune, giving 1 mind in the bag and 299 in the
            // pouch.
            client.containerAction(POUCH_CONTAINER, slot, MIND_RUNE);
            snapshot = client.await("a mind rune back in the inventory", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return amount(s, INVENTORY, MIND_RUNE) == 1;
                }
            });
            check("one mind rune withdrawn", 1, amount(snapshot, INVENTORY, MIND_RUNE));
            check("the pouch is one lighter", 299, amount(snapshot, POUCH_CONTAINER, MIND_RUNE));

            // --- Four kinds is all a pouch ever holds ---
            client.command("item " + LAW_RUNE + " 4");
            sleep(1_200L);
            for (int i = 0; i < 3; i++) {
                client.command("item " + (FIRE_RUNE + i) + " 10");
            }
            sleep(1_500L);
            reopen(client);
            client.click(STORE_ALL);
            sleep(1_500L);
            snapshot = client.snapshot();
            // Counts pairs whose id is above zero; zero or negative ids are read as empty slots. A
            // fixed sleep is used because no single end state is awaited here.
            int kinds = 0;
            int[] container = snapshot.container(POUCH_CONTAINER);
            if (container != null) {
                for (int i = 0; i < container.length; i += 2) {
                    if (container[i] > 0) {
                        kinds++;
                    }
                }
            }
            check("the pouch never holds more than four kinds", true, kinds <= 4);

            // --- Empty hands everything back ---
            reopen(client);
            // The await ends once no air pair is left in the pouch. The expected 510 air is 500
            // from the earlier store plus the ten spawned as FIRE_RUNE + 2.
            client.click(EMPTY);
            snapshot = client.await("the pouch to empty", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.slotOf(POUCH_CONTAINER, AIR_RUNE) < 0;
                }
            });
            check("air runes came back out", 510, amount(snapshot, INVENTORY, AIR_RUNE));

            // --- The store survives a logout ---
            int airBack = snapshot.slotOf(INVENTORY, AIR_RUNE);
            // One air rune is stored and confirmed before logout, so the relog can show that the
            // pouch kept it.
            client.containerAction(SIDEBAR_INVENTORY, airBack, AIR_RUNE);
            client.await("a rune stored before the relog", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return amount(s, POUCH_CONTAINER, AIR_RUNE) == 1;
                }
            });
            // The first session is closed before a new login; the variable is reassigned, so
            // finally closes the second session.
            client.close();
            sleep(4_000L);

            client = HeadlessClient.login(user, password);
            sleep(2_500L);
            client.command("hideout");
            client.command("infhp");
            sleep(2_000L);
            // The pouch slot is read once without waiting; the await below accepts only an open
            // pouch interface with its container pushed.
            int slotAfter = client.snapshot().slotOf(INVENTORY, POUCH);
            client.itemOption1(INVENTORY, POUCH, slotAfter);
            snapshot = client.await("the pouch to reopen with its contents", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return s.openInterface() == POUCH_INTERFACE
                                    && s.container(POUCH_CONTAINER) != null;
                        }
                    });
            check("the stored rune survived the relog", 1, amount(snapshot, POUCH_CONTAINER, AIR_RUNE));

            // --- Low alchemy paid from the pouch's runes alone ---
            client.command("tele 3093 3493");
            sleep(2_000L);
            client.closeInterface();
            sleep(1_200L);
            client.swapSpellbook(0);
            sleep(1_500L);
            client.command("empty");
            sleep(1_200L);
            client.command("master");
            client.command("item " + POUCH + " 1");
            client.command("item " + FIRE_RUNE + " 3");
            client.command("item " + NATURE_RUNE + " 1");
            client.command("item " + IRON_DAGGER + " 1");
            client.await("the alchemy kit to spawn", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.slotOf(INVENTORY, IRON_DAGGER) >= 0
                            && s.slotOf(INVENTORY, NATURE_RUNE) >= 0
                            && s.slotOf(INVENTORY, FIRE_RUNE) >= 0;
                }
            });
            // Store-all moves the three fire runes and one nature rune into the pouch and leaves
            // the bag without runes, so a successful cast can only draw on the pouch.
            reopen(client);
            client.click(STORE_ALL);
            snapshot = client.await("the alchemy runes to leave the inventory", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return amount(s, INVENTORY, FIRE_RUNE) == 0
                                    && amount(s, INVENTORY, NATURE_RUNE) == 0
                                    && amount(s, POUCH_CONTAINER, FIRE_RUNE) == 3;
                        }
                    });
            check("no runes left in the inventory to pay with", 0, amount(snapshot, INVENTORY, FIRE_RUNE));

            client.closeInterface();
            sleep(1_500L);

            sleep(2_500L);
            // The dagger slot is read once. Each of up to five attempts closes any interface,
            // reselects spellbook 0 and casts, and the loop stops as soon as coins appear in the
            // bag.
            int daggerSlot = client.snapshot().slotOf(INVENTORY, IRON_DAGGER);
            for (int attempt = 0; attempt < 5; attempt++) {
                client.closeInterface();
                client.swapSpellbook(0);
                sleep(800L);
                client.magicOnItem(INVENTORY, daggerSlot, IRON_DAGGER, LOW_ALCHEMY);
                sleep(2_000L);
                if (amount(client.snapshot(), INVENTORY, COINS) > 0) {
                    break;
                }
            }
            snapshot = client.snapshot();
            checkTrue("the spell cast on pouch runes alone", amount(snapshot, INVENTORY, COINS) > 0);
            check("the dagger was consumed", -1, snapshot.slotOf(INVENTORY, IRON_DAGGER));

            // Reopening pushes a fresh pouch container. amount returns 0 for an absent id, so a
            // pouch whose fire and nature pairs are gone passes the same as one holding zero.
            reopen(client);
            snapshot = client.await("the pouch to be charged for the cast", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return amount(s, POUCH_CONTAINER, FIRE_RUNE) == 0;
                        }
                    });
            check("three fire runes spent from the pouch", 0, amount(snapshot, POUCH_CONTAINER, FIRE_RUNE));
            check("the nature rune spent from the pouch", 0, amount(snapshot, POUCH_CONTAINER, NATURE_RUNE));

            shots.mkdirs();
        } finally {
            // Closes whichever session is current: the relogged one when walk got that far.
            client.close();
        }
    }

    /**
     * Uses the pouch's first option until its interface is open, up to four tries.
     */
    private static void reopen(HeadlessClient client) throws IOException {
        // When the pouch is not in the bag, an attempt only waits. After four tries, 1.2 seconds
        // apart, an IOException leaves walk, whose finally still closes the client.
        for (int attempt = 0; attempt < 4; attempt++) {
            int slot = client.snapshot().slotOf(INVENTORY, POUCH);
            if (slot >= 0) {
                client.itemOption1(INVENTORY, POUCH, slot);
            }
            sleep(1_200L);
            if (client.snapshot().openInterface() == POUCH_INTERFACE) {
                return;
            }
        }
        throw new IOException("the pouch would not reopen");
    }

    /**
     * Returns the amount of the first pair with this id rather than a sum, or 0 when the container
     * is missing or lacks the id. Example: {556, 500, 558, 300} with 558 gives 300.
     */
    private static int amount(HeadlessClient.Snapshot snapshot, int widget, int itemId) {
        int[] container = snapshot.container(widget);
        if (container == null) {
            return 0;
        }
        for (int i = 0; i < container.length; i += 2) {
            if (container[i] == itemId) {
                return container[i + 1];
            }
        }
        return 0;
    }

    /**
     * The capitalised file name is tried before the raw one. Returns false when no file exists or
     * the replacement leaves the text unchanged, and true only after writing a changed file.
     */
    private static boolean grantRights(String user) throws IOException {
        String capitalised = Character.toUpperCase(user.charAt(0)) + user.substring(1);
        File save = new File("../server/data/saves/characters/" + capitalised + ".json");
        if (!save.exists()) {
            save = new File("../server/data/saves/characters/" + user + ".json");
        }
        if (!save.exists()) {
            return false;
        }
        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        if (patched.equals(json)) {
            return false;
        }
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // Compares with equals on boxed values, so int arguments become Integer and booleans
        // become Boolean; a null expected value matches only a null actual.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            failures.add(what + ": expected " + expected + ", got " + actual);
            System.out.println("  fail " + what + " (" + expected + " != " + actual + ")");
        } else {
            System.out.println("  ok   " + what + " = " + actual);
        }
    }

    private static void checkTrue(String what, boolean condition) {
        check(what, true, condition);
    }

    /**
     * The interrupt flag is set again rather than dropped, so later sleeps in this thread return
     * at once.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private static String arg(String[] args, String name, String fallback) {
        // Returns the value after the first matching flag; a flag in last position has no value
        // and is skipped.
        for (int i = 0; i < args.length - 1; i++) {
            if (name.equals(args[i])) {
                return args[i + 1];
            }
        }
        return fallback;
    }
}
