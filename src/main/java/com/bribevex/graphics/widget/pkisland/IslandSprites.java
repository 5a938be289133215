package com.bribevex.graphics.widget.pkisland;

/**
 * Sprite ids used by the island map.
 */
public final class IslandSprites {
	/**
	 * Ids 783-789 are contiguous. IslandPostSprites begins at 790, so the next id after PIN's
	 * range is already taken.
	 */
	private IslandSprites() {
	}

	/** The full map painting. */
	public static final int MAP = 783;
	/** Fog-of-war overlay. */
	public static final int FOG = 784;
	/** The player's position pin. */
	public static final int PIN = 785;
	/** The pin in its hovered state. */
	public static final int PIN_HOVER = 786;
	/** The corner crest. */
	public static final int CREST = 787;
	/** Legend swatch. */
	public static final int LEGEND = 788;
	/** Slot medallion. */
	public static final int SLOT = 789;
}
