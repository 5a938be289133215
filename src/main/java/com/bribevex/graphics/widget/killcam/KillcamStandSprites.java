package com.bribevex.graphics.widget.killcam;

/**
 * Sprite ids for the Weekly Killcam stand furniture.
 */
public final class KillcamStandSprites
{

	private KillcamStandSprites()
	{
	}

	/** The first projector frame; the frames follow it in order. */
	public static final int PROJECTOR = 776;
	/**
	 * The frames take ids 776 to 778, ending just before BEAM at 779. A larger count would overlap
	 * it.
	 */
	public static final int PROJECTOR_FRAMES = 3;

	/** The light drawn behind the projector while lit. */
	public static final int BEAM = 779;

	/** The notice board. */
	public static final int BOARD = 780;

	/** The sign. */
	public static final int SIGN = 781;
}
