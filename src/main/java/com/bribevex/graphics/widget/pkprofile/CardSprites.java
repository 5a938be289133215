package com.bribevex.graphics.widget.pkprofile;

/**
 * Sprite IDs for the PK Profile card.
 */
public final class CardSprites {

	/** Frame behind the portrait. */
	public static final int PORTRAIT_WELL = 760;

	/** Frame around a swatch button. */
	public static final int SWATCH_FRAME = 761;

	/** Rest/hover Watch plates for the kill rows. */
	public static final int PLAY = 762;
	public static final int PLAY_HOVER = 763;

	/** Rest art for a kill row. */
	public static final int KILL_ROW = 764;

	/** Stat tile plate. */
	public static final int TILE = 765;

	/**
	 * The first rank emblem sprite; the {@link #RANK_ICONS} emblems follow at
	 * consecutive ids.
	 */
	public static final int RANK_ICON = 738;

	/**
	 * With RANK_ICON 738, the eight emblems are ids 738 to 745.
	 */
	public static final int RANK_ICONS = 8;

	private CardSprites() {}

}
