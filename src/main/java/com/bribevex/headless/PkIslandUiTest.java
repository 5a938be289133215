package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the island's UI on a live server, from what the client is actually
 * handed.
 *
 * <p>A headless client joins the muster with :pkisland, checks and renders the
 * HUD overlay, toggles the plate between Leave and Join, then opens the help
 * view, selects every topic and waits for the fresh content to arrive. Each
 * screen is also drawn to a PNG for a human to eyeball.
 *
 * <p>Run against a live world: <pre>
 *   java -cp ...:build/headless com.bribevex.headless.PkIslandUiTest \
 *       --user example_user --password test
 * </pre>
 */
public final class PkIslandUiTest {

	private static final long TIMEOUT = 10_000;
	/** A fresh character runs the intro deck first. */
	private static final long OPEN_TIMEOUT = 45_000;
	private static final int INTRO_DECK = 33000;
	private static final int INTRO_SKIP = 20;

	private static final String[] TOPICS = {
		"The drop", "Arming up", "The fog", "Placings"
	};
	private static final int FOG_TOPIC = 2;

	/** Where the help view's map sits, and its size in pixels. */
	private static final int MAP_X = 14;
	private static final int MAP_Y = 46;
	private static final int MAP_PX = 236;

	private static final List<String> failures = new ArrayList<>();
	private static int checks;

	public static void main(String[] args) throws Exception {
		String out = arg(args, "--out", "build/headless/pkisland-ui");
		// With no --user, a new name is made on each run, so the account is usually fresh and
		// meets the intro deck.
		String user = arg(args, "--user", "isle" + (System.currentTimeMillis() % 100000));
		String pass = arg(args, "--password", "test");
		File outDir = new File(out);
		outDir.mkdirs();

		WidgetRenderer.boot();
		WidgetRenderer renderer = new WidgetRenderer();

		HeadlessClient ctl = HeadlessClient.login(user, pass);
		try {
			// A fresh account opens on the intro deck; skip it if it shows up.
			try {
				// A missed deck surfaces as an IOException when the wait times out, which is why
				// the catch treats it as already seen.
				ctl.awaitInterface(INTRO_DECK, OPEN_TIMEOUT);
				ctl.click(INTRO_DECK + INTRO_SKIP);
			} catch (IOException e) {
				System.out.println("  no intro deck; account has already been through it");
			}
			sleep(2500);

			ctl.command("pkisland");
			HeadlessClient.Snapshot s =
				ctl.awaitWalkableInterface(59000, TIMEOUT);
			check("the overlay opens on joining the muster",
				59000, s.walkableInterface());

			s = ctl.awaitString(hud(20), TIMEOUT);
			check("overlay title", "PK ISLAND", s.string(hud(20)));

			check("a queued player reads QUEUED", "QUEUED", s.string(hud(21)));
			checkTrue("the headline counts the queue",
				String.valueOf(s.string(hud(22))).contains("QUEUED"));
			checkTrue("the line says what is being waited for",
				String.valueOf(s.string(hud(23))).toLowerCase().contains("waiting"));
			checkNotBlank("the note carries a rule", s.string(hud(24)));
			check("the plate offers to leave", "Leave",
				s.string(hud(8) + 3));

			int[] m = meter(s);
			check("meter is in muster mode", 0, m[0]);
			check("one queued player lights one pip", 1, m[1]);
			check("the pip row is the roster cap",
				16, m[2]);
			check("nothing to count down to yet", -1, m[3]);
			check("meter state is waiting", 0, m[4]);

			capture(renderer, s, 59000, new File(outDir, "island-hud-queued.png"));

			// Leaving turns the plate into Join.
			ctl.click(hud(8));
			s = awaitPlate(ctl, "Join");
			check("leaving turns the plate into Join", "Join",
				s.string(hud(8) + 3));
			check("a player off the queue reads WAITING",
				"WAITING", s.string(hud(21)));
			check("an empty queue lights no pips", 0, meter(s)[1]);
			checkTrue("the note tells them how to join",
				String.valueOf(s.string(hud(24))).contains("::pkisland"));
			capture(renderer, s, 59000, new File(outDir, "island-hud-idle.png"));

			// And Join puts them straight back on it.
			ctl.click(hud(8));
			s = awaitPlate(ctl, "Leave");
			check("the plate joins them straight back", 1, meter(s)[1]);

			// The walkable overlay stays up after a tick.
			checkTrue("the overlay is still up after a tick",
				ctl.snapshot().walkableInterface() == 59000);

			// ---- help view ----

			ctl.click(hud(4));
			s = ctl.awaitInterface(61000, TIMEOUT);
			check("the help plate opens the help view", 61000, s.openInterface());
			s = ctl.awaitString(help(3), TIMEOUT);
			check("help title", "PK Island", s.string(help(3)));
			checkNotBlank("the line under the map", s.string(help(11)));

			for (int t = 0; t < TOPICS.length; t++) {
				check("row " + t + " is the right topic", TOPICS[t],
					plain(rowName(s, t)));
				checkNotBlank("row " + t + " summary", rowNote(s, t));
			}
			// The help view has four rows. With four topics this loop is empty and only checks
			// anything if TOPICS shrinks.
			for (int t = TOPICS.length; t < 4; t++) {
				check("unused row " + t + " is blank", "", rowName(s, t));
			}

			checkPins(s);
			// The first topic must already be selected when the view opens, since no click comes
			// before this check.
			checkTopic(s, 0);
			checkTrue("the fog rings are hidden on the first topic",
				!s.showing(help(7)));
			capture(renderer, s, 61000, new File(outDir, "island-help-drop.png"));

			// Cycle through the remaining topics.
			String[] slugs = {"drop", "arming", "fog", "placings"};
			// Topic 0 was checked above, so the cycle starts at 1. Each slug is indexed in step
			// with TOPICS.
			for (int t = 1; t < TOPICS.length; t++) {
				s = selectTopic(ctl, t);
				check("selecting row " + t + " moves the well",
					TOPICS[t], s.string(help(13)));
				checkTopic(s, t);
				capture(renderer, s, 61000,
					new File(outDir, "island-help-" + slugs[t] + ".png"));
			}

			// Only the fog topic draws the rings and their captions.
			s = selectTopic(ctl, FOG_TOPIC);
			checkTrue("the fog topic draws the rings",
				s.showing(help(7)));
			for (int r = 0; r < 3; r++) {
				int id = help(8 + r);
				checkTrue("fog caption " + r + " is shown", s.showing(id));
				checkNotBlank("fog caption " + r, s.string(id));
			}

			s = selectTopic(ctl, 0);
			checkTrue("leaving the fog topic takes the rings with it",
				!s.showing(help(7)));

			// The placings strip names first place and pays it a stack.
			s = selectTopic(ctl, 3);
			checkTrue("the placings strip names first place",
				"1st".equals(s.string(help(202))));
			int[] top = s.item(help(201));
			// item[0] is the item id and item[1] the amount, so a single coin fails.
			checkTrue("first place is a pile of blood money, not one coin",
				top != null && top.length > 1 && top[1] > 1);

			ctl.click(help(24));
			s = ctl.await("the help view to close", TIMEOUT, new HeadlessClient.Condition() {
				@Override
				public boolean test(HeadlessClient.Snapshot x) {
					return x.openInterface() != 61000;
				}
			});
			check("closing help leaves the overlay up", 59000, s.walkableInterface());

			ctl.command("pkisland leave");
			sleep(1200);
		} finally {
			// The client is closed even when a wait throws. A thrown wait skips the summary and
			// leaves by exception instead.
			ctl.close();
		}

		System.out.println();
		System.out.println(checks + " checks, " + failures.size() + " failed");
		for (String f : failures) System.out.println("  FAIL  " + f);
		// Exits with 1 when any check failed.
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	/** Checks a topic's heading, copy lines and kit strip. */
	private static void checkTopic(HeadlessClient.Snapshot s, int t) {
		check("topic " + t + " heading", TOPICS[t], s.string(help(13)));
		for (int i = 0; i < 4; i++) {
			checkNotBlank("topic " + t + " copy line " + i,
				s.string(help(14 + i)));
		}
		checkNotBlank("topic " + t + " kit heading", s.string(help(19)));
		for (int k = 0; k < 4; k++) {
			// Kit slots take blocks of four from 200, with the item at +1 and the caption at +2.
			// Slot 0's item, 61201, is the same child the placings check reads as first place.
			int base = 200 + k * 4;
			int[] item = s.item(help(base + 1));
			checkTrue("topic " + t + " kit slot " + k + " holds an item",
				item != null && item.length > 0 && item[0] > 0);
			checkNotBlank("topic " + t + " kit caption " + k,
				s.string(help(base + 2)));
		}
	}

	/** Each camp pin and its caption must be shown, named and placed on the map. */
	private static void checkPins(HeadlessClient.Snapshot s) {
		for (int c = 0; c < 4; c++) {
			// Camp pins take blocks of four from 300, with the caption at +2. Offsets are relative
			// to the map, so MAP_X and MAP_Y are added before the bounds are tested.
			int base = 300 + c * 4;
			checkTrue("camp pin " + c + " is shown", s.showing(help(base)));
			int text = help(base + 2);
			checkTrue("camp pin " + c + " is captioned", s.showing(text));
			checkNotBlank("camp " + c + " name", s.string(text));

			int[] at = s.offset(help(base));
			checkTrue("camp pin " + c + " was placed", at != null);
			if (at != null) {
				int px = MAP_X + at[0];
				int py = MAP_Y + at[1];
				checkTrue("camp pin " + c + " is on the map",
					px >= 6 && px <= MAP_X + MAP_PX
						&& py >= 26 && py <= MAP_Y + MAP_PX);
				int[] label = s.offset(text);
				checkTrue("camp caption " + c + " was placed", label != null);
				if (label != null) {
					// A caption must start no lower than 8 pixels above the map's bottom edge, so
					// ty runs from 46 to 274.
					int ty = MAP_Y + label[1];
					checkTrue("camp caption " + c + " is inside the map",
						ty >= MAP_Y && ty <= MAP_Y + MAP_PX - 8);
				}
			}
		}
	}

	private static HeadlessClient.Snapshot selectTopic(HeadlessClient ctl, int t) throws IOException {
		ctl.click(help(100 + t * 8));
		final String want = TOPICS[t];
		return ctl.await("topic " + t + " to open", TIMEOUT, new HeadlessClient.Condition() {
			@Override
			public boolean test(HeadlessClient.Snapshot x) {
				return want.equals(x.string(help(13)));
			}
		});
	}

	private static HeadlessClient.Snapshot awaitPlate(HeadlessClient ctl, final String label) throws IOException {
		return ctl.await("the plate to read " + label, TIMEOUT, new HeadlessClient.Condition() {
			@Override
			public boolean test(HeadlessClient.Snapshot x) {
				return label.equals(x.string(hud(8) + 3));
			}
		});
	}

	/**
	 * The meter arrives as one pipe-separated string; a missing or malformed
	 * field reads as -99.
	 */
	private static int[] meter(HeadlessClient.Snapshot s) {
		// The meter string carries five fields in order: mode, pips lit, roster cap, countdown and
		// state, so "0|1|16|-1|0" gives [0, 1, 16, -1, 0]. A missing string becomes "null", which
		// fails to parse and leaves every field at -99. Extra fields are dropped and short strings
		// leave the tail at -99.
		String raw = String.valueOf(s.string(hud(25)));
		String[] f = raw.split("\\|");
		int[] out = new int[5];
		java.util.Arrays.fill(out, -99);
		for (int i = 0; i < out.length && i < f.length; i++) {
			try { out[i] = Integer.parseInt(f[i].trim()); } catch (NumberFormatException ignored) {}
		}
		return out;
	}

	private static String rowName(HeadlessClient.Snapshot s, int t) {
		// Each help row takes a block of eight children from 100, with its name at +3 and its note
		// at +4; row 2 starts at 61116 and names itself at 61119.
		return s.string(help(100 + t * 8 + 3));
	}

	private static String rowNote(HeadlessClient.Snapshot s, int t) {
		return s.string(help(100 + t * 8 + 4));
	}

	private static int hud(int child) { return 59000 + child; }

	private static int help(int child) { return 61000 + child; }

	private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot s,
			int root, File file) throws IOException {
		renderer.apply(s);
		renderer.render(root, file);
		System.out.println("  shot " + file.getPath());
	}

	/** Strips leading five-character inline colour tags. */
	private static String plain(String s) {
		while (s != null && s.startsWith("@") && s.length() > 5) s = s.substring(5);
		return s;
	}

	private static void check(String what, Object want, Object got) {
		checks++;
		boolean ok = want == null ? got == null : want.equals(got);
		if (!ok) failures.add(what + ": expected <" + want + "> got <" + got + ">");
	}

	private static void check(String what, int want, int got) {
		// Boxing makes the Object overload compare values rather than references.
		check(what, Integer.valueOf(want), Integer.valueOf(got));
	}

	private static void checkTrue(String what, boolean got) {
		checks++;
		if (!got) failures.add(what);
	}

	private static void checkNotBlank(String what, String got) {
		checks++;
		if (got == null || got.trim().isEmpty()) failures.add(what + ": blank");
	}

	private static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	private static String arg(String[] args, String key, String dflt) {
		// A key given last with no value after it falls back to the default.
		for (int i = 0; i < args.length - 1; i++) if (args[i].equals(key)) return args[i + 1];
		return dflt;
	}

	private PkIslandUiTest() {}
}
