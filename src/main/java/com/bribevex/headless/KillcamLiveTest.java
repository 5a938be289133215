package com.bribevex.headless;

import java.io.IOException;
import java.util.Base64;

/**
 * Two real clients meet in the wilderness, one kills the other, and the kill cam
 * is then requested from the kill list and decoded the way the killer views it.
 *
 * This needs a server running. It seeds two accounts through their own login,
 * grants rights in the save, fights with the special attack, and plays the cam
 * that arrives back through the client's decoder.
 *
 * {@code --lan} is the victim's address; the killer connects from 127.0.0.1.
 *
 * Accounts are timestamped on every run, so each run starts from fresh
 * characters.
 */
public final class KillcamLiveTest {

	/**
	 * This is the upper bound for each await on the killer's client.
	 */
	private static final long TIMEOUT = 30000L;
	private static final int DDS = 5698;
	private static final int AGS = 11802;

	// the wilderness tile the fight takes place on
	private static final int WILD_X = 3100;
	private static final int WILD_Y = 3950;

	private static final java.util.List<String> failures = new java.util.ArrayList<String>();
	private static int checks;

	private static long settleMs = 20000L;

	/**
	 * Playback is sampled once per 30 cycles, and at most 40 such frames are read.
	 */
	private static final int CYCLES_PER_FRAME = 30;

	private static int port = 43595;
	private static String lan;

	public static void main(String[] args) throws Exception {
		String out = arg(args, "--out", "build/headless/killcam-live");
		String password = arg(args, "--password", "test");
		String weapon = arg(args, "--weapon", "dds");
		lan = arg(args, "--lan", "127.0.0.1");
		port = Integer.parseInt(arg(args, "--port", "43595"));
		settleMs = Long.parseLong(arg(args, "--settle", "20000"));
		int weaponId = "ags".equalsIgnoreCase(weapon) ? AGS : DDS;
		java.io.File shots = new java.io.File(out);
		shots.mkdirs();

		// Six digits keep each name to at most nine characters, for example "pka123456".
		long stamp = System.currentTimeMillis() % 1000000L;
		String killerName = "pka" + stamp;
		String victimName = "pkb" + stamp;

		System.out.println("seeding " + killerName + " (127.0.0.1) and "
			+ victimName + " (" + lan + ")");
		// Both characters must exist on disk before grant can patch their saves. The rights must
		// be written before the logins below read them.
		seed(killerName, password, "127.0.0.1");
		seed(victimName, password, lan);
		grant(killerName);
		grant(victimName);

		new WidgetRenderer();

		HeadlessClient killer = connect(killerName, password, "127.0.0.1");
		// This stays null if the victim's login fails, so the finally block only closes what was
		// opened.
		HeadlessClient victim = null;

		try {
			victim = connect(victimName, password, lan);
			sleep(settleMs);

			killer.command("killcamwipe");

			// keep asking for the weapon until a read shows it in the inventory
			int slot = -1;
			// Up to 20 tries 3 s apart, about a minute. equip reuses the slot and container id
			// from the read that found the weapon.
			for (int attempt = 0; attempt < 20 && slot < 0; attempt++) {
				killer.command("master");
				killer.command("empty");
				killer.command("item " + weaponId + " 1");
				sleep(3000L);
				slot = killer.snapshot().slotOf(3214, weaponId);
			}
			checkTrue("the weapon is in the inventory", slot >= 0);
			killer.equip(weaponId, slot, 3214);
			killer.command("spec");
			killer.command("infhp");
			sleep(1500L);

			for (int i = 0; i < 6; i++) {
				victim.command("master");
				sleep(1500L);
			}
			victim.command("empty");
			sleep(1500L);

			killer.command("tele " + WILD_X + " " + WILD_Y + " 0");
			sleep(3000L);
			killer.command("teletome " + capitalise(victimName));
			sleep(4000L);

			System.out.println("fighting with " + (weaponId == AGS ? "AGS" : "DDS") + " spec...");
			// The tile text must match how AttacKInfo lines print coordinates, "x, y".
			int index = findIndex(killer, WILD_X + ", " + WILD_Y);
			checkTrue("the victim's world index was found, " + index, index > 0);
			if (index <= 0) {
				report();
				return;
			}
			// attack until a kill saves a cam, re-arming the special attack every
			// few rounds
			killer.specialAttack();
			HeadlessClient.Snapshot killed = null;
			// At most 60 rounds of about 1.2 s each. The special attack is re-armed at rounds 5,
			// 11, 17 and so on, and the victim is pulled back at rounds 9, 19, 29 and so on.
			for (int round = 0; round < 60 && killed == null; round++) {
				killer.attackPlayer(index);
				if (round % 6 == 5) {
					killer.command("spec");
					killer.specialAttack();
				}
				// pull the victim back now and then in case he has moved
				if (round % 10 == 9) {
					killer.command("teletome " + capitalise(victimName));
				}
				sleep(1200L);
				HeadlessClient.Snapshot now = killer.snapshot();
				if (now.sawMessage("Kill cam saved")) {
					killed = now;
				}
			}
			// If the victim saw the message, the killer died instead. This is only printed; the
			// check below still fails.
			if (killed == null && victim.snapshot().sawMessage("Kill cam saved")) {
				System.out.println("the cam was cut on " + victimName + ", not " + killerName
					+ " - the scripted killer lost the fight");
			}
			checkTrue("a real kill saved a cam", killed != null);
			if (killed == null) {
				System.out.println("killer chat:");
				for (String line : killer.snapshot().messages()) {
					System.out.println("  K " + line);
				}
				System.out.println("victim chat:");
				for (String line : victim.snapshot().messages()) {
					System.out.println("  V " + line);
				}
				report();
				return;
			}

			// the new cam arrives with the kill, before anyone asks for it
			checkTrue("the new cam is delivered to the killer immediately",
				killed.killcam() != null && killed.killcam().length > 0);

			killer.command("killcams");
			// The row fills later, so the test waits for text rather than reading once.
			HeadlessClient.Snapshot filled = killer.await("the row to fill", TIMEOUT,
				new HeadlessClient.Condition() {
					@Override
					public boolean test(HeadlessClient.Snapshot s) {
						return s.string(49140) != null && s.string(49140).length() > 0;
					}
				});
			// names are listed with an uppercase first letter
			check("the row names the victim", capitalise(victimName), filled.string(49140));

			// open the row to request the cam
			killer.click(49100);

			HeadlessClient.Snapshot playing = killer.await("the cam to arrive", TIMEOUT,
				new HeadlessClient.Condition() {
					@Override
					public boolean test(HeadlessClient.Snapshot s) {
						return s.killcam() != null;
					}
				});
			byte[] bytes = playing.killcam();
			checkTrue("a cam arrived", bytes != null && bytes.length > 0);
			com.bribevex.graphics.widget.killcam.KillcamPlayback playback =
				com.bribevex.graphics.widget.killcam.KillcamPlayback.decode(
					bytes, 3200, 3200);
			checkTrue("the client can decode it", playback != null);
			int swung = 0;
			int hit = 0;
			int ticks = 0;
			if (playback != null) {
				check("the killer is named", capitalise(killerName), playback.killer().name);
				check("the victim is named", capitalise(victimName), playback.victim().name);
				int lastFrame = -1;
				// The loop stops when tick returns false or after 1200 cycles. Only the first
				// cycle of each 30 is sampled, so ticks counts frames.
				for (int cycle = 0; cycle < CYCLES_PER_FRAME * 40 && playback.tick(cycle); cycle++) {
					int frame = cycle / CYCLES_PER_FRAME;
					if (frame == lastFrame) {
						continue;
					}
					lastFrame = frame;
					ticks++;
					if (playback.killer().emoteAnimation != -1) {
						swung++;
					}
					// A frame counts as one hit however many of the four splats show damage.
					for (int splat = 0; splat < 4; splat++) {
						if (playback.victim().hitDamages[splat] > 0) {
							hit++;
							break;
						}
					}
				}
				checkTrue("the killer swings in it", swung > 0);
				checkTrue("the victim takes damage in it", hit > 0);
			}

			java.io.File b64 = new java.io.File(shots, "cam.b64");
			java.nio.file.Files.write(b64.toPath(),
				Base64.getEncoder().encodeToString(bytes).getBytes("UTF-8"));

			StringBuilder facts = new StringBuilder();
			facts.append("killer=").append(capitalise(killerName)).append('\n');
			facts.append("victim=").append(capitalise(victimName)).append('\n');
			facts.append("weapon=").append(weaponId).append('\n');
			facts.append("bytes=").append(bytes.length).append('\n');
			facts.append("ticks=").append(ticks).append('\n');
			facts.append("swings=").append(swung).append('\n');
			facts.append("hits=").append(hit).append('\n');
			// A string that never filled is written as "null".
			facts.append("row=").append(filled.string(49180)).append('\n');
			// the card's lines
			facts.append("card_blow=").append(filled.string(49302)).append('\n');
			facts.append("card_hp=").append(filled.string(49303)).append('\n');
			facts.append("card_where=").append(filled.string(49304)).append('\n');
			java.io.File txt = new java.io.File(shots, "cam.txt");
			java.nio.file.Files.write(txt.toPath(), facts.toString().getBytes("UTF-8"));

			System.out.println(facts);
			System.out.println("wrote " + b64.getPath() + " and " + txt.getPath());
		} finally {
			// Both clients are closed whether the checks passed or something threw.
			killer.close();
			if (victim != null) {
				victim.close();
			}
		}
		report();
	}

	/**
	 * Find the victim's world index by attacking each index in turn and looking
	 * for an AttacKInfo line that names the given tile.
	 */
	private static int findIndex(HeadlessClient killer, String tile) throws IOException {
		// Indices 1 to 80 are tried, and -1 means none named the tile. Each try only reads
		// messages that arrived after its own attack.
		for (int index = 1; index <= 80; index++) {
			int before = killer.snapshot().messages().size();
			killer.attackPlayer(index);
			sleep(250L);
			java.util.List<String> messages = killer.snapshot().messages();
			for (int i = before; i < messages.size(); i++) {
				String line = messages.get(i);
				if (line.startsWith("AttacKInfo") && line.contains(tile)) {
					return index;
				}
			}
		}
		return -1;
	}

	private static void report() {
		System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
		for (String failure : failures) {
			System.out.println("  FAIL " + failure);
		}
		if (!failures.isEmpty()) {
			// Any failed check exits with status 1 so a calling script sees it.
			System.exit(1);
		}
		System.out.println("killcam live OK");
	}

	/** Log in once and leave, which is what creates a brand new character. */
	private static void seed(String user, String password, String host) throws IOException {
		HeadlessClient client = connect(user, password, host);
		sleep(settleMs);
		client.close();
		// give the server time to write the save before the next logins read it
		sleep(2000L);
	}

	/**
	 * Grant developer rights on disk by patching the rights field of the
	 * character's save.
	 */
	private static void grant(String user) throws Exception {
		// Up to 8 tries 1.5 s apart, since the save may not be written yet. The capitalised file
		// name is tried before the raw one.
		for (int attempt = 0; attempt < 8; attempt++) {
			java.io.File save = new java.io.File(
				"../server/data/saves/characters/" + capitalise(user) + ".json");
			if (!save.exists()) {
				save = new java.io.File("../server/data/saves/characters/" + user + ".json");
			}
			if (save.exists()) {
				String json = new String(java.nio.file.Files.readAllBytes(save.toPath()), "UTF-8");
				// Only the first rights field is replaced, and only a change in the text counts as
				// done.
				String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"",
					"\"rights\": \"DEVELOPER\"");
				if (!patched.equals(json)) {
					java.nio.file.Files.write(save.toPath(), patched.getBytes("UTF-8"));
					return;
				}
			}
			sleep(1500L);
		}
		System.out.println("could not grant rights to " + user);
		System.exit(1);
	}

	/**
	 * Log in, retrying a few times when the server rejects the attempt, and
	 * rethrow the last rejection if none succeeds.
	 */
	private static HeadlessClient connect(String user, String password, String host)
			throws IOException {
		IOException last = null;
		// Eight tries 2 s apart. last is never null at the throw, as the loop always runs at least
		// once.
		for (int attempt = 0; attempt < 8; attempt++) {
			try {
				return HeadlessClient.login(host, port, user, password);
			} catch (IOException rejected) {
				last = rejected;
				sleep(2000L);
			}
		}
		throw last;
	}

	private static String capitalise(String user) {
		// This needs a non-empty name.
		return Character.toUpperCase(user.charAt(0)) + user.substring(1);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException interrupted) {
			// Restores the interrupt flag. The rest of the wait is skipped and the test carries
			// on.
			Thread.currentThread().interrupt();
		}
	}

	private static void check(String what, Object expected, Object actual) {
		checks++;
		// This is null-safe equality; checkTrue compares against a boxed true.
		boolean pass = expected == null ? actual == null : expected.equals(actual);
		if (!pass) {
			failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
		}
	}

	private static void checkTrue(String what, boolean actual) {
		check(what, Boolean.TRUE, actual);
	}

	private static String arg(String[] args, String name, String fallback) {
		for (int i = 0; i < args.length - 1; i++) {
			if (name.equals(args[i])) {
				return args[i + 1];
			}
		}
		return fallback;
	}
}
