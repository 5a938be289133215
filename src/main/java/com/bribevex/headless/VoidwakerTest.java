/*
 * Runs an end-to-end check of the Voidwaker against a running server through HeadlessClient.
 * Without --user, it seeds an account and patches its save file to OWNER rights. walk then clears
 * the character, removes any weapon in the weapon slot and spawns the item. It records the bonus
 * lines, wields the item, and compares the weapon tab name and the change in each bonus line
 * against fixed numbers. Last, it clicks the special bar. Every check adds to the static checks
 * and failures, and main exits with status 1 if any failed.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Autotest for the Voidwaker.
 *
 * <p>Uses a staff account ({@code ::master} followed by {@code ::empty}),
 * spawns and wields the weapon, then checks that the weapon tab names it,
 * that the bonus lines change by the weapon's stats, and that the special
 * attack is accepted.
 */
public final class VoidwakerTest {

    /**
     * Milliseconds that each await or awaitString may wait before it times out with an
     * IOException.
     */
    private static final long TIMEOUT = 8_000;

    private static final int VOIDWAKER = 27690;
    private static final int INVENTORY = 3214;
    private static final int EQUIPMENT = 1688;
    private static final int WEAPON_TAB = 2423;
    private static final int WEAPON_NAME = 2426;
    private static final int SPECIAL_BAR = 7599;
    /**
     * The code reads this slot's item id at index WEAPON_SLOT * 2 of the equipment array, which is
     * index 6.
     */
    private static final int WEAPON_SLOT = 3;
    /** String widgets of the bonus lines, in the order bonuses() reads them. */
    private static final int[] BONUS_LINES = {1675, 1676, 1677, 1678, 1679, 1681, 1683, 1686, 1687};

    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        String out = arg(args, "--out", "build/headless/voidwaker");

        if (user == null) {
            // The name comes from the clock modulo 100000, so 1234567 ms gives "vwtest34567".
            user = "vwtest" + (System.currentTimeMillis() % 100_000);
            System.out.println("seeding staff account '" + user + "'");
            HeadlessClient seed = HeadlessClient.login(user, password);
            Thread.sleep(3_000);
            seed.close();
            boolean granted = false;
            // Retries for about 9 s, because the save file or its rights entry may not be written
            // yet when the seed session closes.
            for (int i = 0; i < 6 && !granted; i++) {
                Thread.sleep(1_500);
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
            for (String failure : failures) { System.out.println("  FAIL " + failure); }
            System.exit(1);
        }
        System.out.println("voidwaker OK");
    }

    private static void walk(String user, String password, File shots) throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            sleep(2_500);
            client.command("master");
            sleep(1_200);
            client.command("empty");
            sleep(1_200);

            // Take off whatever is already in the weapon slot.
            HeadlessClient.Snapshot worn = client.snapshot();
            // A value above zero means a weapon is worn. Both -1, for no equipment container, and
            // 0 skip the unequip.
            int wornWeapon = worn.container(EQUIPMENT) == null ? -1
                    : worn.container(EQUIPMENT)[WEAPON_SLOT * 2];
            if (wornWeapon > 0) {
                client.containerAction(EQUIPMENT, WEAPON_SLOT, wornWeapon);
                // The condition also accepts a missing or too-short equipment array, so a
                // container that disappears counts as an empty slot.
                client.await("the weapon slot to empty", TIMEOUT,
                        new HeadlessClient.Condition() {
                            public boolean test(HeadlessClient.Snapshot snap) {
                                int[] equipment = snap.container(EQUIPMENT);
                                return equipment == null || equipment.length <= WEAPON_SLOT * 2
                                        || equipment[WEAPON_SLOT * 2] <= 0;
                            }
                        });
                // The inventory is emptied again after the unequip, so the spawn below starts from
                // an empty inventory.
                client.command("empty");
                sleep(900);
            }

            client.command("item " + VOIDWAKER + " 1");
            HeadlessClient.Snapshot snapshot = client.await("voidwaker in the inventory", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot snap) {
                            return snap.slotOf(INVENTORY, VOIDWAKER) >= 0;
                        }
                    });
            // slotOf returns -1 when the item is absent, so a slot of 0 or more means the spawn
            // worked.
            int slot = snapshot.slotOf(INVENTORY, VOIDWAKER);
            check("spawned into the inventory", true, slot >= 0);

            // Baseline bonuses, taken before the wield.
            final int[] before = bonuses(client.snapshot());

            // The baseline taken just before this wield may be null if any bonus line was missing.
            // The await condition and the delta block below both handle that case.
            client.equip(VOIDWAKER, slot, INVENTORY);
            snapshot = client.await("voidwaker in the weapon slot", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot snap) {
                            // Needs the item in exactly the weapon slot. The item being somewhere
                            // else in the equipment does not count.
                            return snap.slotOf(EQUIPMENT, VOIDWAKER) == WEAPON_SLOT;
                        }
                    });
            check("wielded into the weapon slot", WEAPON_SLOT, snapshot.slotOf(EQUIPMENT, VOIDWAKER));
            check("left the inventory", -1, snapshot.slotOf(INVENTORY, VOIDWAKER));

            // The weapon tab names what sits in the slot.
            snapshot = client.awaitString(WEAPON_NAME, TIMEOUT);
            // plain strips colour tags of three lowercase letters between @ signs and trims the
            // text, so "@yel@Voidwaker " becomes "Voidwaker".
            check("weapon tab names it", "Voidwaker", plain(snapshot.string(WEAPON_NAME)));
            // hidden may return null. Comparing with Boolean.TRUE treats null as not hidden.
            checkTrue("weapon tab keeps the special bar",
                    !Boolean.TRUE.equals(snapshot.hidden(SPECIAL_BAR)));

            // Wait for the bonus lines to differ from the baseline.
            snapshot = client.await("bonuses to be repushed for the wield", TIMEOUT,
                    new HeadlessClient.Condition() {
                        // Returns true once every line parses and at least one differs from the
                        // baseline. With no baseline, the first complete set is accepted.
                        public boolean test(HeadlessClient.Snapshot snap) {
                            int[] now = bonuses(snap);
                            if (now == null) return false;
                            if (before == null) return true;
                            for (int i = 0; i < now.length; i++) {
                                if (now[i] != before[i]) return true;
                            }
                            return false;
                        }
                    });
            // Order matches BONUS_LINES: stab, slash, crush, magic, range accuracy,
            // slash defence, magic defence, melee strength, prayer.
            int[] after = bonuses(snapshot);
            if (before == null) {
                System.out.println("  skip stat deltas - no baseline was pushed before the wield");
            } else {
                // Each check compares after minus before, so a line going from 12 to 82 gives the
                // expected 70. Gear worn before the wield therefore cancels out.
                check("stab attack bonus", 70, after[0] - before[0]);
                check("slash attack bonus", 80, after[1] - before[1]);
                check("crush attack bonus", -2, after[2] - before[2]);
                check("magic attack bonus", 5, after[3] - before[3]);
                check("ranged attack bonus", 0, after[4] - before[4]);
                check("slash defence bonus", 1, after[5] - before[5]);
                check("magic defence bonus", 2, after[6] - before[6]);
                check("strength bonus", 80, after[7] - before[7]);
                check("prayer bonus", 0, after[8] - before[8]);
            }

            // Use the special attack.
            client.click(SPECIAL_BAR);
            // The check passes unless the chat shows the not-enough-power message within this 1.2
            // s pause.
            sleep(1_200);
            checkTrue("special attack accepted (no error in chat)",
                    !client.snapshot().sawMessage("You don't have enough power"));

            shots.mkdirs();
        } finally {
            client.close();
        }
    }

    /** The bonus lines as numbers, or null if any line is missing or has no colon. */
    private static int[] bonuses(HeadlessClient.Snapshot snapshot) {
        // Parses the text after the first colon. For example, "Stab: +70" is trimmed to "+70",
        // which parseInt reads as 70. Text after the colon that is not a number throws
        // NumberFormatException.
        int[] values = new int[BONUS_LINES.length];
        for (int i = 0; i < BONUS_LINES.length; i++) {
            String text = snapshot.string(BONUS_LINES[i]);
            if (text == null || text.indexOf(':') < 0) return null;
            values[i] = Integer.parseInt(text.substring(text.indexOf(':') + 1).trim());
        }
        return values;
    }

    private static String plain(String text) {
        return text == null ? null : text.replaceAll("@[a-z]{3}@", "").trim();
    }

    /** Sets the saved rights to OWNER so a fresh account can use staff commands. */
    private static boolean grantRights(String user) throws IOException {
        String stem = Character.toUpperCase(user.charAt(0)) + user.substring(1);
        // Looks for the capitalised file name first, then the name as given, and returns false if
        // neither file exists.
        File save = new File("../server/data/saves/characters/" + stem + ".json");
        if (!save.exists()) save = new File("../server/data/saves/characters/" + user + ".json");
        if (!save.exists()) return false;
        String text = new String(java.nio.file.Files.readAllBytes(save.toPath()), "UTF-8");
        // Replaces only the first rights entry, and returns false when nothing changed, either
        // because there was no match or because the value was already OWNER.
        String patched = text.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        if (patched.equals(text)) return false;
        java.nio.file.Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // A null-safe comparison. Boolean and Integer actual values arrive autoboxed.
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

    private static void sleep(long millis) {
        // An interrupt cuts the wait short and sets the thread's interrupt flag again.
        try { Thread.sleep(millis); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
    }

    private static String arg(String[] args, String name, String fallback) {
        // A flag in the last position has no value, so it is ignored and the fallback is used.
        for (int i = 0; i < args.length - 1; i++) {
            if (name.equals(args[i])) return args[i + 1];
        }
        return fallback;
    }
}
