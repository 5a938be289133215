package com.bribevex.graphics.widget.wildybosses;

/**
 * Sprite ids for the wilderness boss compass. A boss is marked by its own portrait.
 */
public final class WildyBossSprites {

	// --- Portraits ---------------------------------------------------------------------------

	public static final int CALLISTO       = 817;
	public static final int VENENATIS      = 818;
	public static final int VETION         = 819;
	public static final int CRAZY_ARCHAEOLOGIST = 820;
	public static final int CHAOS_FANATIC  = 821;

	public static final int ARTIO          = 836;
	public static final int CALVARION      = 837;
	public static final int SPINDEL        = 838;

	public static final int CHAOS_ELEMENTAL = 851;
	public static final int SCORPIA         = 852;

	/** The compass pin, drawn over the map. */
	public static final int PIN_W = 34;
	public static final int PIN_H = 38;

	/** The pin to draw for each slot, wrapping around the list. */
	private static final int[] PINS = {
		CALLISTO, VENENATIS, VETION, CRAZY_ARCHAEOLOGIST, CHAOS_FANATIC,
		CHAOS_ELEMENTAL, SCORPIA,
		ARTIO, CALVARION, SPINDEL
	};

	/**
	 * Slots past the end wrap, so slot 12 gets PINS[2], VETION. A negative slot gives a negative
	 * index and throws. PINS is not in sprite id order.
	 */
	public static int pin(int slot) {
		return PINS[slot % PINS.length];
	}

	private WildyBossSprites() { }
}
