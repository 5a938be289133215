/*
 * Drives one Pet mystery box opening from start to finish through a HeadlessClient on a live
 * server, and checks the reveal widgets at each stage. main can seed and promote a fresh account.
 * walk then logs in, teleports and turns on invulnerability before handing off to openOne. openOne
 * grants a box, clicks it, waits for the reel to open, spin and land, and renders two PNGs with
 * the shared WidgetRenderer. Every check adds to the shared counters instead of stopping the run,
 * and main turns any recorded failure into exit status 1.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks the Pet mystery box reveal through the real packets on a live server,
 * and captures what the open box draws.
 */
public final class PetBoxTest {

    /**
     * Upper bound in milliseconds shared by every await, awaitInterface and awaitString call in
     * the walk.
     */
    private static final long TIMEOUT = 20_000L;

    /**
     * INVENTORY is the container passed to slotOf and BOX the item looked for in it; SAFE_X and
     * SAFE_Y form the tile given to the tele command.
     */
    private static final int INVENTORY = 3214;
    private static final int SAFE_X = 3222;
    private static final int SAFE_Y = 3222;
    private static final int BOX = 30014;

    /**
     * Failures are collected rather than thrown, so one run reports every mismatch; checks counts
     * all checks, passed or not.
     */
    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        // arg returns the value after a flag, so --out shots/run1 replaces the default folder;
        // mkdirs creates it and any parents before PNGs are written.
        String out = arg(args, "--out", "build/headless/petbox");
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        File shots = new File(out);
        shots.mkdirs();

        // Without --user a throwaway name is built from the clock modulo 100000, so 1700000012345
        // ms gives petboxtest12345; the short login comes first so grantRights has a save to look
        // for.
        if (user == null) {
            user = "petboxtest" + (System.currentTimeMillis() % 100000);
            System.out.println("seeding staff account '" + user + "'");
            HeadlessClient seed = HeadlessClient.login(user, password);
            Thread.sleep(3000);
            seed.close();
            boolean granted = false;
            // Polls up to six times at 1.5 s intervals, about 9 s in all; if no save was patched
            // by then the run ends with exit status 1.
            for (int i = 0; i < 6 && !granted; i++) {
                Thread.sleep(1500);
                granted = grantRights(user);
            }
            if (!granted) {
                System.out.println("could not find a save to grant rights to; pass --user");
                System.exit(1);
            }
        }

        System.out.println("Pet mystery box walk as '" + user + "', shots -> " + out);
        WidgetRenderer renderer = new WidgetRenderer();
        walk(user, password, renderer, shots);

        System.out.println();
        // For example, 27 checks with 2 failures prints 25/27, then lists both failures and exits
        // with status 1.
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String failure : failures) System.out.println("  FAIL " + failure);
            System.exit(1);
        }
        System.out.println("Pet mystery box OK");
    }

    private static void walk(String user, String password, WidgetRenderer renderer,
                             File shots) throws IOException {
        // The finally block closes the client even when an await throws, so a timed-out walk still
        // releases the connection.
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            // Fixed pauses cover login and the teleport; only the invulnerability step waits on a
            // server reply.
            sleep(2500);
            client.command("tele " + SAFE_X + " " + SAFE_Y);
            sleep(1200);
            // Make the account invulnerable so nothing interrupts the box.
            client.command("infhp");
            client.await("invulnerability", TIMEOUT, (HeadlessClient.Snapshot s) ->
                    s.sawMessage("Invulnerable: true"));

            openOne(client, renderer, shots);
        } finally {
            client.close();
        }
    }

    private static void openOne(HeadlessClient client, WidgetRenderer renderer,
                                File shots) throws IOException {
        // The box is found by waiting until slotOf gives a non-negative slot for BOX, and that
        // same slot is what the click must name.
        client.command("empty");
        sleep(600);
        client.command("petbox");
        HeadlessClient.Snapshot snapshot = client.await("the box to arrive", TIMEOUT,
                s -> s.slotOf(INVENTORY, BOX) >= 0);
        int slot = snapshot.slotOf(INVENTORY, BOX);
        checkTrue("box was granted to the inventory", slot >= 0);

        // Sends the item's first option for that slot; the next step expects this to open
        // interface 36000.
        client.itemOption1(INVENTORY, BOX, slot);

        // A timeout arrives as IOException; the catch prints the slot, the container and chat seen
        // so far, then rethrows so walk still closes the client.
        try {
            snapshot = client.awaitInterface(36000, TIMEOUT);
        } catch (IOException retry) {
            // Report what the client saw before failing.
            System.out.println("  click on slot " + slot + " went unanswered");
            System.out.println("  container: " + Arrays.toString(client.snapshot().container(INVENTORY)));
            System.out.println("  chat: " + client.snapshot().messages());
            throw retry;
        }
        check("box opens the reel", 36000, snapshot.openInterface());
        // Settle on the title being written rather than on the window appearing.
        snapshot = client.awaitString(36003, TIMEOUT);
        // The title must match exactly, while the banner at 36006 only has to be non-blank; the
        // pane and flash checks pin the reel-first starting state.
        check("title", "Pet mystery box", snapshot.string(36003));
        checkNotBlank("banner", snapshot.string(36006));
        checkTrue("reel pane is visible", showing(snapshot, 36020));
        checkTrue("result pane starts hidden", !showing(snapshot, 36022));
        checkTrue("landing flash starts hidden", !showing(snapshot, 36101));

        // Every cell should carry a pet the moment the window opens.
        int[] first = new int[5];
        // Cells are widgets 36120 to 36124 with names at 36130 to 36134; first keeps each cell's
        // first model value, or -1 when a cell has no model.
        for (int cell = 0; cell < 5; cell++) {
            int[] model = snapshot.model(36120 + cell);
            checkTrue("cell " + cell + " opens holding a pet", model != null);
            checkNotBlank("cell " + cell + " opens named", snapshot.string(36130 + cell));
            first[cell] = model == null ? -1 : model[0];
        }
        // Rendered as the window opened, before any spin is awaited.
        capture(renderer, snapshot, new File(shots, "petbox-reel.png"));

        // Catch it spinning rather than sleeping through it: the wait fails
        // if the reel never turns.
        final int centreAtOpen = first[2];
        snapshot = client.await("the reel to move", TIMEOUT, s -> {
            int[] model = s.model(36122);
            return model != null && model[0] != centreAtOpen;
        });
        // Reaching this line means the wait above returned, so this check always passes and only
        // adds the step to the count.
        checkTrue("the reel moved", true);

        // And then it lands.
        snapshot = client.await("the result to be revealed", TIMEOUT,
                s -> s.showing(36022));
        checkTrue("result pane is visible", showing(snapshot, 36022));
        checkTrue("reel pane is hidden", !showing(snapshot, 36020));
        checkNotBlank("the pet is named", snapshot.string(36162));
        checkNotBlank("the result line is set", snapshot.string(36163));

        int[] won = snapshot.model(36161);
        checkTrue("the result shows a pet's model", won != null);
        // A negative slotOf means the box has left the inventory.
        checkTrue("box was consumed", snapshot.slotOf(INVENTORY, BOX) < 0);
        // The first value of the won model, read from 36161, serves both as the item id searched
        // for in the inventory and as the value the centre cell must end on.
        if (won != null) {
            checkTrue("the pet reached the inventory", snapshot.slotOf(INVENTORY, won[0]) >= 0);
            // The centre cell of the reel should hold the pet that was won.
            int[] centre = snapshot.model(36122);
            checkTrue("the reel stopped on the pet it paid",
                    centre != null && centre[0] == won[0]);
            System.out.println("  won item " + won[0] + " - " + snapshot.string(36162));
        }
        // Rendered from the same snapshot the result checks read, so the PNG shows the state that
        // was verified.
        capture(renderer, snapshot, new File(shots, "petbox-result.png"));

        // Close the box.
        client.click(36008);
        // Gives the close click 600 ms before walk's finally closes the client.
        sleep(600);
    }

    private static boolean showing(HeadlessClient.Snapshot snapshot, int widget) {
        // A widget with no hidden flag counts as showing.
        Boolean hidden = snapshot.hidden(widget);
        return hidden == null || !hidden;
    }

    private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot,
                                File target) throws IOException {
        // apply must run before render so the renderer draws this snapshot's strings, models and
        // flags, with 36000 as the root.
        renderer.apply(snapshot);
        renderer.render(36000, target);
        System.out.println("  wrote " + target.getAbsolutePath());
    }

    /**
     * Promotes the account's save to OWNER rights. Returns false when no save
     * or no rights field is found.
     */
    private static boolean grantRights(String user) throws IOException {
        // The capitalised name is tried first, so petboxtest12345 looks for Petboxtest12345.json,
        // then the name as given; both paths are relative to the working directory.
        String capitalised = capitalise(user);
        File save = new File("../server/data/saves/characters/" + capitalised + ".json");
        if (!save.exists()) {
            save = new File("../server/data/saves/characters/" + user + ".json");
        }
        if (!save.exists()) return false;
        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        // Only the first rights field written with one space after the colon and an upper-case
        // value is replaced; unchanged text returns false, which makes main's loop try again.
        String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        if (patched.equals(json)) return false;
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static String capitalise(String text) {
        // An empty string is returned as it is, so charAt(0) is never reached for it.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static boolean notBlank(String text) {
        // Whitespace-only text counts as blank because of trim.
        return text != null && !text.trim().isEmpty();
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // A null expectation passes only on a null actual; otherwise equals decides.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            failures.add(what + ": expected <" + expected + "> but was <" + actual + ">");
        }
    }

    private static void checkNotBlank(String what, String actual) {
        checks++;
        if (!notBlank(actual)) failures.add(what + ": was blank");
    }

    private static void checkTrue(String what, boolean actual) {
        checks++;
        if (!actual) failures.add(what);
    }

    private static void sleep(long millis) {
        // Restores the interrupt flag instead of throwing, so the walk carries on after an
        // interrupted pause.
        try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private static String arg(String[] args, String name, String fallback) {
        // The loop stops one short of the end, so a flag given as the last argument has no value
        // and falls back; the first matching flag wins.
        for (int i = 0; i < args.length - 1; i++) if (args[i].equals(name)) return args[i + 1];
        return fallback;
    }

    private PetBoxTest() {}
}
