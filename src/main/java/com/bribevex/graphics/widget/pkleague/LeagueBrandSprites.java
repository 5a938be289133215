/*
 * Sprite ids of the league brand art; LeagueWidgets.build passes the literal 829, MEDALLION's
 * value, as the header's skull sprite rather than this constant.
 */
package com.bribevex.graphics.widget.pkleague;

/**
 * Sprite ids of the league brand art.
 */
public final class LeagueBrandSprites {

	/**
	 * Private: the class only holds constants.
	 */
	private LeagueBrandSprites() {
	}

	public static final int MICRO      = 826;
	public static final int HEADER     = 827;
	public static final int NOTICE     = 828;
	public static final int MEDALLION  = 829;
	public static final int CARD       = 830;
	public static final int HERO       = 831;
	public static final int WORDMARK   = 832;
	public static final int SEASON     = 833;
	public static final int CHAMPION   = 834;
	public static final int LIVE       = 835;

}
