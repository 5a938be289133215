/*
 * Drives three headless logins against a server to make one scripted kill, then replays the stand
 * exhibit a bystander receives, to stress model building offline. main seeds the accounts, patches
 * the first one's save to owner rights, connects all three, issues the roll and kill commands, and
 * polls the bystander's snapshot for the exhibit. After preloading every model the two ghosts and
 * all cached graphics can reference, it ticks the playback 1800 times and builds each fighter on
 * showing ticks. The static skipped counter is shared between build and the final report. Exit
 * status 1 means no exhibit, 2 an unexpected throw, and 0 a finished run.
 */
package com.bribevex.headless;

import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.IdentityKit;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.widget.killcam.KillcamPlayback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Records a scripted kill, waits for the stand exhibit to arrive, then plays it back and builds both
 * ghost fighters' models on every showing tick, reporting any build that throws.
 */
public final class KillcamStandProbe {

    /** Builds that failed only because an asset is streamed on demand by the live client. */
    private static int skipped;

    public static void main(String[] args) throws Exception {
        String password = arg(args, "--password", "test");
        // Modulo 1,000,000 keeps the stamp to at most six digits, so names like prba123456 stay
        // short but differ between runs; all three names share one stamp.
        long stamp = System.currentTimeMillis() % 1000000L;
        String staff = "prba" + stamp;
        String prey = "prbb" + stamp;
        String watcher = "prbc" + stamp;

        // Created before Animation.animations is read, so whatever setup its constructor does
        // comes first; the instance itself is not kept.
        new WidgetRenderer();
        Animation died = Animation.animations[836];
        StringBuilder dur = new StringBuilder();
        for (int i = 0; i < died.frameCount; i++)
            dur.append(died.duration(i)).append(' ');
        System.out.println("PROBE: death 836 frames=" + died.frameCount
                + " loopOffset=" + died.loopOffset + " maxLoops=" + died.maximumLoops
                + " durations=" + dur);

        // Seeding must come before grant, because grant patches a save file that only exists once
        // the account has logged in and been saved.
        seed(password, staff, prey, watcher);
        grant(staff);

        HeadlessClient killer = connect(staff, password);
        HeadlessClient victim = connect(prey, password);
        HeadlessClient bystander = connect(watcher, password);
        // Let the logins settle before issuing commands.
        Thread.sleep(8000);

        killer.command("topkillcam roll");
        Thread.sleep(1500);
        killer.command("killcamsim " + prey);

        Object[] exhibit = null;
        // Polls once a second for at most 40 tries, stopping as soon as the bystander's snapshot
        // holds an exhibit.
        for (int i = 0; i < 40 && exhibit == null; i++) {
            Thread.sleep(1000);
            exhibit = bystander.snapshot().standExhibit();
        }
        if (exhibit == null) {
            System.out.println("PROBE: no exhibit arrived");
            System.exit(1);
        }

        // The exhibit array is positional: indexes 0 and 1 hold the anchor coordinates and index 6
        // the recorded cam bytes.
        int anchorX = (Integer) exhibit[0];
        int anchorY = (Integer) exhibit[1];
        byte[] live = (byte[]) exhibit[6];
        System.out.println("PROBE: exhibit at " + anchorX + "," + anchorY
                + " cam " + live.length + " bytes");

        // The anchor is passed modulo 104, so an x of 3109 becomes 93, while values below 104 pass
        // through unchanged.
        KillcamPlayback pb = KillcamPlayback.exhibit(live, anchorX % 104, anchorY % 104);
        System.out.println("PROBE: " + pb.summary());

        // Warm the model caches for both fighters and for every graphic before building.
        preload(pb.killer());
        preload(pb.victim());
        // Null cache slots are skipped, and model() drops negative ids.
        for (int gid = 0; gid < Graphic.cache.length; gid++)
            if (Graphic.cache[gid] != null)
                model(Graphic.cache[gid].modelId());

        int ok = 0;
        // Cycle numbers 0 to 1799 are fed to tick; builds only happen while the playback reports
        // it is showing, so ok grows by at most two per cycle.
        for (int i = 0; i < 1800; i++) {
            pb.tick(i);
            if (!pb.showing())
                continue;
            ok += build(pb.killer(), "killer", i);
            ok += build(pb.victim(), "victim", i);
        }
        System.out.println("PROBE: built " + ok + " ghost models with no throw"
                + ", " + skipped + " skipped for assets only the live client streams");

        killer.close();
        victim.close();
        bystander.close();
        // System.exit ends the JVM with status 0 whatever threads the clients may still have
        // running.
        System.exit(0);
    }

    /**
     * Loads every model a player's appearance can use: both sexes' equipped models for worn items, and
     * the body models of identity kits.
     */
    private static void preload(Player player) {
        // Equipment values are read by range: 512 and above is an item id plus 512, 256 to 511 an
        // identity kit index plus 256, and lower values are ignored. For example 1512 loads item
        // 1000's six worn models.
        for (int slot = 0; slot < player.equipment.length; slot++) {
            int equipped = player.equipment[slot];
            if (equipped >= 512) {
                ItemDefinition def = ItemDefinition.lookup(equipped - 512);
                if (def == null)
                    continue;
                model(def.equipped_model_male_1);
                model(def.equipped_model_male_2);
                model(def.equippedModelMale3());
                model(def.equipped_model_female_1);
                model(def.equipped_model_female_2);
                model(def.equippedModelFemale3());
            } else if (equipped >= 256) {
                IdentityKit kit = IdentityKit.kits[equipped - 256];
                if (kit != null) {
                    int[] body = kit.bodyModelIds();
                    for (int part = 0; part < body.length; part++)
                        model(body[part]);
                }
            }
        }
    }

    /**
     * Negative ids mean no model and are skipped, so callers can pass every field unfiltered.
     */
    private static void model(int id) {
        if (id >= 0)
            WidgetRenderer.ensureModel(id);
    }

    /** A fetch the client streams on demand — not a rebuild failure. */
    private static boolean onDemand(Throwable thrown) {
        // Matches only a NullPointerException whose message mentions Client.instance; any other
        // throw, including an NPE with a null message, is treated by build as a real failure.
        return thrown instanceof NullPointerException
                && thrown.getMessage() != null
                && thrown.getMessage().contains("Client.instance");
    }

    /** Builds the player's model once; returns 1 on success, 0 otherwise, and exits on an unexpected throw. */
    private static int build(Player player, String label, int i) {
        try {
            Model model = player.getRotatedModel();
            if (model == null) {
                System.out.println("PROBE: " + label + " tick " + i
                        + " model null (alpha " + player.ghostAlpha + ")");
                return 0;
            }
            int faces = model.numTriangles;
            // A shorter alpha array than the face count is only reported, not counted as a
            // failure.
            if (model.face_alpha != null && model.face_alpha.length < faces)
                System.out.println("PROBE: " + label + " tick " + i + " alpha column is "
                        + model.face_alpha.length + " for " + faces + " faces");
            int sum = 0;
            // Each face's alpha is summed as an unsigned byte, and faces with no alpha entry add
            // 0. With four faces of alpha 255, 255, 0 and 0, the mean printed is 510 / 4 = 127.
            for (int t = 0; t < faces; t++)
                sum += model.face_alpha == null || t >= model.face_alpha.length ? 0 : (model.face_alpha[t] & 255);
            // The mean is printed on cycle 0 only, and a zero face count prints 0 instead of
            // dividing.
            if (i == 0)
                System.out.println("PROBE: " + label + " " + faces + " faces, mean alpha "
                        + (faces == 0 ? 0 : sum / faces));
            return 1;
        } catch (Throwable thrown) {
            // On-demand fetch errors are tallied in skipped and return 0, lowering ok without
            // ending the run.
            if (onDemand(thrown)) {
                skipped++;
                return 0;
            }
            System.out.println("PROBE: " + label + " tick " + i + " THREW " + thrown);
            thrown.printStackTrace(System.out);
            // Any other throw prints its stack trace and stops the probe with status 2.
            System.exit(2);
            return 0;
        }
    }

    // ------------------------------------------------------------------
    // Plumbing.
    // ------------------------------------------------------------------

    private static void seed(String password, String... users) throws Exception {
        // Users are seeded one after another, each held 6 seconds, then 4 more seconds pass, so
        // three users take about 22 seconds.
        for (String user : users) {
            HeadlessClient client = connect(user, password);
            // Stay logged in long enough for the account to be created and saved.
            Thread.sleep(6000);
            client.close();
        }
        Thread.sleep(4000);
    }

    private static HeadlessClient connect(String user, String password) throws IOException {
        IOException last = null;
        // Up to 10 attempts 2 seconds apart, rethrowing the last IOException if all fail; an
        // interrupt during the wait restores the interrupt flag and the retries continue.
        for (int i = 0; i < 10; i++) {
            try {
                return HeadlessClient.login(user, password);
            } catch (IOException e) {
                last = e;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        throw last;
    }

    private static void grant(String user) throws Exception {
        for (int i = 0; i < 8; i++) {
            // The save name capitalises only the first letter, so prba12 is read from Prba12.json,
            // relative to the working directory.
            File save = new File("../server/data/saves/characters/"
                    + Character.toUpperCase(user.charAt(0)) + user.substring(1) + ".json");
            if (save.exists()) {
                String text = new String(Files.readAllBytes(save.toPath()), "UTF-8");
                // Only the first rights entry is rewritten; unchanged text (no match, or already
                // OWNER) means another wait of 1.5 seconds, up to 8 tries.
                String patched = text.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
                if (!patched.equals(text)) {
                    Files.write(save.toPath(), patched.getBytes("UTF-8"));
                    return;
                }
            }
            Thread.sleep(1500);
        }
        // Giving up only prints a message, and the probe carries on.
        System.out.println("PROBE: could not grant rights");
    }

    private static String arg(String[] args, String name, String fallback) {
        // Stops one short of the end so a flag in last position has no value and falls back; the
        // first occurrence wins.
        for (int i = 0; i < args.length - 1; i++)
            if (args[i].equals(name))
                return args[i + 1];
        return fallback;
    }

    private KillcamStandProbe() {
    }
}
