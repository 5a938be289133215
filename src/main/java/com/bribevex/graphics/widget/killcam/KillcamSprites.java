package com.bribevex.graphics.widget.killcam;

/**
 * Sprite ids used by the killcam widgets.
 */
public final class KillcamSprites
{

	/**
	 * ROW_ALT must stay ROW + 1, because rows pick their plate as ROW + row % 2.
	 */
	private KillcamSprites()
	{
	}

	/** The inset well behind the kill list. */
	public static final int LIST_WELL = 703;
	/** One list row. */
	public static final int ROW = 704;
	/** The same row in the alternate shade. */
	public static final int ROW_ALT = 705;
	/** The detail card plate. */
	public static final int CARD = 706;
	/** The playback band plate. */
	public static final int PLAYBACK_BAR = 707;
	/** Blade flourish. */
	public static final int BLADE = 708;
}
