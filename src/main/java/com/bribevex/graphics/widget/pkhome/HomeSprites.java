package com.bribevex.graphics.widget.pkhome;

/**
 * Sprite-cache ids the PK hub paints.
 */
public final class HomeSprites {

	/** A single mode card backdrop. */
	public static final int CARD = 731;

	/** The card backdrop with hover light. */
	public static final int CARD_HOVER = 732;

	/** Crest for Battles. */
	public static final int CREST_BATTLES = 733;

	/** Crest for Tournaments. */
	public static final int CREST_TOURNAMENTS = 734;

	/** Crest for Leagues. */
	public static final int CREST_LEAGUES = 735;

	/** The plinth under a card. */
	public static final int PLINTH = 736;

	/** The footer plaque under the cards. */
	public static final int FOOTER = 737;

	/**
	 * Holds constants only. The crest ids are read in card order by HomeWidgets.CRESTS.
	 */
	private HomeSprites() {
	}
}
