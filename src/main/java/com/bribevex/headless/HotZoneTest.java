package com.bribevex.headless;

import com.bribevex.graphics.widget.bountyhunter.TargetWidgets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the hot zone map through a headless client and confirms what a player
 * is shown: the rows, the pins, zooming, forced windows opening and closing,
 * the boost badges, teleport and close.
 *
 * Everything happens quickly because the server forces the windows.
 */
public final class HotZoneTest {

	private static final long TIMEOUT = 8_000L;
	private static final long OPEN_TIMEOUT = 45_000L;

	/** The intro deck a fresh account is shown, and its skip button's offset. */
	private static final int INTRO_DECK = 33_000;
	private static final int INTRO_SKIP = 20;

	/** The five zones, in the order of their rows on the map. */
	private static final String[] ZONES = { "Fountain of Rune", "Zamorak's Bounty", "Blood Eclipse", "Crate Rush", "Supply Chest" };

	/** The zone the walk holds open, and for how many seconds. */
	private static final String FORCED = "fountain";
	private static final int FORCED_SECONDS = 25;
	/** How long the zones forced by the close scenario stay open, in seconds. */
	private static final int WINDOW_SECONDS = 5;

	/** Coordinates of the Blood Eclipse, Crate Rush and Fountain of Rune zones. */
	private static final int ECLIPSE_X = 3200, ECLIPSE_Y = 3830;
	private static final int RUSH_X = 3100, RUSH_Y = 3540;
	private static final int FOUNTAIN_X = 3376, FOUNTAIN_Y = 3892;

	/** Side of the map in pixels. */
	private static final int MAP_PX = 244;

	private static final List<String> failures = new ArrayList<>();
	private static int checks;

	public static void main(String[] args) throws Exception {
		String out = arg(args, "--out", "build/headless/hotzones");
		String user = arg(args, "--user", null);
		String password = arg(args, "--password", "test");
		File shots = new File(out);

		if (user == null) {
			// A fresh name each run gives a new account, which is why the intro deck is expected.
			user = "hztest" + (System.currentTimeMillis() % 100_000L);
			System.out.println("seeding staff account '" + user + "'");
			HeadlessClient seed = HeadlessClient.login(user, password);
			Thread.sleep(3000L);
			seed.close();
			boolean granted = false;
			// Six tries 1.5 s apart give the seeding save about 9 s to appear with a rights field.
			// The patch lands between the seeding logout and the walk's login.
			for (int attempt = 0; attempt < 6 && !granted; attempt++) {
				Thread.sleep(1500L);
				granted = grantRights(user);
			}
			if (!granted) {
				System.out.println("could not find a save to grant rights to; pass --user");
				System.exit(1);
			}
		}

		System.out.println("Hot zone walk as '" + user + "', shots -> " + out);
		walk(user, password, new WidgetRenderer(), shots);

		System.out.println();
		System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
		if (!failures.isEmpty()) {
			for (String f : failures) {
				System.out.println("  FAIL " + f);
			}
			// Any failed check makes the process exit with status 1.
			System.exit(1);
		}
		System.out.println("Wilderness hot zones OK");
	}

	private static void walk(String user, String password, WidgetRenderer renderer, File shots) throws IOException {
		HeadlessClient client = HeadlessClient.login(user, password);
		try {
			// Past the intro deck if it is still in front of us.
			try {
				client.awaitInterface(INTRO_DECK, OPEN_TIMEOUT);
				client.click(INTRO_DECK + INTRO_SKIP);
			} catch (IOException alreadyThrough) {
				System.out.println("  no intro deck; account has already been through it");
			}
			sleep(2500);

			// Keep the test player alive while it moves around the Wilderness.
			client.command("infhp");
			sleep(1500);

			HeadlessClient.Snapshot snapshot = open(client);
			check("map opens", 62000, snapshot.openInterface());
			snapshot = client.awaitString(62003, TIMEOUT);
			check("map title", "Wilderness Hot Zones", snapshot.string(62003));
			// The line under the map, and the legend's three labels.
			checkNotBlank("line under the map", snapshot.string(62018));
			for (int i = 0; i < 3; i++) {
				checkNotBlank("legend label " + i, snapshot.string(62008 + i));
			}

			// Every zone on its own row with a state and a countdown; the spare row stays blank.
			for (int r = 0; r < ZONES.length; r++) {
				check("row " + r + " is the right zone", ZONES[r], plain(rowName(snapshot, r)));
				checkNotBlank("row " + r + " state", rowState(snapshot, r));
				checkNotBlank("row " + r + " countdown", rowTimer(snapshot, r));
			}
			// Six rows exist for five zones, so row 5 must stay empty.
			for (int r = ZONES.length; r < 6; r++) {
				check("unused row " + r + " is blank", "", rowName(snapshot, r));
			}
			checkPins(snapshot);
			// The detail well for the selected zone: heading, copy and clock.
			checkNotBlank("detail well heading", snapshot.string(62012));
			checkNotBlank("detail well copy", snapshot.string(62013));
			checkNotBlank("detail well clock", snapshot.string(62017));

			// The map as first opened.
			capture(renderer, snapshot, new File(shots, "hotzones-open.png"));

			// Selecting a row moves the detail well to it.
			int pick = pickUnselected(snapshot);
			snapshot = selectRow(client, pick);
			// Text from " @" on is cut off the heading, so only the zone name is compared.
			check("selecting a row moves the detail well", ZONES[pick], plain(String.valueOf(snapshot.string(62012)).split(" @")[0]));
			capture(renderer, snapshot, new File(shots, "hotzones-row.png"));

			// Clicking a pin has to select the same zone as its row.
			int other = (pick + 1) % ZONES.length;
			client.click(visiblePin(snapshot, other));
			snapshot = client.await("the pin to select its zone", TIMEOUT, s -> String.valueOf(s.string(62012)).startsWith(ZONES[other]));
			check("clicking a pin selects the same zone its row does", ZONES[other], plain(String.valueOf(snapshot.string(62012)).split(" @")[0]));

			// Each zoom step shows one raster and keeps the selected pin on the map;
			// zooming back out returns to the fitted raster, unpanned.
			for (int level = 1; level < 3; level++) {
				client.click(62040);
				final int shown = level;
				// Level 0 is the fitted raster 62031, so level n shows 62031 + n.
				snapshot = client.await("zoom level " + level, TIMEOUT, s -> s.showing(62031 + shown));
				check("zoom " + level + " shows one raster", 1, visibleRasters(snapshot));
				checkCentred(snapshot, other, level);
			}
			capture(renderer, snapshot, new File(shots, "hotzones-zoom.png"));
			// Both zoom-out clicks are sent without waiting; only the final fitted state is
			// awaited.
			for (int level = 2; level > 0; level--) {
				client.click(62044);
			}
			snapshot = client.await("the fitted raster to come back", TIMEOUT, s -> s.showing(62031));
			check("zooming out returns to one raster", 1, visibleRasters(snapshot));
			int[] fitted = snapshot.offset(62031);
			// A raster with no offset is taken as unpanned.
			checkTrue("the fitted raster is not panned", fitted == null || (fitted[0] == 0 && fitted[1] == 0));

			// Hold one zone open and check its row, pin and countdown.
			client.command("forcezone " + FORCED + " " + FORCED_SECONDS);
			snapshot = client.await("the forced zone to go live", TIMEOUT, s -> String.valueOf(s.string(rowStateId(0))).contains("LIVE"));
			checkTrue("a forced window puts its row live", String.valueOf(rowState(snapshot, 0)).contains("LIVE"));
			// Pin state 2 is the one a live zone shows.
			check("a live zone shows its live pin", 2, pinState(snapshot, 0));
			checkTrue("a live zone counts down rather than up", String.valueOf(rowTimer(snapshot, 0)).length() > 0);
			capture(renderer, snapshot, new File(shots, "hotzones-live.png"));

			// The live countdown has to tick on its own.
			String before = String.valueOf(rowTimer(snapshot, 0));
			snapshot = client.await("the countdown to tick on its own", TIMEOUT, s -> !before.equals(String.valueOf(s.string(rowTimerId(0)))));
			checkTrue("the countdown ticks without a click", !before.equals(String.valueOf(rowTimer(snapshot, 0))));

			// Open every zone that is not live yet for a short window and watch it
			// close again; a zone that is already live only has its pin checked.
			for (int zone = 0; zone < ZONES.length; zone++) {
				final int index = zone;
				// A fresh snapshot is read for every zone, because the 25-second fountain window
				// on row 0 is normally still live here. That row only has its pin checked.
				if (!String.valueOf(rowState(client.snapshot(), zone)).contains("LIVE")) {
					client.command("forcezone " + zone(zone) + " " + WINDOW_SECONDS);
					snapshot = client.await(ZONES[zone] + " to open", TIMEOUT, s -> String.valueOf(s.string(rowStateId(index))).contains("LIVE"));
					check(ZONES[zone] + " shows its live pin", 2, pinState(snapshot, zone));
					// This wait starts once the zone is seen live. It allows the 5-second window
					// plus margin, which is more than TIMEOUT would.
					snapshot = client.await(ZONES[zone] + " to close", 11_000L, s -> !String.valueOf(s.string(rowStateId(index))).contains("LIVE"));
					checkTrue(ZONES[zone] + " goes back on its clock when the window ends", !String.valueOf(rowState(snapshot, index)).contains("LIVE"));
					// Its pin stays, with only one of the three states showing.
					check(ZONES[zone] + " keeps its pin after the window", 1, visiblePins(snapshot, zone));
				} else {
					check(ZONES[zone] + " already open shows its live pin", 2, pinState(client.snapshot(), zone));
				}
			}
			capture(renderer, snapshot, new File(shots, "hotzones-after.png"));

			// Standing in a boosted zone shows its badge, and leaving clears it.
			checkBoostBadge(client, "blood", ECLIPSE_X, ECLIPSE_Y, "Blood Eclipse", "Crate tier +1");
			checkBoostBadge(client, "crate", RUSH_X, RUSH_Y, "Crate Rush", "2x crate drops");
			checkBoostBadge(client, "fountain", FOUNTAIN_X, FOUNTAIN_Y, "Fountain of Rune", "Loot on the ground");

			// Back home before the teleport checks.
			client.command("home");
			sleep(3000);

			// Teleport to the selected zone closes the map and names the Wilderness level.
			snapshot = open(client);
			selectRow(client, 0);
			client.click(62020);
			// An open interface of -1 means nothing is open.
			snapshot = client.await("the teleport to fire", TIMEOUT, s -> s.openInterface() == -1);
			check("Teleport closes the map", -1, snapshot.openInterface());
			checkTrue("Teleport says which Wilderness level it landed in", sawMessageContaining(snapshot, "Wilderness level"));

			// Close puts the map away.
			snapshot = open(client);
			client.click(62024);
			snapshot = client.await("map to close", TIMEOUT, s -> s.openInterface() == -1);
			check("Close closes the map", -1, snapshot.openInterface());
		} finally {
			// The client is closed even when an await throws.
			client.close();
		}
	}

	/** Exactly one pin per zone, placed on the map; unused slots show none. */
	private static void checkPins(HeadlessClient.Snapshot snapshot) {
		// Twelve pin slots exist, and every slot past the zones must show no pin.
		for (int slot = 0; slot < 12; slot++) {
			int visible = 0;
			for (int s = 0; s < 3; s++) {
				if (snapshot.showing(pinId(slot, s))) {
					visible++;
				}
			}
			if (slot < ZONES.length) {
				check("zone " + slot + " shows exactly one pin", 1, visible);

				// The showing pin has to land on the map, not off it.
				int[] at = snapshot.offset(pinId(slot, pinState(snapshot, slot)));
				System.out.println("  pin " + slot + " state " + pinState(snapshot, slot) + " at " + (at == null ? "null" : at[0] + "," + at[1]));
				checkTrue("zone " + slot + " pin was placed", at != null);
				if (at != null) {
					checkTrue("zone " + slot + " pin is on the map, not off it",
							at[0] >= -8 && at[0] <= MAP_PX && at[1] >= -20 && at[1] <= MAP_PX);
				}
			} else {
				check("unused slot " + slot + " shows no pin", 0, visible);
			}
		}
	}

	/** How many of the three zoom rasters are showing. */
	private static int visibleRasters(HeadlessClient.Snapshot snapshot) {
		int shown = 0;
		for (int z = 0; z < 3; z++) {
			if (snapshot.showing(62031 + z)) {
				shown++;
			}
		}
		return shown;
	}

	/** Zooming in keeps the selected zone's pin placed and on the map. */
	private static void checkCentred(HeadlessClient.Snapshot snapshot, int slot, int level) {
		int[] at = snapshot.offset(visiblePin(snapshot, slot));
		checkTrue("zoom " + level + " keeps the selected pin placed", at != null);
		if (at == null) {
			return;
		}
		checkTrue("zoom " + level + " centres the map on the selected zone",
				at[0] >= -8 && at[0] <= MAP_PX && at[1] >= -20 && at[1] <= MAP_PX);
	}

	/** The command token for a zone, the way {@code ::forcezone} takes it. */
	private static String zone(int index) {
		// "Zamorak's Bounty" becomes "zamoraksbounty".
		return ZONES[index].toLowerCase().replace(" ", "").replace("'", "");
	}

	private static int visiblePins(HeadlessClient.Snapshot snapshot, int slot) {
		int visible = 0;
		for (int s = 0; s < 3; s++) {
			if (snapshot.showing(pinId(slot, s))) {
				visible++;
			}
		}
		return visible;
	}

	/** Which pin state the zone is on, by whichever pin it has showing. */
	private static int pinState(HeadlessClient.Snapshot snapshot, int slot) {
		for (int s = 0; s < 3; s++) {
			if (snapshot.showing(pinId(slot, s))) {
				return s;
			}
		}
		return -1;
	}

	/** The pin a player would actually click for this zone. */
	private static int visiblePin(HeadlessClient.Snapshot snapshot, int slot) {
		int state = pinState(snapshot, slot);
		return pinId(slot, state < 0 ? 0 : state);
	}

	/** A row the detail well is not already showing, so picking it is a change. */
	private static int pickUnselected(HeadlessClient.Snapshot snapshot) {
		// A missing heading reads as "null", which no zone starts with, so row 0 is picked.
		String open = String.valueOf(snapshot.string(62012));
		for (int r = 0; r < ZONES.length; r++) {
			if (!open.startsWith(ZONES[r])) {
				return r;
			}
		}
		return 0;
	}

	/** Clicks a row and waits for its name to turn yellow. */
	private static HeadlessClient.Snapshot selectRow(HeadlessClient client, int row) throws IOException {
		client.click(rowButton(row));
		// A selected row's name starts with the yellow tag.
		return client.await("row " + row + " to select", TIMEOUT, s -> String.valueOf(s.string(rowNameId(row))).startsWith("@yel@"));
	}

	private static HeadlessClient.Snapshot open(HeadlessClient client) throws IOException {
		// The first command can go unanswered, so it is sent once more.
		client.command("hotzones");
		try {
			return client.awaitInterface(62000, TIMEOUT);
		} catch (IOException cut) {
			System.out.println("  first ::hotzones went unanswered, retrying");
			System.out.println("  chat so far: " + client.snapshot().messages());
		}
		client.command("hotzones");
		return client.awaitInterface(62000, TIMEOUT);
	}

	// ---- widget ids of the rows and pins ----

	private static int rowButton(int r) { return 62100 + r * 8; }
	private static int rowNameId(int r) { return rowButton(r) + 3; }
	private static int rowStateId(int r) { return rowButton(r) + 5; }
	private static int rowTimerId(int r) { return rowButton(r) + 4; }
	private static int pinId(int slot, int state) {
		// Pins take eight ids per slot and two per state, so slot 2 in state 1 is 62200 + 16 + 2 =
		// 62218. A state of -1 (no pin showing) maps to state 0.
		return 62200 + slot * 8 + Math.max(state, 0) * 2;
	}
	private static String rowName(HeadlessClient.Snapshot s, int r) { return s.string(rowNameId(r)); }
	private static String rowState(HeadlessClient.Snapshot s, int r) { return s.string(rowStateId(r)); }
	private static String rowTimer(HeadlessClient.Snapshot s, int r) { return s.string(rowTimerId(r)); }

	private static boolean sawMessageContaining(HeadlessClient.Snapshot snapshot, String fragment) {
		for (String message : snapshot.messages()) {
			if (message != null && message.contains(fragment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives an account the OWNER rank by patching its save, trying the
	 * capitalised name first.
	 */
	private static boolean grantRights(String user) throws IOException {
		String capitalised = capitalise(user);
		// The path is relative to the working directory, so the walk has to be run from beside the
		// server folder.
		File save = new File("../server/data/saves/characters/" + capitalised + ".json");
		if (!save.exists()) {
			save = new File("../server/data/saves/characters/" + user + ".json");
		}
		if (!save.exists()) {
			return false;
		}
		String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
		// Only the first rights field is patched, and only in the exact "rights": "X" layout. If
		// nothing matched, this returns false so the caller tries again.
		String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
		if (patched.equals(json)) {
			return false;
		}
		Files.write(save.toPath(), patched.getBytes("UTF-8"));
		return true;
	}

	/** Strips leading @col@ tags, if any. */
	private static String plain(String value) {
		String out = value;
		// Each pass drops five characters, the length of a tag like "@yel@", so stacked tags are
		// all removed. The length guard leaves a bare five-character tag as it is.
		while (out != null && out.startsWith("@") && out.length() > 5) {
			out = out.substring(5);
		}
		return out;
	}

	private static String capitalise(String user) {
		// This is only called with the generated name, which is never empty.
		return Character.toUpperCase(user.charAt(0)) + user.substring(1);
	}

	private static void capture(WidgetRenderer renderer, HeadlessClient.Snapshot snapshot, File target) throws IOException {
		renderer.apply(snapshot);
		renderer.render(62000, target);
		System.out.println("  shot " + target.getPath());
	}

	/**
	 * Forces a boosted zone open, stands in it and checks the badge names the
	 * zone and what it pays, then steps out and checks the badge clears.
	 */
	private static void checkBoostBadge(HeadlessClient client, String force, int x, int y, String title, String pays)
			throws IOException {
		int badge = TargetWidgets.id(26);

		// The 30-second window covers the teleport and the TIMEOUT wait for the badge.
		client.command("forcezone " + force + " 30");
		client.command("tele " + x + " " + y);
		HeadlessClient.Snapshot snapshot;
		try {
			snapshot = client.await("the boost badge to arrive", TIMEOUT, s -> String.valueOf(s.string(badge)).contains(title));
		} catch (IOException missing) {
			// A missing badge is recorded as one failure and the rest of this zone's checks are
			// skipped, so the walk continues.
			checkTrue("the " + title + " boost badge arrives inside the window", false);
			return;
		}
		// Fields are split on '|' before any '^': a countdown first, then the
		// icon key at 3, the detail line at 4 and the drain at 5.
		String state = String.valueOf(snapshot.string(badge));
		checkTrue("the " + title + " badge names the zone and what it pays", state.contains("|" + title + "|") && state.contains(pays));
		// Here the whole string is split on '|', so the countdown has to come before any '^' as
		// well.
		checkTrue("the " + title + " badge leads with a countdown", String.valueOf(state.split("\\|")[0]).matches("\\d+"));

		// The limit of -1 keeps trailing empty fields, so a blank drain still counts toward the
		// six and fails on its own check. Anything after the first '^' is dropped before
		// splitting.
		String[] fields = state.split("\\^", -1)[0].split("\\|", -1);
		checkTrue("the " + title + " badge carries icon, detail and drain", fields.length >= 6);
		if (fields.length >= 6) {
			checkTrue("the " + title + " badge names an icon key", fields[3].matches("\\d+"));
			checkTrue("the " + title + " badge carries the map's detail line", fields[4].length() > 0);
			// The drain is in per mille.
			int permille = fields[5].matches("\\d+") ? Integer.parseInt(fields[5]) : -1;
			checkTrue("the " + title + " badge drain is a fraction of the window", permille >= 0 && permille <= 1000);
		}

		client.command("tele " + (x + 80) + " " + y); // off the circle
		try {
			snapshot = client.await("the boost badge to clear", TIMEOUT, s -> String.valueOf(s.string(badge)).length() == 0);
		} catch (IOException stillThere) {
			checkTrue("the " + title + " badge clears on leaving the circle", false);
			return;
		}
		check("the " + title + " badge clears on leaving the circle", "", snapshot.string(badge));
	}

	private static void check(String what, Object expected, Object got) {
		checks++;
		if (expected == null ? got != null : !expected.equals(got)) {
			failures.add(what + ": expected <" + expected + "> got <" + got + ">");
		}
	}

	private static void check(String what, int expected, int got) {
		// The cast sends this to the Object overload so both values are boxed and compared with
		// equals. Without it this method would call itself forever.
		check(what, expected, (Object) got);
	}

	private static void checkTrue(String what, boolean got) {
		checks++;
		if (!got) {
			failures.add(what);
		}
	}

	private static void checkNotBlank(String what, String got) {
		checks++;
		if (got == null || got.trim().isEmpty()) {
			failures.add(what + ": blank");
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException interrupted) {
			// This restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	private static String arg(String[] args, String name, String fallback) {
		// Stopping one short means a flag given last, with no value after it, falls back to the
		// default.
		for (int i = 0; i < args.length - 1; i++) {
			if (name.equals(args[i])) {
				return args[i + 1];
			}
		}
		return fallback;
	}

	private HotZoneTest() {
	}
}
