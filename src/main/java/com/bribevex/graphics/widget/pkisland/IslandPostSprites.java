package com.bribevex.graphics.widget.pkisland;

/**
 * Sprite ids used by the threshold post plate painted in {@link IslandPost}.
 */
public final class IslandPostSprites {
	/**
	 * Ids 790-793 continue directly after IslandSprites (783-789). Keep the two ranges from
	 * overlapping.
	 */
	private IslandPostSprites() {
	}

	/** The plate background. */
	public static final int PLATE   = 790;
	/** The crest drawn at the plate's top-left. */
	public static final int CREST   = 791;
	/** The corner glyph when the post is not queued. */
	public static final int BARRIER = 792;
	/** The corner glyph for the queued state. */
	public static final int QUEUED  = 793;
}
