package com.bribevex.plugin.overlay;

/**
 * A screen overlay. Implementations report their desired size and draw at a
 * position handed to them by {@link OverlayManager}, which stacks overlays
 * sharing a corner automatically.
 */
public abstract class Overlay
{
	private final OverlayPosition position;
	/**
	 * Starts at 0. The manager sorts only when an overlay is added, so changing this later does
	 * not reorder it.
	 */
	private int priority;

	protected Overlay(OverlayPosition position)
	{
		this.position = position;
	}

	public OverlayPosition getPosition()
	{
		return position;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * Draws the overlay with its top-left corner at (x, y).
	 *
	 * @return the height actually consumed, so the manager can stack the next one
	 */
	public abstract int render(int x, int y);

	/** Width used to right-align overlays in the top-right corner. */
	public int getWidth()
	{
		// A fixed default, not measured from content; the manager subtracts it from the right
		// edge.
		return 140;
	}

	/** Height reserved when the position is anchored to the bottom edge. */
	public int getHeight()
	{
		return 0;
	}
}
