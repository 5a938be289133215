/*
 * Drives one login session through the Bait and Switch quest on a running server and counts
 * pass/fail checks. When no --user is given, main logs in a fresh account so the server writes its
 * save, then patches the rights in that save before walk runs. walk jumps the quest step with
 * console commands before each stage, clicks objects and waits on chat or interface strings
 * through helpers that turn timeouts into null. Every check bumps the shared counter and records
 * its description on failure, which main prints and turns into the exit code.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * End-to-end walk of Bait and Switch against a real server.
 *
 * Seeds a staff account (or uses the one passed with --user), sets the quest step
 * with console commands, then clicks the driftwood and the crab pot, answers the
 * pull's rounds from the tells in chat, and checks and captures the quest journal.
 */
public final class BaitAndSwitchTest {

	/**
	 * Milliseconds allowed for each await made by awaitOptions, awaitJournal and awaitMessage.
	 */
	private static final long TIMEOUT = 9000;

	private static final int DRIFTWOOD_OBJECT = 19660;
	private static final int CRAB_POT_OBJECT = 19662;
	private static final int POT_X = 3146, POT_Y = 3793;
	private static final int WOOD_X = 3149, WOOD_Y = 3792;
	private static final int DRIFTWOOD_ITEM = 30016;
	private static final int CHARRED_BAIT = 30015;

	/**
	 * Values sent as the step argument of the "quest baitandswitch" console command.
	 */
	private static final int STEP_EELS = 1, STEP_FIRE = 2, STEP_BAIT = 4, STEP_HAUL = 5;

	private static final int JOURNAL = 8134;
	/**
	 * line() searches only string ids in this inclusive range (8144 to 8194), so a match anywhere
	 * else is ignored.
	 */
	private static final int JOURNAL_FIRST_LINE = 8144;
	private static final int JOURNAL_LAST_LINE = 8194;

	/** The intro deck shown at login, and the offset of its skip button. */
	private static final int INTRO_DECK = 33000;
	/**
	 * The skip button clicked is INTRO_DECK + INTRO_SKIP, 33020.
	 */
	private static final int INTRO_SKIP = 20;

	/** The pull's three choices, rebuilt each round. */
	private static final int OPTION_TITLE = 2470;
	/**
	 * Buttons are FIRST_OPTION through FIRST_OPTION + OPTIONS - 1 (2471 to 2473); each string id
	 * doubles as the id that is clicked.
	 */
	private static final int FIRST_OPTION = 2471;
	private static final int OPTIONS = 3;
	/** Rounds in the pull. */
	private static final int PULL_ROUNDS = 4;

	private static final int QUEST_TAB_JOURNAL = 42204;

	/** The tell seen in chat, phrase -> the answer wanted. */
	private static final String[][] TELLS = {
		{"goes taut and jerks", "Haul"},
		{"sings thin and high", "Give slack"},
		{"slams side-on", "Brace"},
	};
	private static final int INVENTORY = 3214;
	/**
	 * Passed checks are derived as checks minus failures.size().
	 */
	private static final List<String> failures = new ArrayList<>();
	private static int checks;

	public static void main(String[] args) throws Exception {
		String out = arg(args, "--out", "build/headless/quests");
		String user = arg(args, "--user", null);
		String password = arg(args, "--password", "test");
		File shots = new File(out);
		// The directory must exist before journal.png is written into it.
		shots.mkdirs();

		if (user == null) {
			/* Log a fresh account in once so the server writes its save, then patch it. */
			user = "baittest" + (System.currentTimeMillis() % 100000);
			System.out.println("seeding staff account '" + user + "'");
			HeadlessClient seed = HeadlessClient.login(user, password);
			Thread.sleep(3000);
			seed.close();
			boolean granted = false;
			// Up to six tries 1.5 s apart, about 9 s in all, since the save may not be on disk
			// right after close.
			for (int attempt = 0; attempt < 6 && !granted; attempt++) {
				Thread.sleep(1500);
				granted = grantRights(user);
			}
			if (!granted) {
				System.out.println("could not find a save to grant rights to; pass --user");
				System.exit(1);
			}
		}

		System.out.println("Bait and Switch walk as '" + user + "', shots -> " + out);
		walk(user, password, shots);

		System.out.println();
		System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
		for (String failure : failures) {
			System.out.println("  FAIL " + failure);
		}
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	private static void walk(String user, String password, File shots) throws Exception {
		HeadlessClient client = HeadlessClient.login(user, password);
		try {
			/* Skip the intro deck if this account is shown it. */
			try {
				// awaitInterface throws IOException on timeout, which is taken to mean the deck
				// was never shown.
				client.awaitInterface(INTRO_DECK, 45000);
				client.click(INTRO_DECK + INTRO_SKIP);
			} catch (IOException noIntro) {
				System.out.println("  no intro deck; this account has been through it");
			}
			Thread.sleep(2500);

			client.command("master");
			client.command("infhp");
			Thread.sleep(1500);

			/* Move onto the quest's beach, then check the driftwood off-step. */
			client.command("quest baitandswitch tile");
			Thread.sleep(3000);
			System.out.println("  at region " + Arrays.toString(client.snapshot().region()));
			client.command("quest baitandswitch " + STEP_EELS);
			Thread.sleep(600);
			stand(client, WOOD_X, WOOD_Y);
			client.objectFirstClick(DRIFTWOOD_OBJECT, WOOD_X, WOOD_Y);
			// Null here means the message did not arrive within TIMEOUT.
			HeadlessClient.Snapshot snapshot = awaitMessage(client, "Tobe has no use for it");
			check("driftwood has a menu and answers off-step", snapshot != null);

			/* At the firemaking step the driftwood can be taken. */
			client.command("quest baitandswitch " + STEP_FIRE);
			Thread.sleep(600);
			stand(client, WOOD_X, WOOD_Y);
			client.objectFirstClick(DRIFTWOOD_OBJECT, WOOD_X, WOOD_Y);
			snapshot = awaitMessage(client, "out of the shingle");
			check("driftwood is taken at the firemaking step", snapshot != null);
			// The && keeps holds from being called on a null snapshot.
			check("driftwood reaches the inventory", snapshot != null && holds(snapshot, DRIFTWOOD_ITEM));

			/* But only once. */
			client.objectFirstClick(DRIFTWOOD_OBJECT, WOOD_X, WOOD_Y);
			// The step is not reset, so this click runs while the first piece is still held.
			check("a second piece is refused", awaitMessage(client, "One piece is enough") != null);

			/* Bait the pot, standing on the tile beside it. */
			client.command("quest baitandswitch " + STEP_BAIT);
			client.command("item " + CHARRED_BAIT + " 5");
			Thread.sleep(1200);
			snapshot = client.snapshot();
			// -1 when no slot holds the bait; the slot index is needed by itemOnObject.
			int bait = slotOf(snapshot, CHARRED_BAIT);
			check("charred bait is in the inventory", bait >= 0);
			if (bait >= 0) {
				// POT_Y - 1 puts the player at (3146, 3792), the tile directly below the pot.
				stand(client, POT_X, POT_Y - 1);
				client.itemOnObject(CHARRED_BAIT, bait, CRAB_POT_OBJECT, POT_X, POT_Y);
				check("the pot takes the bait", awaitMessage(client, "pay out the line") != null);
				// Waited for only after the first message, so each gets its own full TIMEOUT.
				check("something takes it", awaitMessage(client, "Something takes the bait") != null);
			}

			/* Haul the pot: each round is answered by the last tell seen in chat. */
			client.command("quest baitandswitch " + STEP_HAUL);
			Thread.sleep(700);
			stand(client, POT_X, POT_Y - 1);
			client.objectFirstClick(CRAB_POT_OBJECT, POT_X, POT_Y);
			boolean pulled = true;
			// A failing round records one failed check, sets pulled to false and leaves the loop,
			// so the pot check after it fails as well.
			for (int round = 1; round <= PULL_ROUNDS && pulled; round++) {
				HeadlessClient.Snapshot options = awaitOptions(client);
				if (options == null) {
					check("round " + round + " offers its three choices", false);
					pulled = false;
					break;
				}
				check("round " + round + " offers its three choices", true);
				// answerFor reads the whole chat history in the snapshot, so the latest matching
				// tell decides the answer.
				String wanted = answerFor(options);
				check("round " + round + "'s tell names an answer", wanted != null);
				if (wanted == null) {
					pulled = false;
					break;
				}
				int button = buttonFor(options, wanted);
				check("round " + round + " offers " + wanted + " as a choice", button > 0);
				if (button <= 0) {
					pulled = false;
					break;
				}
				client.click(button);
				Thread.sleep(900);
			}
			// When pulled is false the && skips waiting for the message.
			check("the pot comes up after four correct answers", pulled && awaitMessage(client, "breaks the surface") != null);

			// Back at the firemaking step, the journal should show step 1 struck through, step 2
			// live and later steps absent.
			client.command("quest baitandswitch " + STEP_FIRE);
			Thread.sleep(700);
			client.click(QUEST_TAB_JOURNAL);
			HeadlessClient.Snapshot journal = awaitJournal(client);
			check("the journal opens", journal != null);
			if (journal != null) {
				check("the journal is titled", contains(journal, "Bait and Switch"));
				check("a step behind the player is struck through", line(journal, "@str@I spoke to Tobe") != null);
				check("the live step is outstanding", line(journal, "@red@I should gather driftwood") != null);
				// line returns null when no journal line contains the fragment, which is what this
				// check expects.
				check("a step ahead of the player is not printed", line(journal, "charred bait") == null);

				WidgetRenderer renderer = new WidgetRenderer();
				renderer.apply(journal);
				renderer.render(JOURNAL, new File(shots, "journal.png"));
				check("the journal captured", new File(shots, "journal.png").exists());
			}
		} finally {
			client.close();
		}
	}

	/**
	 * Does not confirm arrival; the fixed 2.5 s sleep is all that separates walking from the next
	 * action.
	 */
	private static void stand(HeadlessClient client, int x, int y) throws Exception {
		client.walkTo(x, y, 0);
		Thread.sleep(2500);
	}

	/**
	 * Ready once the title string begins with "Round "; a timeout gives null instead of an
	 * exception.
	 */
	private static HeadlessClient.Snapshot awaitOptions(HeadlessClient client) throws IOException {
		try {
			return client.await("the pull's options", TIMEOUT, new HeadlessClient.Condition() {
				@Override public boolean test(HeadlessClient.Snapshot snapshot) {
					String title = snapshot.string(OPTION_TITLE);
					return title != null && title.startsWith("Round ");
				}
			});
		} catch (IOException e) {
			return null;
		}
	}

	/** The answer wanted by the last tell seen in chat, or null if none was seen. */
	private static String answerFor(HeadlessClient.Snapshot snapshot) {
		String answer = null;
		// Later messages override earlier ones: "goes taut and jerks" followed by "slams side-on"
		// yields "Brace".
		for (String message : snapshot.messages()) {
			for (String[] tell : TELLS) {
				if (message.contains(tell[0])) answer = tell[1];
			}
		}
		return answer;
	}

	/** The option button carrying the given label, or -1. */
	private static int buttonFor(HeadlessClient.Snapshot snapshot, String label) {
		// An exact label match is required; a null option string never equals the label.
		for (int i = 0; i < OPTIONS; i++) {
			String option = snapshot.string(FIRST_OPTION + i);
			if (label.equals(option)) return FIRST_OPTION + i;
		}
		return -1;
	}

	private static HeadlessClient.Snapshot awaitJournal(HeadlessClient client) throws IOException {
		try {
			return client.awaitInterface(JOURNAL, TIMEOUT);
		} catch (IOException e) {
			return null;
		}
	}

	/** The journal line carrying the given text, colour codes and all, or null. */
	private static String line(HeadlessClient.Snapshot snapshot, String fragment) {
		// If several lines contain the fragment, the map's iteration order decides which one is
		// returned.
		for (Map.Entry<Integer, String> entry : snapshot.strings().entrySet()) {
			int id = entry.getKey();
			if (id < JOURNAL_FIRST_LINE || id > JOURNAL_LAST_LINE) continue;
			if (entry.getValue() != null && entry.getValue().contains(fragment)) return entry.getValue();
		}
		return null;
	}

	private static boolean contains(HeadlessClient.Snapshot snapshot, String fragment) {
		return line(snapshot, fragment) != null;
	}

	/** The snapshot in which a message carrying the text was seen, or null on timeout. */
	private static HeadlessClient.Snapshot awaitMessage(HeadlessClient client, String fragment) throws IOException {
		try {
			return client.await("message " + fragment, TIMEOUT, new HeadlessClient.Condition() {
				@Override public boolean test(HeadlessClient.Snapshot snapshot) {
					return snapshot.sawMessage(fragment);
				}
			});
		} catch (IOException e) {
			// Before returning null, the whole chat is dumped so a failed wait can be diagnosed
			// from the log.
			System.out.println("       (no message containing " + fragment + ")");
			for (String message : client.snapshot().messages()) {
				System.out.println("        chat: " + message);
			}
			return null;
		}
	}

	private static boolean holds(HeadlessClient.Snapshot snapshot, int itemId) {
		return slotOf(snapshot, itemId) >= 0;
	}

	private static int slotOf(HeadlessClient.Snapshot snapshot, int itemId) {
		return snapshot.slotOf(INVENTORY, itemId);
	}

	private static boolean grantRights(String user) throws IOException {
		// Tries the capitalised name first, e.g. "baittest123" becomes Baittest123.json, then the
		// name as given; the path is relative to the working directory.
		String capitalised = Character.toUpperCase(user.charAt(0)) + user.substring(1);
		File save = new File("../server/data/saves/characters/" + capitalised + ".json");
		if (!save.exists()) save = new File("../server/data/saves/characters/" + user + ".json");
		if (!save.exists()) return false;
		String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
		// Matches only a value of capitals and underscores after exactly one space; anything else
		// leaves the text unchanged, false is returned and main tries again.
		String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"DEVELOPER\"");
		if (patched.equals(json)) return false;
		Files.write(save.toPath(), patched.getBytes("UTF-8"));
		return true;
	}

	/**
	 * Every result is printed as it happens, as well as being tallied.
	 */
	private static void check(String what, boolean ok) {
		checks++;
		if (!ok) failures.add(what);
		System.out.println("  " + (ok ? "ok   " : "FAIL ") + what);
	}

	private static String arg(String[] args, String name, String fallback) {
		// The loop stops one short of the end, so a flag given last has no value and the fallback
		// is returned.
		for (int i = 0; i < args.length - 1; i++) if (args[i].equals(name)) return args[i + 1];
		return fallback;
	}

	private BaitAndSwitchTest() {
	}
}
