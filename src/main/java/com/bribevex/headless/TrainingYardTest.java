/*
 * Runs an end-to-end check of the pool against a running server through HeadlessClient, and
 * finishes with a tally and an exit code. It reads the pool's object id and tile from the server's
 * training_yard.json before any login. Without --user, it logs a fresh account in once so a save
 * file exists, then patches that save to OWNER rights. After that, walk opens a new session and
 * does the scripted steps: spawn and wield the dagger, go to the lobby, click the pool until the
 * restore line appears, and read the special meter. Every check adds to the shared static checks
 * and failures, and main exits with status 1 if any failed.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Autotest for the Training Yard.
 *
 * <p>Spawns and wields the dragon dagger on a staff account, goes to the
 * lobby, clicks the pool and checks that the special attack bar reads 100%.
 */
public final class TrainingYardTest {

    /**
     * Milliseconds that each await call may wait before it gives up with an IOException.
     */
    private static final long TIMEOUT = 20_000;
    /** How often the pool is clicked before giving up. */
    private static final int CLICK_ATTEMPTS = 4;

    private static final int DRAGON_DAGGER = 5698;
    /**
     * Container id that both slotOf and equip use for the inventory.
     */
    private static final int INVENTORY = 3214;
    /** The special bar and its fill percentage label. */
    private static final int SPECIAL_METER = 7586;

    /**
     * Shared by check and main: main prints checks minus failures as the pass count.
     */
    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        String out = arg(args, "--out", "build/headless/trainingyard");

        // The manifest is parsed before any account is created, so a missing or malformed
        // training_yard.json stops the run with an IOException and leaves no account seeded.
        int[] pool = poolTile();
        int poolObject = poolObject();
        System.out.println("pool object " + poolObject + " at " + pool[0] + "," + pool[1]);

        if (user == null) {
            // The name comes from the clock modulo 100000, so a clock value of 1234567 ms gives
            // "tytest34567".
            user = "tytest" + (System.currentTimeMillis() % 100_000);
            System.out.println("seeding staff account '" + user + "'");
            // This first login exists only so the server writes a save file for grantRights to
            // patch. walk then logs in again in a separate session.
            HeadlessClient seed = HeadlessClient.login(user, password);
            Thread.sleep(3_000);
            seed.close();
            boolean granted = false;
            // Up to six tries 1.5 s apart, about 9 s in all, because grantRights returns false
            // while the save file is absent or has no rights entry to replace.
            for (int i = 0; i < 6 && !granted; i++) {
                Thread.sleep(1_500);
                granted = grantRights(user);
            }
            if (!granted) {
                System.out.println("could not grant rights; pass --user");
                System.exit(1);
            }
        }

        walk(user, password, poolObject, pool, new File(out));

        System.out.println();
        // For example, 5 checks with 1 failure prints "4/5 checks passed".
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            for (String failure : failures) { System.out.println("  FAIL " + failure); }
            System.exit(1);
        }
        System.out.println("training yard OK");
    }

    /**
     * One scripted session: spawn and wield the dagger, go to the lobby,
     * click the pool and read the special bar.
     */
    private static void walk(String user, String password, int poolObject,
                             int[] pool, File shots) throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            sleep(2_500);
            client.closeInterface();
            // The staff commands are sent one after another with fixed pauses between them,
            // because nothing here waits for an acknowledgement.
            client.command("master");
            sleep(1_200);
            client.command("empty");
            sleep(1_200);

            // Spawn the spec item the way a player would: the command puts
            // it in the inventory.
            client.command("item " + DRAGON_DAGGER + " 1");
            // Nothing catches a timeout here, so if the dagger never appears the IOException
            // leaves walk and main, and the finally block still closes the client.
            HeadlessClient.Snapshot snapshot = client.await(
                    "the dragon dagger in the inventory", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot snapshot) {
                            return snapshot.slotOf(INVENTORY, DRAGON_DAGGER) >= 0;
                        }
                    });
            int slot = snapshot.slotOf(INVENTORY, DRAGON_DAGGER);
            check("the dragon dagger spawned", true, slot >= 0);

            // Wields from the inventory slot that the awaited snapshot reported.
            client.equip(DRAGON_DAGGER, slot, INVENTORY);
            snapshot = client.await("the special bar", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot snapshot) {
                            return snapshot.string(SPECIAL_METER) != null;
                        }
                    });
            check("the special bar is on screen", true, snapshot.string(SPECIAL_METER) != null);

            // Go to the lobby, where the pool is clicked.
            client.command("lobby");
            sleep(2_500);
            client.closeInterface();

            HeadlessClient.Snapshot restored = null;
            // Clicks at most CLICK_ATTEMPTS times and stops as soon as a restore line is seen. Any
            // open interface is closed before each click. The worst case is 4 × (20 s + 1.5 s),
            // about 86 s.
            for (int i = 0; i < CLICK_ATTEMPTS && restored == null; i++) {
                client.closeInterface();
                // Only the first two numbers of the manifest tile are sent as the click position.
                client.objectFirstClick(poolObject, pool[0], pool[1]);
                try {
                    restored = client.await("the pool's restore line", TIMEOUT,
                            new HeadlessClient.Condition() {
                                public boolean test(HeadlessClient.Snapshot snapshot) {
                                    return snapshot.sawMessage("The pool restores you");
                                }
                    });
                } catch (IOException notReachable) {
                    sleep(1_500);            // no restore line in time: click again
                }
            }
            check("clicking the pool restores the clicker", true, restored != null);
            // Without a restore snapshot there is no meter to read, so only the restore check has
            // been recorded.
            if (restored == null) return;
            // The bar is read from the same snapshot that saw the restore line. contains is a
            // substring test, so any text with "100%" in it passes.
            String bar = restored.string(SPECIAL_METER);
            check("the special attack bar reads 100%", true,
                    bar != null && bar.contains("100%"));
            if (bar != null) System.out.println("special meter: " + bar);

            if (shots != null) shots.mkdirs();
        } finally {
            client.close();
        }
    }

    /** The pool's object id, read from the manifest the server loaded it from. */
    private static int poolObject() throws IOException {
        // poolBlock returns the manifest from the pool key to the end, so this takes the first
        // "object" number that appears after that key.
        Matcher id = Pattern.compile("\"object\"\\s*:\\s*(\\d+)").matcher(poolBlock());
        if (!id.find()) throw new IOException("training_yard.json has no pool object");
        return Integer.parseInt(id.group(1));
    }

    /**
     * A tile of the pool, read from the manifest the server loaded it
     * from rather than hardcoded, so the clicked object matches what the
     * server registered.
     */
    private static int[] poolTile() throws IOException {
        // Captures the first three numbers of the first inner array under "tiles". For example,
        // "tiles": [[3200, 3400, 0]] gives {3200, 3400, 0}.
        Matcher tile = Pattern.compile("\"tiles\"\\s*:\\s*\\[\\s*\\[\\s*(\\d+),\\s*(\\d+),\\s*(\\d+)")
                .matcher(poolBlock());
        if (!tile.find()) throw new IOException("training_yard.json has no pool tile");
        return new int[]{Integer.parseInt(tile.group(1)), Integer.parseInt(tile.group(2)),
                Integer.parseInt(tile.group(3))};
    }

    private static String poolBlock() throws IOException {
        String manifest = manifest();
        // Finds the first quoted "pool" key. Everything before it is dropped so that later
        // searches start at the pool entry.
        int pool = manifest.indexOf("\"pool\"");
        if (pool < 0) throw new IOException("training_yard.json has no pool block");
        return manifest.substring(pool);
    }

    private static String manifest() throws IOException {
        // Tries the path one level up first, then the path relative to the working directory. If
        // neither exists, readAllBytes throws an IOException.
        File file = new File("../server/data/definitions/training_yard.json");
        if (!file.exists()) file = new File("server/data/definitions/training_yard.json");
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Sets the saved rights to OWNER so a fresh account can use staff commands. */
    private static boolean grantRights(String user) throws IOException {
        // Capitalises the first letter, so "tytest34567" is looked up as Tytest34567.json first
        // and then under the name as given.
        String stem = Character.toUpperCase(user.charAt(0)) + user.substring(1);
        File save = new File("../server/data/saves/characters/" + stem + ".json");
        if (!save.exists()) save = new File("../server/data/saves/characters/" + user + ".json");
        if (!save.exists()) return false;
        String text = new String(java.nio.file.Files.readAllBytes(save.toPath()), "UTF-8");
        // Only the first "rights": "…" entry is replaced, and it must have exactly one space after
        // the colon. The method returns false when nothing matched or when the value was already
        // OWNER, because in both cases the text is unchanged.
        String patched = text.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        if (patched.equals(text)) return false;
        java.nio.file.Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // Compares null safely. The boolean actual is autoboxed, so Boolean.TRUE equals true.
        boolean ok = expected == null ? actual == null : expected.equals(actual);
        System.out.println((ok ? "  ok   " : "  FAIL ") + what
                + (ok ? "" : " (wanted " + expected + ", got " + actual + ")"));
        // The failure text is kept so main can list it again after the tally.
        if (!ok) failures.add(what + " (wanted " + expected + ", got " + actual + ")");
    }

    private static void sleep(long ms) {
        // An interrupt ends the pause early and sets the thread's interrupt flag again, so the
        // caller can still see it.
        try { Thread.sleep(ms); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
    }

    private static String arg(String[] args, String name, String fallback) {
        // Stops one short of the end, so a trailing flag with no value falls back to the default.
        // The first match wins.
        for (int i = 0; i < args.length - 1; i++) if (args[i].equals(name)) return args[i + 1];
        return fallback;
    }
}
