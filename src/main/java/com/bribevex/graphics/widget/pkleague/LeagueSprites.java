/*
 * Sprite ids for the leaderboard; LeagueWidgets.build gives even rows ROW and odd rows ROW_ALT,
 * and uses PILL and PILL_ACTIVE as pill plates.
 */
package com.bribevex.graphics.widget.pkleague;

/**
 * Sprite ids the leaderboard interface builds on.
 */
public final class LeagueSprites {

	private LeagueSprites() {
	}

	public static final int SKULL      = 690;
	public static final int TIP        = 691;
	public static final int TIP_HOVER  = 692;
	public static final int PILL       = 693;
	public static final int PILL_ACTIVE = 694;
	public static final int ROW        = 695;
	public static final int ROW_ALT    = 696;
	public static final int ROW_HEAD   = 697;
	public static final int CLOCK      = 698;

	//Cups for the top three rows.
	public static final int CUP_GOLD   = 699;
	/**
	 * Rows 0, 1 and 2 get gold, silver and bronze; rows 3 to 6 get no cup.
	 */
	public static final int CUP_SILVER = 700;
	public static final int CUP_BRONZE = 701;
}
