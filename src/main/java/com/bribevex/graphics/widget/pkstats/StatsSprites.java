package com.bribevex.graphics.widget.pkstats;

/**
 * Sprite ids used by {@link StatsWidgets}.
 */
public final class StatsSprites {

	/**
	 * The tile plate behind each of the profile's score tiles.
	 */
	public static final int TILE = 709;

	/**
	 * The well behind the profile's progress bar.
	 */
	public static final int BAR_WELL = 710;

	/**
	 * A single progress pip drawn inside {@link #BAR_WELL}.
	 */
	public static final int PIP = 711;

	/**
	 * A crown mark.
	 */
	public static final int CROWN = 712;

	/**
	 * Holds sprite id constants only; the private constructor keeps the class from being
	 * instantiated.
	 */
	private StatsSprites() {
	}
}
