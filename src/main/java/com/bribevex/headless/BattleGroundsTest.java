package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Walks the battle grounds against a real server: checks that a new account lands
 * on the lobby island, reads the Wilderness level at several depths from the chat
 * written by ::area, checks ::battlezone and the Vault, then captures views of the
 * grounds.
 */
public final class BattleGroundsTest {

	private static final long TIMEOUT = 8000;
	/** Allowance for the intro to finish and put a new account on the island. */
	private static final long INTRO_TIMEOUT = 60000;

	/** The lobby island's spawn tile. */
	private static final int SPAWN_X = 1152, SPAWN_Y = 1560;
	/** The ditch's row. */
	private static final int DITCH_Y = 1608;
	/** The Vault's teleport tile. */
	private static final int VAULT_X = 1068, VAULT_Y = 1548;
	private static final int MULTI_FROM = 1881;

	/** The level line the ::area command writes to chat. */
	private static final Pattern LEVEL_LINE = Pattern.compile("Wilderness level:\\s+(-?\\d+)");

	/** Camera views captured over the grounds. */
	private static final Object[][] VIEWS = {
		/* name      x     y    yaw  pitch  zoom */
		{"lobby-dais",  SPAWN_X,      SPAWN_Y - 2, 0,   200, 1600},
		{"lobby-wide",  SPAWN_X,      SPAWN_Y + 8, 1024, 300, 3600},
		{"ranked-court", SPAWN_X - 10, SPAWN_Y + 6, 1024, 240, 1100},
		{"ranked-court-trophy", SPAWN_X - 10, SPAWN_Y + 1, 1024, 160, 500},
		{"causeway",    SPAWN_X,      SPAWN_Y + 40, 0,   250, 2200},
		{"ditch",       SPAWN_X,      SPAWN_Y + 53, 1024, 250, 2200},
		{"charred-fields", SPAWN_X,   SPAWN_Y + 90, 0,   240, 2600},
		{"ashen-ruins", SPAWN_X + 48, SPAWN_Y + 170, 0,  240, 2600},
		{"lava-flats",  SPAWN_X - 2,  SPAWN_Y + 280, 0,  240, 2600},
		{"molten-deep", SPAWN_X,      SPAWN_Y + 385, 0,  250, 2600},
		{"vault",       VAULT_X,      SPAWN_Y,       0,  240, 2200},
	};

	private static final List<String> failures = new ArrayList<>();
	private static int checks;

	public static void main(String[] args) throws Exception {
		String out = arg(args, "--out", "build/headless/battlegrounds");
		String password = arg(args, "--password", "test");
		String user = arg(args, "--user", null);
		File shots = new File(out);

		if (user == null) {
			user = "bgtest" + (System.currentTimeMillis() % 100000);
			System.out.println("seeding staff account '" + user + "'");
			HeadlessClient seed = HeadlessClient.login(user, password);
			/* Wait for the intro to end and check it put the player on the island. */
			HeadlessClient.Snapshot home = seed.await("the intro to end and put the player on the island",
					INTRO_TIMEOUT, new HeadlessClient.Condition() {
						@Override public boolean test(HeadlessClient.Snapshot snapshot) {
							return near(snapshot.region(), SPAWN_X, SPAWN_Y, 24);
						}
					});
			checkTrue("a new account ends its first minute on the lobby island (window origin "
					+ describe(home.region()) + ")", near(home.region(), SPAWN_X, SPAWN_Y, 24));
			// Gives the server time to settle the player's position before logging out, so the
			// save holds it.
			sleep(1500);
			seed.close();
			boolean granted = false;
			// Up to six tries 1.5 s apart for the save to appear and take the patch.
			for (int attempt = 0; attempt < 6 && !granted; attempt++) {
				sleep(1500);
				granted = grantRights(user);
			}
			if (!granted) {
				System.out.println("could not find a save to grant rights to; pass --user");
				System.exit(1);
			}
		}

		System.out.println("battle grounds walk as '" + user + "', shots -> " + out);
		walk(user, password);
		// Capture runs after the client has closed, from its own WorldCapture.
		capture(shots);

		System.out.println();
		System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
		if (!failures.isEmpty()) {
			for (String failure : failures) {
				System.out.println("  FAIL " + failure);
			}
			System.exit(1);
		}
		System.out.println("battle grounds OK");
	}

	private static void walk(String user, String password) throws IOException {
		HeadlessClient client = HeadlessClient.login(user, password);
		try {
			/* Logging back in must return the player to the island. */
			HeadlessClient.Snapshot start = client.await("the player to be standing on the island",
					INTRO_TIMEOUT, new HeadlessClient.Condition() {
						@Override public boolean test(HeadlessClient.Snapshot snapshot) {
							return near(snapshot.region(), SPAWN_X, SPAWN_Y, 24);
						}
					});
			checkTrue("logging back in returns the player to the island", near(start.region(), SPAWN_X, SPAWN_Y, 24));
			sleep(500);

			/* Just across the ditch the level is 1. */
			int level = teleportAndReadLevel(client, SPAWN_X, DITCH_Y + 2);
			check("the first tile across the ditch is wilderness level 1", 1, level);

			// 1650 is 40 tiles north of 1610, so this expects five levels gained over those 40
			// tiles.
			level = teleportAndReadLevel(client, SPAWN_X, DITCH_Y + 42);
			check("five levels deeper reads as level 6", 6, level);

			/* The deep end. */
			level = teleportAndReadLevel(client, SPAWN_X, 1885);
			checkTrue("the Molten Deep reads in the thirties or forties (" + level + ")", level >= 30 && level <= 50);

			// This is read right after the deep-end teleport, before ::battlezone moves the player
			// out of the Wilderness.
			checkTrue("the target overlay is open in the Wilderness",
					client.snapshot().walkableInterface() == 66000);

			client.command("battlezone");
			HeadlessClient.Snapshot back = client.await("the lobby to load", TIMEOUT, new HeadlessClient.Condition() {
				@Override public boolean test(HeadlessClient.Snapshot snapshot) {
					return near(snapshot.region(), SPAWN_X, SPAWN_Y, 24);
				}
			});
			checkTrue("::battlezone returns the player to the island", near(back.region(), SPAWN_X, SPAWN_Y, 24));

			client.command("tele " + VAULT_X + " " + VAULT_Y);
			HeadlessClient.Snapshot vault = client.await("the Vault to load", TIMEOUT, new HeadlessClient.Condition() {
				@Override public boolean test(HeadlessClient.Snapshot snapshot) {
					return near(snapshot.region(), VAULT_X, VAULT_Y, 24);
				}
			});
			checkTrue("the Vault is a place a player can stand in", near(vault.region(), VAULT_X, VAULT_Y, 24));
		} finally {
			client.close();
		}
	}

	/**
	 * Teleport, wait for the arrival, then ask the server for the area with ::area
	 * and read the level from the line it writes back; -1 on failure.
	 */
	private static int teleportAndReadLevel(HeadlessClient client, int x, int y) throws IOException {
		client.command("tele " + x + " " + y);
		try {
			client.await("the tile at " + y, TIMEOUT, new HeadlessClient.Condition() {
				@Override public boolean test(HeadlessClient.Snapshot snapshot) {
					// Only the y of the window origin is tested. For y = 1610 the origin must
					// reach at least 1546; x is not checked.
					return snapshot.region() != null && snapshot.region()[1] >= y - 64;
				}
			});
		} catch (IOException never) {
			failures.add("never arrived at y=" + y);
			// The failure is counted here, and the caller's check then fails again on the -1
			// returned.
			checks++;
			return -1;
		}

		// Only messages after this count are read. Otherwise an ::area line from an earlier depth
		// would satisfy the wait at once.
		int before = client.snapshot().messages().size();
		client.command("area");
		HeadlessClient.Snapshot after;
		try {
			after = client.await("the world's level for y=" + y, TIMEOUT, new HeadlessClient.Condition() {
				@Override public boolean test(HeadlessClient.Snapshot snapshot) {
					return levelIn(snapshot.messages(), before) >= 0;
				}
			});
		} catch (IOException timedOut) {
			HeadlessClient.Snapshot snap = client.snapshot();
			int[] region = snap.region();
			failures.add("no wilderness level at y=" + y
					+ " (region " + (region == null ? "null" : region[0] + "," + region[1])
					+ ", walkable " + snap.walkableInterface() + ")");
			checks++;
			return -1;
		}
		return levelIn(after.messages(), before);
	}

	/** The last level read from the messages at or after index `from`, or -1 if none. */
	private static int levelIn(List<String> messages, int from) {
		int level = -1;
		// A negative start is clamped to 0. If several level lines match, the last one wins.
		for (int i = Math.max(0, from); i < messages.size(); i++) {
			Matcher line = LEVEL_LINE.matcher(messages.get(i));
			if (line.find()) level = Integer.parseInt(line.group(1));
		}
		return level;
	}

	/** Render each view of the grounds to a PNG. */
	private static void capture(File shots) throws IOException {
		WorldCapture capture = new WorldCapture(1024, 720);
		for (Object[] view : VIEWS) {
			String name = (String) view[0];
			// The columns are name, x, y, yaw, pitch, zoom; a non-Integer in a number column
			// throws ClassCastException.
			int x = (Integer) view[1], y = (Integer) view[2];
			int yaw = (Integer) view[3], pitch = (Integer) view[4], zoom = (Integer) view[5];
			// The area is loaded at the view's tile before each shot.
			capture.load(x, y);
			File shot = capture.capture(new File(shots, name + ".png"), x, y, 0, yaw, pitch, zoom);
			System.out.println("  shot " + shot.getPath());
		}
	}

	private static boolean near(int[] region, int x, int y, int slack) {
		// region is the loaded window's origin, expected 48 tiles west and south of the tile. For
		// the spawn 1152,1560 that is 1104,1512, and with slack 24 an origin from 1080 to 1128 and
		// 1488 to 1536 is accepted.
		return region != null && Math.abs(region[0] - (x - 48)) <= slack && Math.abs(region[1] - (y - 48)) <= slack;
	}

	private static String describe(int[] region) {
		return region == null ? "none" : region[0] + "," + region[1];
	}

	/* Patches the account's save file so it has staff rights on its next login. */
	private static boolean grantRights(String user) throws IOException {
		String capitalised = Character.toUpperCase(user.charAt(0)) + user.substring(1);
		File save = new File("../server/data/saves/characters/" + capitalised + ".json");
		if (!save.exists()) {
			save = new File("../server/data/saves/characters/" + user + ".json");
		}
		if (!save.exists()) {
			return false;
		}
		String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
		// As in the other walk, an unchanged text, including one already reading OWNER, reports
		// false.
		String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"OWNER\"");
		if (patched.equals(json)) {
			return false;
		}
		Files.write(save.toPath(), patched.getBytes("UTF-8"));
		return true;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException interrupted) {
			// The interrupt flag is restored and the walk carries on; the sleep is simply cut
			// short.
			Thread.currentThread().interrupt();
		}
	}

	private static void check(String what, Object expected, Object actual) {
		checks++;
		// The null-safe comparison lets a null expected value be checked as well.
		if (expected == null ? actual != null : !expected.equals(actual)) {
			failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
		}
	}

	private static void check(String what, int expected, int actual) {
		// The cast selects the Object overload. Without it the call would resolve to this method
		// and recurse without end.
		check(what, expected, (Object) actual);
	}

	private static void checkTrue(String what, boolean actual) {
		// true is boxed and compared to the boxed actual, so this fails only when actual is false.
		check(what, true, actual);
	}

	private static void checkNotNull(String what, Object actual) {
		checkTrue(what + " is present", actual != null);
	}

	private static String arg(String[] args, String name, String fallback) {
		for (int i = 0; i < args.length - 1; i++) {
			if (name.equals(args[i])) {
				return args[i + 1];
			}
		}
		return fallback;
	}

	private BattleGroundsTest() {}
}
