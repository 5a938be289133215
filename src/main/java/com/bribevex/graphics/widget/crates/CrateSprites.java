/*
 * Sprite cache ids CrateWidgets uses for the scene's skull and rings, reward plates, tier ribbon
 * and value well.
 */
package com.bribevex.graphics.widget.crates;

public final class CrateSprites {

	private CrateSprites() {
	}

	public static final int SKULL = 713;

	public static final int RING_INNER = 714;

	public static final int RING_OUTER = 715;

	public static final int HEADLINE = 716;

	public static final int SLOT = 717;

	public static final int RIBBON = 718;

	public static final int VALUE_WELL = 719;
}
