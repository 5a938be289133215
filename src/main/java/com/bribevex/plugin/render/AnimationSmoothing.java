package com.bribevex.plugin.render;

import com.bribevex.cache.anim.Animation;
import com.bribevex.entity.Mob;

/**
 * Sub-frame (tween) animation smoothing.
 *
 * <p>Animation frames advance on a fixed timer, so between advances the same pose is drawn
 * and then snaps to the next. This helper computes the blend inputs -- the next keyframe plus how far
 * the timer is through the current one -- so the model can mix between the two poses.
 * Movement, emotes (including looping ones) and object/graphic animations are each smoothed.
 *
 * <p>Settings are live-tunable statics pushed by {@link AnimationSmoothingPlugin}; everything here is
 * a pure read of {@link Animation}/entity state and never advances or alters the underlying frame logic.
 * Emote <em>looping</em> is reproduced read-only so the blend never shows frames the real playback
 * never reaches.
 */
public final class AnimationSmoothing {

	private AnimationSmoothing() {}

	// ---- live-tunable settings ----------------------------------------------------------------
	/** Master switch. */
	public static boolean enabled = false;
	/** Smooth players. */
	public static boolean players = true;
	/** Smooth NPCs. */
	public static boolean npcs = true;
	/** Smooth object / graphic animations. */
	public static boolean objects = true;

	/**
	 * An empty array rather than null lets isExcluded scan without a null check; setExcluded maps
	 * null to empty for the same reason.
	 */
	private static int[] excluded = new int[0];

	public static void setExcluded(int[] ids) { excluded = ids == null ? new int[0] : ids; }

	public static boolean isExcluded(int animationId) {
		for (int i = 0; i < excluded.length; i++)
			if (excluded[i] == animationId) return true;
		return false;
	}

	/**
	 * Negative ids mean no animation is playing, so they are never blended.
	 */
	private static boolean smooth(int animationId) {
		return enabled && animationId >= 0 && !isExcluded(animationId);
	}

	public static boolean forPlayers() { return enabled && players; }

	public static boolean forNpcs() { return enabled && npcs; }

	public static boolean forObjects() { return enabled && objects; }

	/** progress through the current keyframe, 0-255: 0 at frame start, approaching 255 at frame end */
	private static int weight(int cycle, int duration) {
		// A duration of 0 or 1 has no sub-frame progress, and this check also avoids dividing by
		// zero. Cycle counts from 1, so cycle 3 of a 4-tick frame gives ((3 - 1) << 8) / 4 = 128,
		// about halfway.
		if (duration <= 1) return 0;
		int w = ((cycle - 1) << 8) / duration;
		if (w < 0) return 0;
		return w > 255 ? 255 : w;
	}

	private static Animation seq(int animationId) {
		// Returns null for an unloaded table or an out-of-range id, so every caller must
		// null-check.
		if (animationId < 0 || Animation.animations == null
				|| animationId >= Animation.animations.length) return null;
		return Animation.animations[animationId];
	}

	// ---- mob movement ---------------------------------------------------------------------------

	/** Next movement frame id (blend partner), or -1. */
	public static int movementNext(Mob m) {
		if (m == null || !smooth(m.movementAnimation)) return -1;
		Animation seq = seq(m.movementAnimation);
		// A single-frame sequence has no blend partner.
		if (seq == null || seq.primaryFrames == null || seq.frameCount <= 1) return -1;
		int next = m.displayedMovementFrames + 1;
		// Movement always wraps to frame 0, with no loop limit.
		if (next >= seq.frameCount) next = 0;
		// primaryFrames may be shorter than frameCount; an index past its end means no partner.
		return next < seq.primaryFrames.length ? seq.primaryFrames[next] : -1;
	}

	public static int movementWeight(Mob m) {
		if (m == null || !smooth(m.movementAnimation)) return 0;
		Animation seq = seq(m.movementAnimation);
		// Checked before calling duration so an out-of-range frame index is never passed to it.
		if (seq == null || m.displayedMovementFrames >= seq.frameCount) return 0;
		return weight(m.movementFrameCycle, seq.duration(m.displayedMovementFrames));
	}

	// ---- emotes ---------------------------------------------------------------------------------

	/** Next emote frame id, honouring the frame loop, or -1 when there is no next frame. */
	public static int emoteNext(Mob m) {
		// A nonzero animationDelay means the emote has not started yet, so there is nothing to
		// blend.
		if (m == null || m.animationDelay != 0 || !smooth(m.emoteAnimation)) return -1;
		Animation seq = seq(m.emoteAnimation);
		if (seq == null || seq.primaryFrames == null) return -1;
		int next = m.displayedEmoteFrames + 1;
		// at the end, loop back by loopOffset (while loops remain), else stop blending
		if (next >= seq.frameCount) {
			// A negative loopOffset means the emote does not loop. On the last allowed pass the
			// end of the sequence stops blending.
			if (seq.loopOffset < 0 || m.currentAnimationLoops + 1 >= seq.maximumLoops) return -1;
			// With frameCount 10 and loopOffset 4, next 10 becomes 6.
			next -= seq.loopOffset;
			if (next < 0 || next >= seq.frameCount) return -1;
		}
		return next < seq.primaryFrames.length ? seq.primaryFrames[next] : -1;
	}

	public static int emoteWeight(Mob m) {
		if (m == null || m.animationDelay != 0 || !smooth(m.emoteAnimation)) return 0;
		Animation seq = seq(m.emoteAnimation);
		if (seq == null || m.displayedEmoteFrames >= seq.frameCount) return 0;
		return weight(m.emoteFrameCycle, seq.duration(m.displayedEmoteFrames));
	}

	// ---- object animations ----------------------------------------------------------------------

	/** Next frame id of an object animation, or -1. */
	public static int graphicNext(Animation seq, int frame) {
		if (!enabled || !objects || seq == null || seq.primaryFrames == null) return -1;
		// Object animations never wrap, so the last frame has no partner.
		int next = frame + 1;
		return next < seq.frameCount && next < seq.primaryFrames.length ? seq.primaryFrames[next] : -1;
	}

	public static int graphicWeight(Animation seq, int frame, int cycle) {
		// Both bounds are checked before duration is called.
		if (!enabled || !objects || seq == null || frame < 0 || frame >= seq.frameCount) return 0;
		return weight(cycle, seq.duration(frame));
	}
}
