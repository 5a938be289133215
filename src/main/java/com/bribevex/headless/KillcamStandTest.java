/*
 * Runs an end-to-end check of the kill cam stand against a live server through three headless
 * clients, counting each assertion in checks and collecting failed ones in failures. main reads
 * options, seeds and grants accounts, then walk drives the scenario: roll the day, record a kill,
 * await the announcement, teleport the bystander to each stand to receive the exhibit, replay that
 * exhibit for 2700 cycles while gathering measurements, and ask who holds the stand. Chat seen
 * along the way is kept in chat and printed only when a check failed, after which the process
 * exits with status 1. checkOnce and checkNeverFinishes keep their own static state so repeated
 * cycles are not counted as new checks.
 */
package com.bribevex.headless;

import com.bribevex.entity.Player;
import com.bribevex.graphics.widget.killcam.KillcamPlayback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * End-to-end check of the Top Kill Cam of the Day stand: records a scripted kill, confirms the
 * announcement and the exhibit sent to bystanders at both stands, then plays the exhibit back tick by
 * tick and checks what the fighters do.
 */
public final class KillcamStandTest {

    /**
     * Milliseconds passed as the timeout to every await in walk.
     */
    private static final long TIMEOUT = 20_000;

    /**
     * The plaque's blow line must contain this number followed by " damage", e.g. "47 damage".
     */
    private static final int FINAL_BLOW = 47;

    /** The title on the stand's plaque. */
    private static final String TITLE = "Top Kill Cam of the Day";

    /** A tile on the lobby island, where the lobby stand is. */
    private static final int LOBBY_X = 1152;
    /**
     * The bystander teleports here to be sent the lobby exhibit.
     */
    private static final int LOBBY_Y = 1560;

    /** The Edgeville arena stand's anchor. */
    private static final int ARENA_X = 3109;
    /**
     * The exact anchor the arena exhibit must report; the bystander teleports to x 3103, six tiles
     * west of it.
     */
    private static final int ARENA_Y = 3499;

    /**
     * How long each seeded login stays up and how long walk waits after connecting; set with
     * --settle.
     */
    private static long settleMs = 20_000;

    /**
     * One line per failed check; a non-empty list makes main exit with status 1.
     */
    private static final List<String> failures = new ArrayList<>();

    /**
     * Messages from awaited snapshots, printed only when a check failed.
     */
    private static final List<String> chat = new ArrayList<>();

    /**
     * Counts checks made, including the aborted-walk and early-finish entries; main prints checks
     * minus failures as the passed count.
     */
    private static int checks;

    private static String host;
    /**
     * With host null and port not positive, connect uses the default login.
     */
    private static int port;

    public static void main(String[] args) throws Exception {
        String password = arg(args, "--password", "test");
        host = arg(args, "--host", null);
        // --port defaults to 0, which connect treats as unset.
        port = Integer.parseInt(arg(args, "--port", "0"));
        settleMs = Long.parseLong(arg(args, "--settle", "20000"));
        long stamp = System.currentTimeMillis() % 1_000_000L;
        String staff = "stnda" + stamp;
        String prey = "stndb" + stamp;
        String watcher = "stndc" + stamp;

        System.out.println("seeding accounts, '" + staff + "' as staff");

        seedAll(password, staff, prey, watcher);
        grant(staff);
        // The watcher gets owner rights as well; it later issues the tele and topkillcam commands.
        grant(watcher);

        // Created before any playback is decoded, so whatever setup its constructor does comes
        // first; the instance is not kept.
        new WidgetRenderer();

        System.out.println("kill cam stand walk");
        try {
            // Exceptions other than IOException still propagate out of main.
            walk(staff, prey, watcher, password);
        } catch (IOException aborted) {
            // Report a cut-short walk as a failure instead of crashing.
            checks++;
            failures.add("the walk did not finish: " + aborted.getMessage());
        }

        System.out.println();
        // Printed as passed over total, e.g. 30/32 when two checks failed.
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        if (!failures.isEmpty()) {
            System.out.println("chat the walk saw:");
            for (String line : chat)
                System.out.println("    " + line);
            for (String failure : failures)
                System.out.println("  FAIL " + failure);
            System.exit(1);
        }
        System.out.println("kill cam stand OK");
    }

    private static void walk(String staff, String prey, String watcher, String password)
            throws IOException {

        // killer connects outside the try, so its failure leaves nothing to close; victim and
        // bystander start null so finally closes only those that connected.
        HeadlessClient killer = connect(staff, password);
        HeadlessClient victim = null;
        HeadlessClient bystander = null;
        try {
            victim = connect(prey, password);
            bystander = connect(watcher, password);
            sleep(settleMs);

            // Roll the day over so the coming kill can take the stand.
            killer.command("topkillcam roll");
            killer.await("the day to roll", TIMEOUT, new HeadlessClient.Condition() {
                @Override
                public boolean test(HeadlessClient.Snapshot s) {
                    return s.sawMessage("day has been rolled over");
                }
            });

            // ------------------------------------------------------------
            // Record a kill.
            // ------------------------------------------------------------

            System.out.println("fighting a scripted kill...");
            killer.command("killcamsim " + prey);

            HeadlessClient.Snapshot killed = killer.await("the kill to be recorded", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return s.sawMessage("Kill cam saved");
                        }
                    });
            // Each awaited snapshot's messages are appended to chat so a failing run can show what
            // the clients saw.
            chat.addAll(killed.messages());
            checkTrue("a kill saves a cam", killed.sawMessage("Kill cam saved"));

            // ------------------------------------------------------------
            // The announcement.
            // ------------------------------------------------------------

            HeadlessClient.Snapshot took = killer.await("the world to announce the stand", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return s.sawMessage("[Kill Cam Stand]");
                        }
                    });
            chat.addAll(took.messages());

            checkTrue("taking the day is announced to the world",
                    took.sawMessage("top kill cam of the day"));

            // A bystander has to go to the lobby stand to be sent the exhibit.
            bystander.command("tele " + LOBBY_X + " " + LOBBY_Y);
            HeadlessClient.Snapshot seen = bystander.await("the exhibit to arrive", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return s.standExhibit() != null;
                        }
                    });
            Object[] exhibit = seen.standExhibit();
            checkTrue("a bystander in the lobby is sent the exhibit", exhibit != null);
            // Without an exhibit the later checks cannot run, so the walk ends after this one
            // failure; finally still closes the clients.
            if (exhibit == null)
                return;

            // Exhibit fields as read here: 0 and 1 anchor, 2 plane, 3 title, 4 the fighters'
            // names, 5 the blow and day text, 6 the cam bytes.
            int anchorX = (Integer) exhibit[0];
            int anchorY = (Integer) exhibit[1];

            check("the exhibit's plaque is titled", TITLE, exhibit[3]);
            checkTrue("the plaque names both fighters", contains((String) exhibit[4], staff) && contains((String) exhibit[4], prey));

            checkTrue("the plaque carries the finishing blow", contains((String) exhibit[5], FINAL_BLOW + " damage"));
            checkTrue("the plaque says which day it is showing", contains((String) exhibit[5], "today"));

            // Strict bounds, so x must lie in 1127 to 1177 and y in 1543 to 1593.
            checkTrue("the anchor is on the lobby island",
                    anchorX > 1126 && anchorX < 1178 && anchorY > 1542 && anchorY < 1594);
            // Compared by equals, so the boxed value at index 2 must be Integer 0.
            check("the exhibit is on the ground plane", 0, exhibit[2]);

            byte[] cam = (byte[]) exhibit[6];
            checkTrue("the exhibit carries a cam", cam != null && cam.length > 0);

            // The second stand, in the Edgeville arena.
            bystander.command("tele 3103 3499");
            // The condition insists on the arena anchor, so an exhibit still held from the lobby
            // stand does not end the wait.
            HeadlessClient.Snapshot atArena = bystander.await("the Edgeville exhibit to arrive", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            Object[] e = s.standExhibit();
                            return e != null && ((Integer) e[0]).intValue() == ARENA_X
                                    && ((Integer) e[1]).intValue() == ARENA_Y;
                        }
                    });
            Object[] arena = atArena.standExhibit();
            checkTrue("a spectator in the Edgeville yard is sent the exhibit", arena != null);
            if (arena != null) {
                check("the Edgeville anchor is the arena's medallion", ARENA_X, arena[0]);
                check("and its northing", ARENA_Y, arena[1]);
                check("the arena exhibit is on the ground plane", 0, arena[2]);
                check("the arena's plaque is titled", TITLE, arena[3]);
                // Both stands must show the same day's cam.
                byte[] arenaCam = (byte[]) arena[6];
                // Compares byte counts only, and needs both arrays present.
                checkTrue("the arena carries the same day's cam",
                        arenaCam != null && cam != null && arenaCam.length == cam.length);
            }

            // ------------------------------------------------------------
            // The loop itself.
            // ------------------------------------------------------------

            KillcamPlayback pb = KillcamPlayback.exhibit(cam, anchorX, anchorY);
            // The lobby cam and lobby anchor are used, so the rebasing check below measures
            // against the lobby anchor.
            checkTrue("the exhibit's bytes decode", pb != null);
            if (pb == null)
                return;
            // Names are expected with the first letter capitalised, e.g. stnda42 as Stnda42.
            check("the killer is named", capitalise(staff), pb.killer().name);
            check("the victim is named", capitalise(prey), pb.victim().name);

            // showingCycles counts every showing cycle across the run, firstShowingRun only those
            // before the first gap, and placedX holds the killer's x from the first showing cycle.
            int showingCycles = 0;
            int placedX = -1;
            int firstShowingRun = 0;
            boolean inFirstShowing = true;
            boolean sawGap = false;
            // Cycles at the start of a showing before either fighter does anything.
            int quietTicks = 0;
            boolean inOpening = true;
            Set<String> attackFrames = new HashSet<String>();
            int hitsplatCycles = 0;
            boolean faced = false;
            int deathCycles = 0;
            // Starts at 100 so any lower health seen during a showing shows up in the check below.
            int minHp = 100;
            for (int i = 0; i < 2700; i++) {
                // tick comes first each cycle; both fighters' animations are then advanced, only
                // while showing, before any field is read.
                boolean running = pb.tick(i);
                checkNeverFinishes(running, i);
                if (pb.showing()) {
                    pb.killer().updateAnimation();
                    pb.victim().updateAnimation();

                    // Each distinct animation and frame pair is collected, so an attack held on
                    // one frame gives one entry and the check below needs at least two.
                    if (pb.killer().emoteAnimation != -1)
                        attackFrames.add(pb.killer().emoteAnimation + ":" + pb.killer().displayedEmoteFrames);
                    if (live(pb.killer(), i) || live(pb.victim(), i))
                        hitsplatCycles++;
                    // Sticky: once either fighter faces the other on any cycle, faced stays true.
                    faced |= facing(pb.killer(), pb.victim()) || facing(pb.victim(), pb.killer());

                    if (pb.dying()) {
                        // Checked once each; later cycles only report a failure.
                        deathCycles++;
                        checkOnce("the victim plays the death animation, not a swing",
                                pb.victim().emoteAnimation == 836);
                        checkOnce("a dead fighter's health bar is empty", pb.victim().currentHealth == 0);
                        // A loopCycleStatus beyond the current cycle means the bar is still due to
                        // show.
                        checkOnce("the bar is still up over the body",
                                pb.victim().loopCycleStatus > i);
                    }
                    minHp = Math.min(minHp, pb.victim().currentHealth);

                    // The opening ends at the first showing cycle where either fighter animates,
                    // the victim shows a graphic, or the victim has a hitsplat up; inOpening never
                    // resets, so only the first showing adds to quietTicks.
                    if (inOpening) {
                        boolean engaged = pb.killer().emoteAnimation != -1
                                || pb.victim().emoteAnimation != -1
                                || pb.victim().graphic != -1
                                || live(pb.victim(), i);
                        if (!engaged)
                            quietTicks++;
                        else
                            inOpening = false;
                    }
                    // Sampled on the first showing cycle only.
                    if (showingCycles == 0)
                        placedX = pb.killer().pathX[0];
                    showingCycles++;
                    if (inFirstShowing)
                        firstShowingRun++;
                } else if (showingCycles > 0) {
                    // A cycle that is not showing after showing has begun marks the gap and closes
                    // the first run.
                    sawGap = true;
                    inFirstShowing = false;
                }
            }
            checkTrue("the exhibit shows its fighters", showingCycles > 0);
            checkTrue("a showing lasts a game tick per recorded frame, not a cycle (was "
                    + firstShowingRun + " cycles)", firstShowingRun >= 270);
            checkTrue("the exhibit goes empty between showings", sawGap);
            checkTrue("the exhibit never finishes", !pb.finished());
            checkTrue("the fighters are rebased onto the stand, not the viewer",
                    Math.abs(placedX - anchorX) <= 8);
            checkTrue("an attack plays through more than one animation frame (saw "
                    + attackFrames.size() + ")", attackFrames.size() > 1);
            // hitsplatCycles counts cycles where either fighter has any hitsplat up, summed over
            // all showings.
            checkTrue("a hitsplat stays up long enough to read (was "
                    + hitsplatCycles + " cycles)", hitsplatCycles >= 70);
            checkTrue("the fighters turn towards each other", faced);
            checkTrue("the fighters stand still for a beat before the fight starts ("
                    + quietTicks + " cycles)", quietTicks >= 30);

            checkTrue("the victim dies at the end of every showing (" + deathCycles
                    + " cycles)", deathCycles >= 90);
            checkTrue("the victim loses health during the fight (lowest " + minHp + "%)",
                    minHp < 100);
            // Read after the loop; any ghostAlpha from 1 to 255 passes.
            checkTrue("the fighters are ghosts", pb.killer().ghostAlpha > 0
                    && pb.killer().ghostAlpha <= 255);

            // ------------------------------------------------------------
            // Who holds the stand is answerable by anyone.
            // ------------------------------------------------------------

            bystander.command("topkillcam");
            HeadlessClient.Snapshot read = bystander.await("the command to answer", TIMEOUT,
                    new HeadlessClient.Condition() {
                        @Override
                        public boolean test(HeadlessClient.Snapshot s) {
                            return s.sawMessage(TITLE);
                        }
                    });
            chat.addAll(read.messages());
            checkTrue("::topkillcam names the holder", read.sawMessage(capitalise(staff)));
            checkTrue("::topkillcam explains the score", read.sawMessage("Score "));
            checkTrue("::topkillcam says where the stand is", read.sawMessage("north-east"));
        } finally {
            // Runs even when a check returns early or an IOException escapes.
            close(killer);
            close(victim);
            close(bystander);
        }
    }

    /** Whether {@code actor} is facing a tile next to or on {@code target}'s position. */
    private static boolean facing(Player actor, Player target) {
        // A faceX of 0 counts as facing nothing. Face coordinates are halved before comparing with
        // path tiles, so a faceX of 201 gives 100, which passes against a target at x 101.
        if (actor.faceX == 0)
            return false;
        return Math.abs(actor.faceX / 2 - target.pathX[0]) <= 1
                && Math.abs(actor.faceY / 2 - target.pathY[0]) <= 1;
    }

    /** Whether {@code actor} has a hitsplat up at {@code cycle}. */
    private static boolean live(Player actor, int cycle) {
        // True if any slot's loop cycle lies beyond cycle; slots at or before it have expired.
        for (int slot = 0; slot < actor.hitsLoopCycle.length; slot++)
            if (actor.hitsLoopCycle[slot] > cycle)
                return true;
        return false;
    }

    /**
     * Messages already checked by checkOnce.
     */
    private static final Set<String> once = new HashSet<String>();

    /** One checked assertion per distinct fact; later failures are still recorded. */
    private static void checkOnce(String message, boolean passed) {
        // Only the first call per message adds to checks; later calls add a failure whenever they
        // fail, without adding a check, so one fact can add several failures.
        if (once.add(message))
            checkTrue(message, passed);
        else if (!passed)
            failures.add(message + ": failed on a later cycle");
    }

    /** Set once playback has been seen to stop, so the failure is reported only once. */
    private static boolean finishedEarly;

    private static void checkNeverFinishes(boolean running, int cycle) {
        // Only the first stop counts, adding one check and one failure; later stopped cycles are
        // ignored.
        if (!running && !finishedEarly) {
            finishedEarly = true;
            checks++;
            failures.add("the exhibit stopped at cycle " + cycle + " instead of looping");
        }
    }

    /**
     * Logs every user in at once, each on its own thread and held for settleMs, then joins them
     * all, so seeding takes about settleMs rather than three times that. A failed login only
     * prints a message, and the other users are still seeded.
     */
    private static void seedAll(final String password, String... users) throws Exception {
        List<Thread> threads = new ArrayList<Thread>();
        for (final String user : users) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HeadlessClient client = connect(user, password);
                        sleep(settleMs);
                        client.close();
                    } catch (IOException e) {
                        System.out.println("could not seed " + user + ": " + e.getMessage());
                    }
                }
            }, "seed-" + user);
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads)
            thread.join();
    }

    private static void grant(String user) throws Exception {
        for (int i = 0; i < 8; i++) {
            // Eight tries 1.5 seconds apart; giving up ends the test with status 1.
            if (grantRights(user))
                return;
            sleep(1500);
        }
        System.out.println("could not grant rights to " + user);
        System.exit(1);
    }

    private static boolean grantRights(String user) throws IOException {
        File save = new File("../server/data/saves/characters/"
                + capitalise(user) + ".json");
        // The capitalised file name is tried first, then the name as given.
        if (!save.exists())
            save = new File("../server/data/saves/characters/" + user + ".json");
        if (!save.exists())
            return false;
        String text = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        String patched = text.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        // Returns false when nothing changed, which includes a save already marked OWNER, so grant
        // retries in that case too.
        if (patched.equals(text))
            return false;
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static HeadlessClient connect(String user, String password) throws IOException {
        IOException last = null;
        for (int i = 0; i < 8; i++) {
            try {
                return (host == null && port <= 0)
                        ? HeadlessClient.login(user, password)
                        : HeadlessClient.login(host == null ? "127.0.0.1" : host,
                        port > 0 ? port : 43595, user, password);
            } catch (IOException e) {
                last = e;
                sleep(2000);
            }
        }
        throw last;
    }

    private static void close(HeadlessClient client) {
        if (client != null)
            client.close();
    }

    private static String capitalise(String user) {
        // Upper-cases only the first character; an empty string would throw.
        return Character.toUpperCase(user.charAt(0)) + user.substring(1);
    }

    private static void sleep(long millis) {
        try {
            // An interrupt ends the wait early and restores the interrupt flag instead of
            // throwing.
            Thread.sleep(millis);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean contains(String text, String needle) {
        // Case-insensitive on both sides; a null text is simply no match.
        return text != null && text.toLowerCase().contains(needle.toLowerCase());
    }

    private static void check(String message, Object expected, Object actual) {
        // Every call counts once; equality uses equals, so boxed numbers compare by value and a
        // null expected matches only null.
        checks++;
        boolean same = expected == null ? actual == null : expected.equals(actual);
        if (!same)
            failures.add(message + ": expected [" + expected + "] but was [" + actual + "]");
    }

    private static void checkTrue(String message, boolean passed) {
        // The boolean is boxed to compare with Boolean.TRUE.
        check(message, Boolean.TRUE, passed);
    }

    private static String arg(String[] args, String name, String fallback) {
        // Stops one short of the end so a trailing flag falls back; the first occurrence wins.
        for (int i = 0; i < args.length - 1; i++)
            if (args[i].equals(name))
                return args[i + 1];
        return fallback;
    }

    private KillcamStandTest() {
    }
}
