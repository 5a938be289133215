package com.bribevex.graphics.widget.pets;

/**
 * The pets panel's sprite ids, as {@code Widget.addSpriteLoader} sees them.
 */
public final class PetSprites {

	/** A well tile, drawn 80 by 66. */
	public static final int TILE = 681;

	/** The lit well tile shown on hover. */
	public static final int TILE_HOVER = 682;

	/** The side rail's plate. */
	public static final int SIDE = 683;

	/** The grid's well. */
	public static final int WELL = 684;

	/** The card's top ornament. */
	public static final int CARD_TOP = 685;

	/**
	 * PetBoxWidgets passes 681 and 682 as bare literals, so changing TILE or TILE_HOVER here won't
	 * reach it.
	 */
	private PetSprites() {
	}
}
