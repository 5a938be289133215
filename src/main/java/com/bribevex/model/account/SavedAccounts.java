package com.bribevex.model.account;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts the login screen offers, kept beside the plugin settings in
 * {@code ~/.rspk-league/accounts.txt} ({@code user.home} as the JVM has it).
 *
 * <p>The file has one account a line, its fields separated by tabs: username,
 * password, kills, deaths, blood money, and the look as 19 comma-separated
 * numbers or {@code -} when none came yet.
 */
public final class SavedAccounts {

	/**
	 * Kept in file order. Indexes passed to get() refer to this order.
	 */
	private static final List<SavedAccount> accounts = new ArrayList<>();

	private SavedAccounts() {
	}

	private static File file() {
		return new File(new File(System.getProperty("user.home"), ".rspk-league"), "accounts.txt");
	}

	/** Reads the file anew; no file means no accounts. */
	public static synchronized void load() {
		accounts.clear();
		File file = file();
		if (!file.exists())
			return;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				// Lines with fewer than six tab-separated fields, blank ones included, are
				// skipped.
				String[] field = line.split("\t");
				if (field.length < 6)
					continue;
				SavedAccount account = new SavedAccount(field[0], field[1]);
				account.kills = Integer.parseInt(field[2]);
				account.deaths = Integer.parseInt(field[3]);
				account.bloodMoney = Integer.parseInt(field[4]);
				if (!field[5].equals("-")) {
					String[] values = field[5].split(",");
					// The look takes as many numbers as the file holds. Nothing here checks for
					// 19.
					account.look = new int[values.length];
					for (int i = 0; i < values.length; i++)
						account.look[i] = Integer.parseInt(values[i]);
				}
				accounts.add(account);
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("[accounts] " + file + " unreadable: " + e);
		}
	}

	static synchronized void save() {
		StringBuilder out = new StringBuilder();
		for (SavedAccount account : accounts) {
			// The file is tab- and line-separated, so no username or password may contain a tab or
			// newline.
			out.append(account.getUsername()).append('\t').append(account.password).append('\t')
					.append(account.kills).append('\t').append(account.deaths).append('\t')
					.append(account.bloodMoney).append('\t');
			if (account.look == null) {
				out.append('-');
			} else {
				for (int i = 0; i < account.look.length; i++)
					out.append(i == 0 ? "" : ",").append(account.look[i]);
			}
			out.append('\n');
		}
		File file = file();
		try {
			// Creates the folder on the first save. Files.write fails into the catch below if it
			// still doesn't exist.
			file.getParentFile().mkdirs();
			// Rewrites the whole file with every account each time.
			Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.err.println("[accounts] could not save " + file + ": " + e);
		}
	}

	public static synchronized int size() {
		return accounts.size();
	}

	/** The account at {@code index}; null past the last. */
	public static synchronized SavedAccount get(int index) {
		// index must not be negative.
		return index < accounts.size() ? accounts.get(index) : null;
	}

	static synchronized SavedAccount find(String username) {
		for (SavedAccount account : accounts) {
			// Names differing only in case are one account. The first stored spelling is kept.
			if (account.getUsername().equalsIgnoreCase(username))
				return account;
		}
		return null;
	}

	/** After a successful login: adds the account, or keeps its new password, and saves. */
	public static synchronized void remember(String username, String password) {
		SavedAccount account = find(username);
		if (account == null)
			accounts.add(new SavedAccount(username, password));
		else
			account.password = password;
		save();
	}

	public static synchronized void remove(SavedAccount account) {
		accounts.remove(account);
		save();
	}
}
