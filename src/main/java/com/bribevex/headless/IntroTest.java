/*
 * End-to-end test of the intro slide deck, driven through HeadlessClient with a real login. walk
 * steps through slides 0 to 5 in order: it clicks child widgets, each addressed as the slide's
 * interface id plus an offset, waits on snapshots for each change, and renders every screen with
 * capture. reopenCheck then logs in again on the same account and expects no interface to be open.
 * Every check adds to a shared counter and every mismatch to a failure list, which main prints and
 * turns into exit status 1.
 */
package com.bribevex.headless;

import com.bribevex.graphics.widget.intro.IntroWidgets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * End-to-end check of the first-login introduction deck.
 *
 * <p>It logs in as a new account, waits for the deck to open, and works only
 * the interfaces themselves - reading what they say, clicking their buttons,
 * and checking the chat the server sends back. Every screen is rendered to a
 * PNG. A second login on the same account must not reopen the deck.
 */
public final class IntroTest {

    /**
     * Wait limit in milliseconds for each step once the deck is open.
     */
    private static final long TIMEOUT = 8_000L;

    /** Time allowed for the deck to open after login. */
    private static final long AMBUSH_TIMEOUT = 30_000L;

    /**
     * Shared by all the check methods for the whole run; main reads both only after the two phases
     * are done.
     */
    private static final List<String> failures = new ArrayList<>();
    /**
     * Count of checks made, passed or failed.
     */
    private static int checks;

    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/intro");
        // The default name adds the clock's milliseconds mod 100000, so a time ending in 1712345
        // gives itest12345. Repeated runs therefore usually get a fresh account, which the
        // first-login deck needs.
        String user = arg(args, "--user",
                "itest" + System.currentTimeMillis() % 100_000L);
        String password = arg(args, "--password", "test");

        System.out.println("intro deck walk as '" + user + "', shots -> " + out);
        File shots = new File(out);

        WidgetRenderer renderer = new WidgetRenderer();
        // walk runs first because reopenCheck judges the second login of the account that walk
        // used.
        walk(user, password, renderer, shots);
        reopenCheck(user, password);

        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String failure : failures) {
                System.out.println("  FAIL " + failure);
            }
            // A nonzero exit marks the run as failed; a passing run only prints the summary.
            System.exit(1);
        }
        System.out.println("intro deck OK");
    }

    // -----------------------------------------------------------------
    // The walk
    // -----------------------------------------------------------------

    private static void walk(String user, String password, WidgetRenderer renderer, File shots)
            throws IOException {
        // The client is closed in the finally block, so a step that throws still ends the session.
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            // Slide 0 opens on its own after the first-login ambush.
            final int slide0 = IntroWidgets.slideInterface(0);
            // Uses the longer AMBUSH_TIMEOUT because the deck opens on its own after login, not in
            // reply to a click.
            HeadlessClient.Snapshot snapshot = client.awaitInterface(slide0, AMBUSH_TIMEOUT);
            check("deck opens after the first-login ambush", slide0, snapshot.openInterface());

            // On each slide the test first waits for the interface, then waits on one of its
            // string children. It reads the slide's text only from the snapshot returned by that
            // second wait.
            snapshot = client.awaitString(widget(0, 3), TIMEOUT);
            check("slide 0 title", "Welcome to RuneScape PK League", snapshot.string(widget(0, 3)));
            checkNotBlank("slide 0 season banner", snapshot.string(widget(0, 42)));
            for (int i = 0; i < 3; i++) {
                checkNotBlank("slide 0 pitch line " + i, snapshot.string(widget(0, 44 + i)));
            }
            // Slide 0 is the floor: it has no Back button at all.
            check("slide 0 has no Back button", null, snapshot.string(widget(0, 19)));
            capture(renderer, snapshot, slide0, new File(shots, "slide-0-welcome.png"));

            client.click(widget(0, 24)); // NEXT
            final int slideRanks = IntroWidgets.slideInterface(1);
            snapshot = client.awaitInterface(slideRanks, TIMEOUT);
            snapshot = client.awaitString(widget(1, 70), TIMEOUT);
            checkNotBlank("slide 1 title", snapshot.string(widget(1, 3)));
            int tiers = 0;
            int emblems = 0;
            // Slide 1 has eight tier rows: the name at 70+i, the band at 80+i, and an emblem at
            // 60+i whose string must be the index itself, so row 3's emblem reads "3".
            for (int i = 0; i < 8; i++) {
                String name = snapshot.string(widget(1, 70 + i));
                String band = snapshot.string(widget(1, 80 + i));
                if (name != null && name.length() > 0 && band != null && band.length() > 0) {
                    tiers++;
                }
                String emblem = snapshot.string(widget(1, 60 + i));
                if (Integer.toString(i).equals(emblem)) {
                    emblems++;
                }
            }
            check("every tier is named and banded", 8, tiers);
            check("every tier carries its trophy badge", 8, emblems);
            // A @yel@ prefix on the first name row is taken as the marker for the player's own
            // tier. String.valueOf turns null into "null", so a missing row fails the check
            // instead of throwing.
            checkTrue("the ladder marks the player's own tier",
                    String.valueOf(snapshot.string(widget(1, 70))).startsWith("@yel@"));
            checkNotBlank("the player's standing", snapshot.string(widget(1, 42)));
            capture(renderer, snapshot, slideRanks, new File(shots, "slide-1-ranks.png"));

            client.click(widget(1, 24)); // NEXT
            final int slideCrate = IntroWidgets.slideInterface(2);
            snapshot = client.awaitInterface(slideCrate, TIMEOUT);
            snapshot = client.awaitString(widget(2, 3), TIMEOUT);
            checkNotBlank("slide 2 title", snapshot.string(widget(2, 3)));
            check("crate button offers a claim", "CLAIM CRATE", snapshot.string(widget(2, 31)));
            // The crate is drawn as an item model.
            int[] crate = snapshot.model(widget(2, 41));
            checkTrue("crate is drawn as a real item model", crate != null);
            int filled = 0;
            for (int i = 0; i < 3; i++) {
                // Reward slots are at offsets 60 to 62. A slot counts only when the first element
                // of its item array is above zero.
                int[] reward = snapshot.item(widget(2, 60 + i));
                if (reward != null && reward[0] > 0) {
                    filled++;
                }
            }
            check("every reward slot holds a real item", 3, filled);
            capture(renderer, snapshot, slideCrate, new File(shots, "slide-2-crate.png"));

            // Claim the crate; the button and the chat report the result.
            client.click(widget(2, 28));
            // The claim is confirmed in two ways: the button text at offset 31 changes to CLAIMED,
            // and the chat message appears in that same snapshot.
            snapshot = client.await("crate to be claimed", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return "CLAIMED".equals(s.string(widget(2, 31)));
                }
            });
            checkTrue("claiming reports to chat", snapshot.sawMessage("Welcome crate claimed"));
            capture(renderer, snapshot, slideCrate, new File(shots, "slide-2-crate-claimed.png"));

            // A second claim must be refused.
            client.click(widget(2, 28));
            // No check is counted here; the refusal rests only on this wait seeing the message.
            snapshot = client.await("second claim to be refused", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.sawMessage("already claimed");
                }
            });

            client.click(widget(2, 24)); // NEXT
            final int slideRanking = IntroWidgets.slideInterface(3);
            snapshot = client.awaitInterface(slideRanking, TIMEOUT);
            snapshot = client.awaitString(widget(3, 43), TIMEOUT);
            String dailyPool = snapshot.string(widget(3, 43));
            checkNotBlank("daily purse banner", dailyPool);
            checkNotBlank("daily ladder caption", snapshot.string(widget(3, 44)));
            // A row with a name must also show its place and its tier.
            int rows = 0;
            // Each of the five rows is checked both ways, because the presence of place and tier
            // is compared with placed. A named row must show its place and tier, and an unnamed
            // row must show neither.
            for (int r = 0; r < 5; r++) {
                String name = snapshot.string(widget(3, 120 + r));
                String place = snapshot.string(widget(3, 110 + r));
                String tier = snapshot.string(widget(3, 130 + r));
                boolean placed = name != null && name.length() > 0;
                check("row " + r + " place matches its name",
                        placed, place != null && place.length() > 0);
                check("row " + r + " tier matches its name",
                        placed, tier != null && tier.length() > 0);
                if (placed) {
                    rows++;
                }
            }
            checkTrue("the ladder holds at least one place", rows > 0);
            check("daily tab is highlighted", true,
                    String.valueOf(snapshot.string(widget(3, 63))).startsWith("@yel@"));
            capture(renderer, snapshot, slideRanking, new File(shots, "slide-3-ranking-daily.png"));

            // The monthly tab is clicked at offset 68, but the test judges it by the highlight at
            // offset 71.
            client.click(widget(3, 68)); // monthly tab
            snapshot = client.await("monthly standings", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    String tab = s.string(widget(3, 71));
                    return tab != null && tab.startsWith("@yel@");
                }
            });
            check("monthly tab is highlighted", true,
                    String.valueOf(snapshot.string(widget(3, 71))).startsWith("@yel@"));
            capture(renderer, snapshot, slideRanking, new File(shots, "slide-3-ranking-monthly.png"));

            // BACK steps down a slide.
            client.click(widget(3, 16));
            // After Back, the test presses Next from the crate slide again and then on past the
            // ranking slide, so it ends up on slide 4.
            client.awaitInterface(slideCrate, TIMEOUT);
            check("Back returns to the crate", slideCrate, client.snapshot().openInterface());
            client.click(widget(2, 24)); // NEXT again
            client.awaitInterface(slideRanking, TIMEOUT);
            client.click(widget(3, 24)); // NEXT

            // Slide 4: the tier plates and the trophy board behind them.
            final int podium = 4;
            final int slidePodium = IntroWidgets.slideInterface(4);
            snapshot = client.awaitInterface(slidePodium, TIMEOUT);
            snapshot = client.awaitString(widget(podium, 152), TIMEOUT);
            checkNotBlank("slide 4 title", snapshot.string(widget(podium, 3)));
            String trophy = snapshot.string(widget(podium, 152));
            checkNotBlank("podium names a trophy item", trophy);
            int named = 0;
            int emblemed = 0;
            for (int i = 0; i < 8; i++) {
                // Plate i spans four offsets starting at 60 + 4i: the first is the click target
                // and the last is the label, so tier 2 is clicked at 68 and labelled at 71. Badges
                // sit at 92+i and must read their own index.
                String label = snapshot.string(widget(podium, 60 + i * 4 + 3));
                if (label != null && label.length() > 0) {
                    named++;
                }
                String emblem = snapshot.string(widget(podium, 92 + i));
                if (Integer.toString(i).equals(emblem)) {
                    emblemed++;
                }
            }
            check("every tier plate is named", 8, named);
            check("every tier plate carries its trophy badge", 8, emblemed);
            // Offset 150 holds the open tier as text and reads "-1" when the board is shut. The
            // loop below waits for it to read each tier index in turn.
            check("the board starts shut", "-1",
                    snapshot.string(widget(podium, 150)));
            capture(renderer, snapshot, slidePodium, new File(shots, "slide-4-podium.png"));

            for (int i = 0; i < 8; i++) {
                final int tier = i;
                client.click(widget(podium, 60 + i * 4));
                snapshot = client.await("tier " + i + " to open", TIMEOUT, new HeadlessClient.Condition() {
                    @Override
                    public boolean test(HeadlessClient.Snapshot s) {
                        return String.valueOf(tier).equals(
                                s.string(widget(podium, 150)));
                    }
                });
                // Each tier shows rows or an empty-board message.
                String first = snapshot.string(widget(podium, 101));
                String empty = snapshot.string(widget(podium, 151));
                checkTrue("tier " + i + " shows rows or says it is empty",
                        (first != null && first.length() > 0)
                                || (empty != null && empty.length() > 0));
                checkTrue("tier " + i + " plate is marked open",
                        String.valueOf(snapshot.string(widget(podium,
                                60 + tier * 4 + 3))).startsWith("@yel@"));
                capture(renderer, snapshot, slidePodium,
                        new File(shots, "slide-4-podium-tier-" + i + ".png"));
            }

            // The board shuts; the deck carries on.
            client.click(widget(podium, 88));
            // Offset 88 shuts the board, and this wait for 150 to read -1 comes before Next at
            // offset 24, so the slide advances from a shut board.
            snapshot = client.await("board to shut", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return "-1".equals(s.string(widget(podium, 150)));
                }
            });
            client.click(widget(podium, 24));

            // Slide 5: the appearance screen.
            final int slideAppearance = IntroWidgets.slideInterface(5);
            snapshot = client.awaitInterface(slideAppearance, TIMEOUT);
            snapshot = client.awaitString(widget(5, 62), TIMEOUT);
            checkNotBlank("slide 5 title", snapshot.string(widget(5, 3)));
            int labels = 0;
            // Body-part labels sit at offsets 62 to 68 and colour labels at 69 to 73. Each label
            // counts only if it is non-empty.
            for (int i = 0; i < 7; i++) {
                String label = snapshot.string(widget(5, 62 + i));
                if (label != null && label.length() > 0) {
                    labels++;
                }
            }
            check("every body-part row is labelled", 7, labels);
            labels = 0;
            for (int j = 0; j < 5; j++) {
                String label = snapshot.string(widget(5, 69 + j));
                if (label != null && label.length() > 0) {
                    labels++;
                }
            }
            check("every colour row is labelled", 5, labels);
            check("the deck commits on Enter", "Enter", snapshot.string(widget(5, 27)));
            capture(renderer, snapshot, slideAppearance, new File(shots, "slide-5-appearance.png"));

            // Next on the last slide ends the deck, and the wait passes once no interface is open,
            // shown as -1.
            client.click(widget(5, 24));
            snapshot = client.await("deck to close", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.openInterface() == -1;
                }
            });
            checkTrue("finishing greets the player", snapshot.sawMessage("RuneScape PK League"));
        } finally {
            client.close();
        }
    }

    /**
     * Logging in again on the same account must not reopen the deck.
     */
    private static void reopenCheck(String user, String password) throws Exception {
        // Pause between the two logins.
        Thread.sleep(2500L);
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            // Give the ambush its window to misfire before judging it.
            Thread.sleep(2500L);
            // This takes a plain snapshot rather than awaiting one, because the check expects
            // nothing to open and so there is no change to wait for.
            HeadlessClient.Snapshot snapshot = client.snapshot();
            check("deck stays closed on the second login", -1, snapshot.openInterface());
        } finally {
            client.close();
        }
    }

    // -----------------------------------------------------------------
    // Plumbing
    // -----------------------------------------------------------------

    private static int widget(int slide, int offset) {
        // A child id is the slide's interface id plus a fixed offset; for example, widget(3, 68)
        // is slide 3's id + 68.
        return IntroWidgets.slideInterface(slide) + offset;
    }

    /** Applies the snapshot, renders the interface and writes its PNG. */
    private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot, int interfaceId,
                                File target) throws IOException {
        // The snapshot is applied before rendering, so the image reflects the same state the
        // checks read.
        renderer.apply(snapshot);
        renderer.render(interfaceId, target);
        System.out.println("  shot " + target.getPath());
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // A null expected value matches only a null actual value; otherwise equals decides. This
        // is why the int and boolean overloads box both sides first.
        boolean equal = expected == null ? actual == null : expected.equals(actual);
        if (!equal) {
            failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
        }
    }

    private static void check(String what, int expected, int actual) {
        check(what, Integer.valueOf(expected), Integer.valueOf(actual));
    }

    private static void check(String what, boolean expected, boolean actual) {
        check(what, Boolean.valueOf(expected), Boolean.valueOf(actual));
    }

    private static void checkTrue(String what, boolean actual) {
        // Goes through the boolean overload, so a failure reads "expected [true] but was [false]".
        check(what, true, actual);
    }

    private static void checkNotBlank(String what, String actual) {
        checks++;
        // Text made only of whitespace also counts as blank.
        if (actual == null || actual.trim().length() == 0) {
            failures.add(what + ": expected text but was [" + actual + "]");
        }
    }

    private static String arg(String[] args, String name, String fallback) {
        // Stops one short of the end so each name has a value after it. The first occurrence wins,
        // and a name given as the last argument falls back to the default.
        for (int i = 0; i < args.length - 1; i++) {
            if (name.equals(args[i])) {
                return args[i + 1];
            }
        }
        return fallback;
    }

    private IntroTest() {
    }
}
