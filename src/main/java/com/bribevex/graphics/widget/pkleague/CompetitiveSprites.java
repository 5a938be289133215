/*
 * Sprite ids for the competitive menus and replay controls, held as static final int constants
 * that the compiler inlines into each class reading them, so changing a value means recompiling
 * those readers.
 */
package com.bribevex.graphics.widget.pkleague;

/**
 * Sprite ids for the competitive menus and replay controls.
 */
public final class CompetitiveSprites {

	/**
	 * Private, so the class is never instantiated; it only holds constants.
	 */
	private CompetitiveSprites() {
	}

	public static final int BATTLE    = 853;
	public static final int TOURNAMENT = 854;
	public static final int KILLCAM   = 855;
	public static final int KILLFEED  = 856;
	public static final int PLAYER    = 857;
	public static final int RECORDS   = 858;
	public static final int STREAK    = 859;
	public static final int BROADCAST = 860;

	public static final int QUEUE  = 863;
	public static final int BOOKED = 864;
	public static final int LIVE   = 865;
	public static final int WATCH  = 866;

	//Replay controls.
	public static final int REPLAY_PLAY  = 867;
	public static final int REPLAY_PAUSE = 868;

}
