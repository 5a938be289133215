/*
 * Logs a headless client in and walks the Crater lesson opened by "pvptutorial". It reads the
 * panel strings through PvpTutorialWidgets.id offsets, clicks Continue and Leave, prays, and
 * fights the coach with equipped weapons. The progress string at id(23) reads step|total|flag,
 * with the last field turning from 0 to 1 once a step's gate is met, so most waits poll that
 * string until the expected value appears. Checks accumulate in the static counters instead of
 * throwing, and main exits with status 1 if any failed. The weapon steps run only when the panel
 * publishes a positive world index for the coach, and every capture renders widget 60000.
 */
package com.bribevex.headless;

import com.bribevex.graphics.widget.pvptutorial.PvpTutorialWidgets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the Crater lesson as a real client: a headless connection that has to
 * read the panel's text, click its buttons, and render what came back.
 */
public final class PvpTutorialTest {
    private static final long TIMEOUT = 8000L;
    private static final long OPEN_TIMEOUT = 45_000L;
    private static final int PROTECT_FROM_MELEE_BUTTON = 5623;
    private static final int INVENTORY_CONTAINER = 3214;
    private static final int INTRO_DECK = 33_000;
    private static final int INTRO_SKIP = 20;

    private static final int AGS = 11802;
    // Finishes C Engineer after the AGS special.
    private static final int GRANITE_MAUL = 4153;

    private static final List<String> failures = new ArrayList<String>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/pvptutorial");
        String user = arg(args, "--user", "ctest" + System.currentTimeMillis() % 100000L);
        String password = arg(args, "--password", "test");
        System.out.println("crater walk as '" + user + "', shots -> " + out);

        // Unlike PracticeTest, the renderer is required here: if its constructor throws, main ends
        // before logging in.
        walk(user, password, new WidgetRenderer(), new File(out));
        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String f : failures) System.out.println("  FAIL " + f);
            System.exit(1);
        }
        System.out.println("pvp tutorial OK");
    }

    private static void walk(String user, String password, WidgetRenderer renderer, File shots)
            throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            // Clear the welcome deck first so the tutorial's button clicks do
            // not go to it.
            HeadlessClient.Snapshot s = client.awaitInterface(INTRO_DECK, OPEN_TIMEOUT);
            check("the intro deck opened first", INTRO_DECK, s.openInterface());
            // Skips the deck and pauses 1.5 seconds before the tutorial command is sent.
            client.click(INTRO_DECK + INTRO_SKIP);
            sleep(1500);

            client.command("pvptutorial");

            s = client.awaitWalkableInterface(60000, OPEN_TIMEOUT);
            check("the panel opens as an overlay, not a full interface", -1, s.openInterface());

            s = client.awaitString(id(20), TIMEOUT);
            check("step 1 title", "Your opponent", s.string(id(20)));
            checkNotBlank("step 1 body", s.string(id(21)));
            // "1|10|0" reads as step 1 of 10 with its flag at 0; step 1 has no gate, so Continue
            // still advances.
            check("step 1 of ten, ungated", "1|10|0",
                    s.string(id(23)));
            capture(renderer, s, new File(shots, "step-01-arrival.png"));

            // Continue advances freely off a step with nothing to prove.
            client.click(id(4));
            s = client.awaitString(id(22), TIMEOUT);
            check("step 2 title", "Pray melee", s.string(id(20)));
            check("step 2 objective", "Turn on Protect from Melee",
                    s.string(id(22)));
            check("step 2 rings the prayer button", "widget:" + PROTECT_FROM_MELEE_BUTTON,
                    s.string(id(24)));
            check("step 2 starts unsatisfied", "2|10|0",
                    s.string(id(23)));
            capture(renderer, s, new File(shots, "step-02-overheads.png"));

            // Continue cannot skip a step that has not been passed.
            client.click(id(4));
            // A refused Continue changes nothing that could be polled, so the test waits a fixed
            // 1.2 seconds and takes one snapshot.
            sleep(1200);
            s = client.snapshot();
            check("Continue is refused on an unsatisfied gate", "2|10|0",
                    s.string(id(23)));
            checkTrue("and says which gate it is", s.sawMessage("Turn on Protect from Melee"));

            // Do the thing; the tutorial notices on its own clock.
            client.click(PROTECT_FROM_MELEE_BUTTON);
            s = client.await("the overhead gate to open", TIMEOUT, new HeadlessClient.Condition() {
                @Override public boolean test(HeadlessClient.Snapshot snap) {
                    return "2|10|1".equals(snap.string(id(23)));
                }
            });
            check("praying satisfies step 2", "2|10|1",
                    s.string(id(23)));

            client.click(id(4));
            s = client.await("step 3", TIMEOUT, new HeadlessClient.Condition() {
                @Override public boolean test(HeadlessClient.Snapshot snap) {
                    String p = snap.string(id(23));
                    return p != null && p.startsWith("3|");
                }
            });
            check("step 3 title", "Read his overhead", s.string(id(20)));
            capture(renderer, s, new File(shots, "step-03-read-his-head.png"));

            client.click(id(4));
            s = client.awaitString(id(24), TIMEOUT);
            check("step 4 gates on a magic hit", "Hit him with magic",
                    s.string(id(22)));
            // String.valueOf keeps a missing id(24) from throwing, so it fails the prefix check
            // instead.
            checkTrue("step 4 rings an item rather than a widget",
                    String.valueOf(s.string(id(24))).startsWith("item:"));
            capture(renderer, s, new File(shots, "step-04-open-with-mage.png"));

            // Passing a step number jumps straight to step 8, which skips steps 5 to 7.
            client.command("pvptutorial 8");
            s = client.await("step 8", TIMEOUT, new HeadlessClient.Condition() {
                @Override public boolean test(HeadlessClient.Snapshot snap) {
                    String p = snap.string(id(23));
                    return p != null && p.startsWith("8|");
                }
            });
            check("step 8 title", "Spec with the godsword", s.string(id(20)));
            // Starting the coach at 99 makes the two specials add up to a knockout: 99 - 73 = 26,
            // and the maul then removes the last 26.
            check("C Engineer is pinned at 99 for the combo", "C Engineer: 99 hp", s.string(id(25)));
            capture(renderer, s, new File(shots, "step-08-ags-spec.png"));

            int coach = coachIndex(s);
            checkTrue("the panel names C Engineer's world index, " + coach, coach > 0);
            // Without a coach index the weapon steps are skipped, and the test goes straight to
            // Leave.
            if (coach > 0) {
                equipAndSpec(client, coach, AGS, "C Engineer: 99 hp");
                s = client.await("the godsword special to land", TIMEOUT, new HeadlessClient.Condition() {
                    @Override public boolean test(HeadlessClient.Snapshot snap) {
                        String p = snap.string(id(23));
                        // Matches only step 8 with its flag at 1, which is the point where the
                        // special has landed.
                        return p != null && p.startsWith("8|") && p.endsWith("|1");
                    }
                });
                check("the godsword special hits for exactly 73", "C Engineer: 26 hp",
                        s.string(id(25)));

                client.click(id(4));
                s = client.await("step 9", TIMEOUT, new HeadlessClient.Condition() {
                    @Override public boolean test(HeadlessClient.Snapshot snap) {
                        String p = snap.string(id(23));
                        return p != null && p.startsWith("9|");
                    }
                });
                check("step 9 title", "Finish with the maul", s.string(id(20)));
                capture(renderer, s, new File(shots, "step-09-maul.png"));

                equipAndSpec(client, coach, GRANITE_MAUL, "C Engineer: 26 hp");

                // All his HP is gone; the debrief follows.
                s = client.await("the knockout and the debrief", 16000L, new HeadlessClient.Condition() {
                    @Override public boolean test(HeadlessClient.Snapshot snap) {
                        return "That is a knockout".equals(snap.string(id(20)));
                    }
                });
                // "10|10|0" is the last of the ten steps, with the flag back at 0.
                check("the maul special finishes him", "10|10|0",
                        s.string(id(23)));
                capture(renderer, s, new File(shots, "step-10-debrief.png"));
            }

            // Leave takes the panel down.
            client.click(id(8));
            s = client.awaitWalkableInterface(-1, TIMEOUT);
            check("Leave takes the panel down", -1, s.walkableInterface());
            checkTrue("and says the lesson ended", s.sawMessage("Crater lesson ended"));

            // Leaving does not trap the player: it can be re-entered straight away.
            client.command("pvptutorial");
            s = client.awaitWalkableInterface(60000, TIMEOUT);
            check("the crater can be re-entered straight away", 60000, s.walkableInterface());
            client.click(id(8));
        } finally {
            client.close();
        }
    }

    private static void equipAndSpec(HeadlessClient client, int coach, int weapon, String beforeHp) throws IOException {
        // The item is equipped from the slot where the inventory holds it, falling back to slot 0
        // when it is not found.
        client.equip(weapon, slotOf(client, weapon), INVENTORY_CONTAINER);
        sleep(1200);
        client.attackPlayer(coach);
        sleep(900);
        // The special is only turned on after the first attack click, with pauses between each
        // step.
        client.specialAttack();
        sleep(300);
        // Keeps attacking for up to 20 rounds, 600 ms apart, which is about 12 seconds. It stops
        // as soon as the coach's hp string differs from beforeHp. If the hp never changes, it
        // returns quietly and the caller's await reports the failure.
        for (int attack = 0; attack < 20; attack++) {
            client.attackPlayer(coach);
            sleep(600);
            String hp = client.snapshot().string(id(25));
            if (hp != null && !hp.equals(beforeHp)) return;
        }
    }

    private static int coachIndex(HeadlessClient.Snapshot panel) {
        String raw = panel.string(id(26));
        // A missing or non-numeric id(26) gives -1, so walk skips the combat steps.
        try { return raw == null ? -1 : Integer.parseInt(raw.trim()); }
        catch (NumberFormatException ex) { return -1; }
    }

    private static int slotOf(HeadlessClient client, int itemId) {
        int slot = client.snapshot().slotOf(INVENTORY_CONTAINER, itemId);
        // A negative slot, which means the item was not found, becomes 0 so equip always gets a
        // valid index.
        return slot < 0 ? 0 : slot;
    }

    private static int id(int offset) {
        return PvpTutorialWidgets.id(offset);
    }

    private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot, File png)
            throws IOException {
        renderer.apply(snapshot);
        renderer.render(60000, png);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private static void check(String what, Object expected, Object got) {
        checks++;
        boolean ok = expected == null ? got == null : expected.equals(got);
        if (!ok) failures.add(what + ": expected <" + expected + "> but was <" + got + ">");
    }

    private static void check(String what, int expected, int got) {
        // The cast selects the Object overload; without it this method would call itself forever.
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
        // The bound leaves room for a value after the flag; a trailing flag with no value returns
        // def.
        for (int i = 0; i < args.length - 1; i++) {
            if (name.equals(args[i])) return args[i + 1];
        }
        return def;
    }

    private PvpTutorialTest() {
    }
}
