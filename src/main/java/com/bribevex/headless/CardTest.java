package com.bribevex.headless;

import com.bribevex.headless.HeadlessClient.Snapshot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the Player Card against a running server.
 *
 *   - by default seeds an account, grants it rights through its save file and
 *     runs as it. --user/--password run as an existing account.
 *
 * The card is editable only on your own and read-only for strangers, so it is
 * checked from both sides.
 */
public final class CardTest {

    /**
     * Upper bound in milliseconds for each wait on the server. It is also the final, longer wait
     * in open.
     */
    private static final long TIMEOUT = 8000L;
    /**
     * Index of the background swatch to pick. Swatch ids step by four from 57310, so index 4 is
     * widget 57326.
     */
    private static final int PICK_BACKGROUND = 4;

    /**
     * Every check adds to checks, and only failing ones add a line here. main reports passed as
     * checks minus failures.size().
     */
    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void main(String[] args) throws Exception {
        String out = arg(args, "--out", "build/headless/card");
        String user = arg(args, "--user", null);
        String password = arg(args, "--password", "test");
        File shots = new File(out);

        // Without --user a fresh account is seeded. Its name is "card" plus the clock in
        // milliseconds modulo 100000, for example card42137.
        boolean seeded = (user == null);
        if (seeded) {
            user = "card" + (System.currentTimeMillis() % 100000L);
            System.out.println("seeding staff account '" + user + "'");
            // Logging in once and closing is what makes the server write a save file. That file is
            // patched next, so the rights take effect from the next login on.
            HeadlessClient seed = HeadlessClient.login(user, password);
            sleep(3000);
            seed.close();
            boolean promoted = false;
            // Up to six tries 1500 ms apart, because the save may not be on disk yet when the
            // session closes.
            for (int i = 0; i < 6 && !promoted; i++) {
                sleep(1500);
                promoted = grantRights(user);
            }
            if (!promoted) {
                System.out.println("could not find a save to grant rights to; pass --user");
                System.exit(1);
            }
        }
        System.out.println("Player Card walk as '" + user + "', shots -> " + out);

        /*
         * Your own card: every section filled, one medallion lit, and a
         * background colour picked from the palette.
         */
        int chosen = walk(user, password, new WidgetRenderer(), shots);

        /*
         * The chosen colour survives logging out and back in.
         */
        reopen(user, password, chosen, new WidgetRenderer(), shots);

        /*
         * A stranger reading the same card sees the same colour and cannot
         * change it.
         */
        stranger(user, password, chosen, new WidgetRenderer(), shots);

        System.out.println();
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        // Any failed check exits with status 1 after listing every failure. A clean run exits
        // normally.
        if (!failures.isEmpty()) {
            for (String f : failures) System.out.println("  FAIL " + f);
            System.exit(1);
        }
        System.out.println("Player Card OK");
    }

    /** Open your card, read it through, and pick a background recolour. */
    private static int walk(String user, String password, WidgetRenderer renderer, File shots) throws IOException {
        HeadlessClient client = HeadlessClient.login(user, password);
        try {
            sleep(2500);
            // Waits until the server confirms this command before the card is opened.
            client.command("infhp");
            client.await("invulnerability", TIMEOUT, s -> s.sawMessage("Invulnerable: true"));

            Snapshot s = open(client, null);
            check("card opens", 57000, s.openInterface());
            s = client.awaitString(57003, TIMEOUT);

            check("card names its subject", capitalise(user), s.string(57003));
            checkNotBlank("card subtitle", s.string(57004));
            checkNotBlank("card hint", s.string(57030));

            checkNotBlank("tier", s.string(57103));
            checkNotBlank("rating band", s.string(57104));
            checkNotBlank("name on the card", s.string(57110));
            checkNotBlank("rating line", s.string(57111));
            checkNotBlank("meta line", s.string(57112));

            // Exactly one medallion is lit - the rest stay hidden.
            checkOneMedallion(s);

            checkNotBlank("season record heading", s.string(57500));
            String currentSeason = s.string(57510);
            // Season 1 must appear on the first record row marked current, and not again on the
            // next row.
            checkTrue("current Season 1 appears once",
                    currentSeason != null && currentSeason.contains("Season 1") && currentSeason.contains("current"));
            checkTrue("current Season 1 is not duplicated",
                    s.string(57511) == null
                            || !s.string(57511).contains("Season 1"));

            int[] figure = s.figure();
            checkTrue("subject's appearance arrives", figure != null);
            checkTrue("appearance describes a figure", drawsSomething(figure));
            checkShowing("card pane", s, 57040, true);
            checkShowing("palette pane", s, 57042, false);
            checkShowing("Customise plate on own card", s, 57016, true);

            checkTiles(s);
            checkKillRows(s);

            // The colour is pushed onto the surface that displays it, not
            // named in a label, so it is checked on the widget itself.
            int baseline = colour(s, 57100);
            // colour returns -1 when no colour was pushed, so this tests that the surface was
            // recoloured at all.
            checkTrue("surface is recoloured", baseline >= 0);
            checkTrue("tile values are recoloured", colour(s, 57140) >= 0);

            // The fifteen-bit wire keeps only the top five bits of each
            // channel, so the low three bits of a pushed colour must be clear.
            checkTrue("pushed colour survives the fifteen-bit wire", (baseline & 0x070707) == 0);

            capture(renderer, s, new File(shots, "card.png"));

            // Into the palette through the Customise plate.
            client.click(57016);

            s = client.awaitString(57300, TIMEOUT);
            checkShowing("palette pane opens", s, 57042, true);
            checkShowing("card pane closes", s, 57040, false);
            checkNotBlank("background caption", s.string(57301));
            checkNotBlank("text caption", s.string(57302));
            checkNotBlank("preview", s.string(57304));
            checkGrid("background", s, 57310, 57360);
            checkGrid("text", s, 57400, 57450);

            capture(renderer, s, new File(shots, "palette.png"));

            // Pick a background. Each swatch takes four widget ids.
            client.click(57310 + PICK_BACKGROUND * 4);
            final int before = baseline;
            // Waits for a value that differs from the baseline. An absent colour does not count as
            // repainted.
            s = client.await("surface repainted", TIMEOUT, snap -> {
                Integer now = snap.colour(57100);
                return now != null && now != before;
            });
            int picked = colour(s, 57100);
            checkTrue("picking a background repaints the surface", picked != before);

            // After recolouring the background, every text swatch still
            // offered must stay readable on it.
            checkContrast(s, picked);

            capture(renderer, s, new File(shots, "palette-picked.png"));

            // Back to the card through the same plate, and read the recolour
            // on the surface itself.
            client.click(57016);
            s = client.await("card pane returns", TIMEOUT, snap -> {
                Boolean hidden = snap.hidden(57040);
                return hidden != null && !hidden;
            });
            checkShowing("card pane returns", s, 57040, true);
            capture(renderer, s, new File(shots, "card-recoloured.png"));

            // Jump to the hub.
            client.click(57020);
            s = client.awaitInterface(58000, TIMEOUT);
            check("hub jump lands", 58000, s.openInterface());

            // The card is opened again so Close can be tested from an open card.
            s = open(client, null);

            // Close really closes.
            client.click(57024);
            s = client.await("card closes", TIMEOUT, snap -> snap.openInterface() != 57000);
            checkTrue("Close closes the card", s.openInterface() != 57000);

            // An unknown name is refused and opens nothing.
            client.command("card thisaccountdoesnotexist");
            s = client.await("unknown name refused", TIMEOUT, snap -> snap.sawMessage("There is no account called"));
            checkTrue("unknown name opens nothing", s.openInterface() != 57000);
            return picked;
        } finally {
            client.close();
        }
    }

    /** The colour must still be there after logging out and back in. */
    private static void reopen(String user, String password, final int chosen, WidgetRenderer renderer, File shots)
            throws IOException {
        // The same account logs in again with retries, since the previous session has only just
        // closed.
        HeadlessClient client = relogin(user, password);
        try {
            sleep(2500);
            Snapshot s = open(client, null);
            // Waits until any colour arrives on the surface before comparing it with the one
            // picked earlier.
            s = client.await("colour restored", TIMEOUT, snap -> snap.colour(57100) != null);
            check("colour survives a logout", chosen, colour(s, 57100));
            capture(renderer, s, new File(shots, "card-after-relog.png"));
        } finally {
            client.close();
        }
    }

    /**
     * A stranger's card shows the owner's colour and is otherwise untouchable.
     *
     * A swatch is clicked directly to show that doing so changes nothing.
     */
    private static void stranger(String owner, String password, int chosen, WidgetRenderer renderer, File shots)
            throws IOException {
        // The visitor is a second account named like the seeded one, with prefix "cardv". It is
        // never granted rights.
        String visitor = "cardv" + (System.currentTimeMillis() % 100000L);
        HeadlessClient client = relogin(visitor, password);
        try {
            sleep(2500);
            Snapshot s = open(client, owner);
            check("a stranger's card opens", 57000, s.openInterface());
            s = client.awaitString(57003, TIMEOUT);
            check("a stranger's card names its subject", capitalise(owner), s.string(57003));
            check("a stranger sees the owner's colour", chosen, colour(s, 57100));

            // No Customise plate on somebody else's card.
            checkShowing("Customise plate on a stranger's card", s, 57016, false);

            // Clicking a swatch anyway must leave the colour as it was.
            client.click(57314);
            sleep(2500);
            s = client.snapshot();
            check("a stranger cannot repaint somebody else's card", chosen, colour(s, 57100));

            capture(renderer, s, new File(shots, "card-stranger.png"));
        } finally {
            client.close();
        }
    }

    private static HeadlessClient relogin(String user, String password) throws IOException {
        IOException last = null;
        // Twelve attempts 2 s apart. If all of them fail, the last IOException is rethrown.
        for (int attempt = 0; attempt < 12; attempt++) {
            try {
                return HeadlessClient.login(user, password);
            } catch (IOException e) {
                last = e;
                sleep(2000);
            }
        }
        throw last;
    }

    /**
     * Open a card by command, retrying a few times with a short wait before a
     * final longer one.
     */
    private static Snapshot open(HeadlessClient client, String subject) throws IOException {
        // Each retry sends the command again and waits 3 s. That makes at most four short tries
        // and one 8 s wait, about 20 s in all.
        for (int attempt = 0; attempt < 4; attempt++) {
            client.command(subject == null ? "card" : "card " + subject);
            try {
                return client.awaitInterface(57000, 3000L);
            } catch (IOException timedOut) {
                // No card opened this time. Try again through the command.
            }
        }
        return client.awaitInterface(57000, TIMEOUT);
    }

    /** Exactly one tier medallion is shown - that is what reads as "this tier". */
    private static void checkOneMedallion(Snapshot s) {
        int shown = 0;
        // Medallions are widgets 57005 to 57012. A medallion whose hidden state is unknown counts
        // as not shown.
        for (int t = 0; t < 8; t++) {
            Boolean hidden = s.hidden(57005 + t);
            if (hidden != null && !hidden.booleanValue()) shown++;
        }
        check("exactly one tier medallion is shown", 1, shown);
    }

    /** All six tiles are filled in each of their three lines. */
    private static void checkTiles(Snapshot s) {
        int filled = 0;
        // Tile t has three lines, at 57130+t, 57140+t and 57150+t. All three must be non-empty.
        for (int t = 0; t < 6; t++) {
            if (notBlank(s.string(57130 + t))
                    && notBlank(s.string(57140 + t))
                    && notBlank(s.string(57150 + t))) {
                filled++;
            }
        }
        check("all six tiles are filled", 6, filled);
    }

    /** Each kill row is shown exactly when it holds text. */
    private static void checkKillRows(Snapshot s) {
        checkNotBlank("kill list header", s.string(57113));
        int mismatched = 0;
        for (int r = 0; r < 5; r++) {
            Boolean hidden = s.hidden(57160 + r);
            boolean carries = notBlank(s.string(57170 + r));
            // A row fails when its hidden state is unknown, or when it is hidden while holding
            // text, or shown while empty.
            if (hidden == null || hidden.booleanValue() == carries) mismatched++;
        }
        check("every kill row matches what it holds", 0, mismatched);
    }

    /** A palette grid offered swatches, painted every one it offered and marked one choice. */
    private static void checkGrid(String what, Snapshot s, int swatches, int rings) {
        int offered = 0, painted = 0, ringed = 0;
        // Twelve swatches per grid, each taking four ids, with one ring per swatch on consecutive
        // ids from rings.
        for (int i = 0; i < 12; i++) {
            Boolean hidden = s.hidden(swatches + i * 4);
            if (hidden != null && !hidden.booleanValue()) {
                offered++;
                if (s.colour(swatches + i * 4) != null) painted++;
            }
            Boolean ringHidden = s.hidden(rings + i);
            if (ringHidden != null && !ringHidden.booleanValue()) ringed++;
        }
        checkTrue(what + " grid offers swatches", offered > 0);
        check(what + " grid paints every offered swatch", offered, painted);

        // Exactly one choice is marked.
        check(what + " grid marks exactly one choice", 1, ringed);
    }

    /**
     * Every text swatch still offered differs from the background by at least
     * 90 points of luminance.
     */
    private static void checkContrast(Snapshot s, int background) {
        int offered = 0, unreadable = 0;
        for (int i = 0; i < 12; i++) {
            Boolean hidden = s.hidden(57400 + i * 4);
            // Hidden swatches and swatches with no colour are skipped, so they count neither as
            // offered nor as unreadable.
            if (hidden == null || hidden.booleanValue()) continue;
            Integer text = s.colour(57400 + i * 4);
            if (text == null) continue;
            offered++;
            // For example, a white background (luminance 255) against mid grey 0x808080 (luminance
            // 128) is 127 apart, so that pair passes.
            if (Math.abs(luminance(background) - luminance(text)) < 90.0) unreadable++;
        }
        checkTrue("text swatches are still offered", offered > 0);
        check("no unreadable text swatch is offered", 0, unreadable);
    }

    private static double luminance(int rgb) {
        // Weighted sum of the 8-bit channels with the Rec. 601 weights. The result runs from 0 for
        // black to 255 for white.
        return 0.299 * ((rgb >> 16) & 0xFF) + 0.587 * ((rgb >> 8) & 0xFF) + 0.114 * (rgb & 0xFF);
    }

    private static void checkShowing(String what, Snapshot s, int widget, boolean shown) {
        Boolean hidden = s.hidden(widget);
        // An unknown hidden state fails the check whether shown or hidden was expected.
        checkTrue(what + (shown ? " is shown" : " is hidden"), hidden != null && hidden.booleanValue() != shown);
    }

    /** True if any appearance slot from 2 to 13 draws something. */
    private static boolean drawsSomething(int[] appearance) {
        if (appearance == null) return false;
        // Slots 0 and 1 are not looked at. The array must have at least 14 entries.
        for (int slot = 2; slot < 14; slot++) {
            if (appearance[slot] != 0) {
                return true;
            }
        }
        return false;
    }

    private static int colour(Snapshot s, int widget) {
        Integer value = s.colour(widget);
        return value == null ? -1 : value.intValue();
    }

    private static void capture(WidgetRenderer renderer, Snapshot s, File out) throws IOException {
        renderer.apply(s);
        // Only interface 57000 is rendered, after the snapshot's state is applied to the renderer.
        renderer.render(57000, out);
        System.out.println("  shot " + out.getPath());
    }

    /** Grants the seeded account owner rights through its save file. */
    private static boolean grantRights(String user) throws IOException {
        // The capitalised file name is tried first, then the name as typed.
        File save = new File("../server/data/saves/characters/" + capitalise(user) + ".json");
        if (!save.exists()) {
            save = new File("../server/data/saves/characters/" + user + ".json");
        }
        if (!save.exists()) return false;
        String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
        // Only the first "rights" value is replaced, and only when it is upper case letters and
        // underscores with one space after the colon.
        String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
        // No match leaves the text unchanged, and false is returned so the caller tries again.
        if (patched.equals(json)) return false;
        Files.write(save.toPath(), patched.getBytes("UTF-8"));
        return true;
    }

    private static String capitalise(String user) {
        // Throws on an empty name, since charAt(0) has no character to read.
        return Character.toUpperCase(user.charAt(0)) + user.substring(1);
    }

    private static void sleep(long ms) {
        // The interrupt flag is restored. Any later sleep on this thread then ends at once with
        // the flag still set.
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }

    private static boolean notBlank(String s) {
        return s != null && s.length() > 0;
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        boolean ok = expected == null ? actual == null : expected.equals(actual);
        if (!ok) failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
    }

    private static void checkTrue(String what, boolean condition) {
        check(what, Boolean.TRUE, condition);
    }

    private static void checkNotBlank(String what, String value) {
        checkTrue(what + " is not blank", notBlank(value));
    }

    private static String arg(String[] args, String key, String def) {
        // A key given as the last argument has no value, so the default is used.
        for (int i = 0; i < args.length - 1; i++) {
            if (key.equals(args[i])) return args[i + 1];
        }
        return def;
    }

    private CardTest() { }
}
