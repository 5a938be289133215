/*
 * Paints two clock-driven effects with Rasterizer2D and keeps no state between frames. Every
 * position and alpha comes from System.currentTimeMillis(), so callers only pass the target
 * rectangle each frame. drawEmbers moves a soft band of light across the area, then draws embers
 * whose column, speed, size and colour come from a hash of their index. drawAura stacks
 * translucent rings that pulse in radius, with motes orbiting the centre in the card's tint.
 */
package com.bribevex.graphics.widget.pkhome;

import com.bribevex.draw.Rasterizer2D;

/**
 * The painted parts of the PK hub: rising embers behind the cards, and a
 * coloured aura with orbiting motes around each card's crest.
 */
public final class HomeScene {

	private static final int EMBERS   = 40;
	private static final int RISE_MS  = 5200;
	private static final int SWEEP_MS = 9000;
	private static final int SWEEP_HALF = 46;
	private static final int MOTES    = 10;
	private static final int ORBIT_MS = 4200;
	private static final int PULSE_MS = 2600;

	/** Aura tint per card index. */
	private static final int[] TINT = { 0xD6412C, 0xFFD257, 0x6F9CE0 };

	private HomeScene() {
	}

	/** Procedural ember field with a slow light sweep, drawn behind the cards. */
	public static void drawEmbers(int x, int y, int w, int h) {
		long now = System.currentTimeMillis();
		// The band centre travels from SWEEP_HALF left of x to SWEEP_HALF past the right edge, so
		// it enters and leaves fully. With w=452, span=544.
		double sweep = (now % SWEEP_MS) / (double) SWEEP_MS;
		int span = w + SWEEP_HALF * 2;
		int centre = x - SWEEP_HALF + (int) (span * sweep);
		for (int d = -SWEEP_HALF; d <= SWEEP_HALF; d++) {
			int lx = centre + d;
			if (lx < x || lx >= x + w)
				continue;
			// Alpha falls linearly from 14 at the centre to 0 at d=±46. For example, d=23 gives
			// 14-7=7.
			int a = (14 - 14 * Math.abs(d) / SWEEP_HALF);
			if (a > 0)
				Rasterizer2D.drawTransparentVerticalLine(lx, y, h, 0xFFD257, a);
		}
		for (int i = 0; i < EMBERS; i++) {
			// Bits of the hash are split: the low 9 bits pick the column, bits 9–20 the phase, and
			// the top bits the rise period.
			int seed = hash(i);
			int xr = x + 3 + (seed & 511) % Math.max(1, w - 6);
			int phase = (seed >>> 9) & 4095;
			// The rise period spans 5200 to 5200+2047*3=11341 ms.
			int rise = RISE_MS + ((seed >>> 21) & 2047) * 3;
			double lifeF = ((double) ((now + phase * 4L) % rise)) / (double) rise;
			int py = y + h - (int) (h * lifeF);
			int sway = (int) (Math.sin(lifeF * Math.PI * 2.4 + i) * 5.0);
			int px = xr + sway;
			if (px < x || px >= x + w)
				continue;
			// Embers fade in over the first 12% of the rise and out over the last 28%.
			double fade = (lifeF < 0.12) ? (lifeF / 0.12)
					: ((lifeF > 0.72) ? ((1.0 - lifeF) / 0.28) : 1.0);
			int a = (int) (150 * Math.max(0.0, Math.min(1.0, fade)));
			if (a <= 0)
				continue;
			int size = ((seed & 3) == 0) ? 2 : 1;
			int color = ((seed & 7) == 0) ? 0xFFE9A8 : (((seed & 1) == 0) ? 0xFF981F : 0xC8622A);
			Rasterizer2D.drawFilledCircle(px, py, size, color, a);
		}
	}

	/**
	 * A pulsing coloured aura with motes orbiting around it.
	 *
	 * @param trackIndex card index; values outside the tint table draw nothing.
	 */
	public static void drawAura(int x, int y, int w, int h, int trackIndex) {
		if (trackIndex < 0 || trackIndex >= TINT.length)
			return;
		long now = System.currentTimeMillis();
		int cx = x + w / 2;
		int cy = y + h / 2;
		int tint = TINT[trackIndex];
		double pulse = Math.sin((now % PULSE_MS) / (double) PULSE_MS * Math.PI * 2.0);
		int outer = (int) (w * 0.42 + pulse * 3.0);
		// Nine rings are drawn from the outer radius inward, with alpha rising 5 to 29. The
		// overlap brightens the middle.
		for (int r = outer; r > outer - 9; r--) {
			int a = 5 + (outer - r) * 3;
			Rasterizer2D.drawFilledCircle(cx, cy, r, tint, a);
		}
		// The index/3 term puts each card's motes a third of a turn apart.
		double rate = (now % ORBIT_MS) / (double) ORBIT_MS + trackIndex / 3.0;
		int orbitR = outer - 2;
		for (int i = 0; i < MOTES; i++) {
			double ang = (rate + i / (double) MOTES) * Math.PI * 2.0;
			int mx = cx + (int) Math.round(Math.cos(ang) * orbitR);
			int my = cy + (int) Math.round(Math.sin(ang) * orbitR * 0.94);
			// Motes below the centre (sin>0) get alpha up to 190 and size 2.
			double depth = (Math.sin(ang) + 1.0) / 2.0;
			int a = 40 + (int) (150 * depth);
			int size = depth > 0.6 ? 2 : 1;
			Rasterizer2D.drawFilledCircle(mx, my, size, (i == 0) ? 0xFFE9A8 : tint, a);
		}
	}

	private static int hash(int i) {
		int h = i * 0x9E3779B1;
		h ^= h >>> 15;
		h *= 0x85EBCA6B;
		h ^= h >>> 13;
		// Masking the sign bit keeps the result non-negative, so the modulo in drawEmbers stays
		// non-negative.
		return h & 0x7FFFFFFF;
	}
}
