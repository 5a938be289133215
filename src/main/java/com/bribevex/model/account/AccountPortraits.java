package com.bribevex.model.account;

import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.model.kit.ProfilePortrait;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Each saved account's look, as the player-design packet (223) last gave it,
 * drawn as {@link ProfilePortrait} draws the player and shrunk to fit a tile
 * of {@link SavedAccountsPanel}.
 */
public final class AccountPortraits {

	/** ProfilePortrait's 96x128, shrunk to the tile's 62 rows. */
	private static final int WIDTH = 46;
	private static final int HEIGHT = 62;

	/**
	 * Keyed by account. A null portrait is cached too (containsKey, not get), so a look that draws
	 * nothing isn't redrawn on each call.
	 */
	private static final Map<SavedAccount, Sprite> portraits = new HashMap<>();

	private AccountPortraits() {
	}

	/**
	 * Keeps the design the server sent for the logged-in account (the packet's
	 * 19 numbers, null when it sent none) as that account's look, saving the
	 * accounts when it changed.
	 */
	public static void update(String username, int[] design) {
		SavedAccount account = SavedAccounts.find(username);
		// An unknown account, no design, or the same design changes nothing and writes no file.
		if (account == null || design == null || Arrays.equals(account.look, design))
			return;
		account.look = design;
		// Drops the old portrait, so the next portrait() call draws the new look.
		portraits.remove(account);
		SavedAccounts.save();
	}

	/** The account's portrait; null when no look was saved for it, or it draws nothing. */
	public static Sprite portrait(SavedAccount account) {
		if (account.look == null)
			return null;
		if (!portraits.containsKey(account)) {
			int[] look = account.look;
			// Look layout: numbers 0 and 1 are the header, 2 to 13 the twelve slots, 14 to 18 the
			// five colours.
			ProfilePortrait.set(look[0], look[1], Arrays.copyOfRange(look, 2, 14), Arrays.copyOfRange(look, 14, 19));
			Sprite full = ProfilePortrait.portrait();
			// Cleared once drawn, so this account's look doesn't stay set in ProfilePortrait.
			ProfilePortrait.clear();
			portraits.put(account, full == null ? null : full.scaled(WIDTH, HEIGHT));
		}
		return portraits.get(account);
	}
}
