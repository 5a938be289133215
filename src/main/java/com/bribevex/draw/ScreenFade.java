package com.bribevex.draw;

/**
 * Whole-screen fade-out / fade-in. Call {@link #start} to begin; while a fade
 * is running {@link #render} paints a translucent black overlay over the
 * frame, driven off wall-clock time.
 */
public final class ScreenFade {

	/** No fade running. */
	public static final int MODE_NONE = 0;
	/** Fading the screen to black. */
	public static final int MODE_OUT = 1;
	/** Fading the screen back in from black. */
	public static final int MODE_IN = 2;

	/** Blackout ceiling for the overlay: fully transparent=0 .. fully opaque=256. */
	private static final int OPAQUE = 256;

	private static int mode = MODE_NONE;
	private static long startedAt;
	private static int durationMs = 1;

	/** Begin a fade. Duration is clamped to at least 1ms. */
	public static void start(int newMode, int newDurationMs) {
		if (newMode != MODE_OUT && newMode != MODE_IN) {
			mode = MODE_NONE;
			return;
		}
		mode = newMode;
		durationMs = Math.max(1, newDurationMs);
		startedAt = System.currentTimeMillis();
	}

	/** Cancel any fade immediately. */
	public static void reset() {
		mode = MODE_NONE;
	}

	/**
	 * Current framebuffer blackout in 0-256 units: the opacity handed to
	 * {@link Rasterizer2D#drawTransparentBox}, where 256 is fully black and 0 is
	 * invisible. Fade-out climbs 0 -> 256; fade-in falls 256 -> 0 and ends the
	 * effect. Zero while idle.
	 *
	 * @return overlay opacity, 0 when no effect is active
	 */
	public static int opacity() {
		if (mode == MODE_NONE)
			return 0;
		long elapsed = System.currentTimeMillis() - startedAt;
		// If the clock stepped back before startedAt, treat the fade as just begun.
		if (elapsed < 0)
			elapsed = 0;
		// The product is computed as a long so large elapsed times can't overflow, and durationMs
		// is at least 1, so this never divides by zero. For example, 250ms into a 1000ms fade
		// gives 64.
		int fraction = (int) Math.min(OPAQUE, (elapsed * OPAQUE) / durationMs);
		// A finished fade-out holds at 256 indefinitely; only start or reset clears it.
		if (mode == MODE_OUT)
			return fraction;
		int value = OPAQUE - fraction;
		// A fade-in ends itself here, so reading opacity can change mode.
		if (value <= 0) {
			mode = MODE_NONE;
			return 0;
		}
		return value;
	}

	/**
	 * Paints the fade overlay across the whole framebuffer. A no-op while idle.
	 */
	public static void render() {
		int opacity = opacity();
		if (opacity <= 0)
			return;
		Rasterizer2D.drawTransparentBox(0, 0, Rasterizer2D.width, Rasterizer2D.height, 0x000000, opacity);
	}

	private ScreenFade() {
	}
}
