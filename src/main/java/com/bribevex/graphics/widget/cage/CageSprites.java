/*
 * Sprite cache ids for the cage HUD icons, plus the pixel sizes CageHud lays them out with.
 */
package com.bribevex.graphics.widget.cage;

public final class CageSprites {

	private CageSprites() {
	}

	public static final int SAFE = 812;

	public static final int FLOOR = 813;

	public static final int ROOF = 814;

	public static final int SAFE_PX = 20;
	public static final int GLYPH_PX = 16;
}
