package com.bribevex.plugin.render;

/**
 * Keyframe blend state for sub-frame animation interpolation.
 *
 * <p>Each group names the next keyframe to mix toward and an integer weight 0-255:
 *
 * <ul>
 *   <li>-1 next keyframe = no blend (draw the current pose unchanged)</li>
 *   <li>255 = display essentially the next keyframe</li>
 *   <li>0-254 = a proportional mix (e.g. 128 = halfway)</li>
 * </ul>
 *
 * Instances are mutable. {@link #NONE} is a shared sentinel for draws that have no blend; callers
 * should treat a null blend as NONE.
 */
public final class Blend {

	/** Shared "no blend" sentinel. */
	public static final Blend NONE = new Blend();

	/** next primary keyframe to blend toward, or -1 for no primary blend */
	public int nextPrimary = -1;
	/** blend weight toward {@link #nextPrimary}, 0-255 */
	public int primaryWeight;

	/** next secondary keyframe to blend toward, or -1 for no secondary blend */
	public int nextSecondary = -1;
	/** blend weight toward {@link #nextSecondary}, 0-255 */
	public int secondaryWeight;

	/** Resets to "no blend". */
	public Blend reset() {
		// Returns this so a reset can be chained into further writes.
		nextPrimary = -1;
		primaryWeight = 0;
		nextSecondary = -1;
		secondaryWeight = 0;
		return this;
	}

	/** Returns {@code blend} or {@link #NONE} when null, so callers can treat null as no blend. */
	public static Blend or(Blend blend) {
		// NONE is one shared instance, so a write through the returned object is seen by every
		// caller.
		return blend == null ? NONE : blend;
	}
}
