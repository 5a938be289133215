package com.bribevex.plugin.overlay;

/**
 * Where an overlay sits. Fixed positions are stacked automatically by the
 * overlay manager so plugins never hardcode screen coordinates; DYNAMIC overlays
 * are rendered at (0, 0) and position themselves.
 */
public enum OverlayPosition
{
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_LEFT,
	/**
	 * Never stacked; the manager ignores the height it returns.
	 */
	DYNAMIC
}
