package com.bribevex.model.account;

/**
 * One account remembered on the login screen: how to log in to it, its
 * record, and its look as the server last sent it.
 */
public final class SavedAccount {

	/**
	 * Fixed, and matched ignoring case by SavedAccounts.find.
	 */
	private final String username;
	/**
	 * Package-private, so SavedAccounts can fill these from the file and replace the password
	 * after a login.
	 */
	String password;
	int kills;
	int deaths;
	int bloodMoney;
	/** The last player design (packet 223: 2 header bytes, 12 slots, 5 colours); null until one came. */
	int[] look;

	SavedAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getKills() {
		return kills;
	}

	public int getDeaths() {
		return deaths;
	}

	public int getBloodMoney() {
		return bloodMoney;
	}
}
