/*
 * Renders small character portraits for up to 35 kit slots from appearance arrays and caches each
 * sprite per slot. setAppearance stores an array and clears that slot's cache and failure flag,
 * portrait renders on first request and then returns the cached sprite, and clear wipes every
 * slot. Rendering builds a throwaway Player, takes its animated model and draws it into a 34 by 52
 * sprite by temporarily pointing the shared Rasterizer2D and Rasterizer3D state at the sprite's
 * pixels.
 */
package com.bribevex.model.kit;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;

public final class PkKitPortraits {
	public static final int MAX_KITS = 35;
	public static final int WIDTH = 34;
	public static final int HEIGHT = 52;

	private static final int ZOOM = 1650;
	private static final int ROTATION_Y = 150;
	private static final int ROTATION_X = 0;
	private static final int BACKGROUND = 0x000000;

	/**
	 * Parallel per-slot arrays indexed 0 to 34: the stored appearance, the rendered sprite, and
	 * whether building the model threw.
	 */
	private static final int[][] APPEARANCES = new int[MAX_KITS][];
	private static final Sprite[] CACHE = new Sprite[MAX_KITS];
	private static final boolean[] FAILED = new boolean[MAX_KITS];

	private PkKitPortraits() {}

	/**
	 * Out-of-range indexes are ignored; a null or all-zero array is stored as null, so portrait
	 * returns null for that slot.
	 */
	public static void setAppearance(int index, int[] appearance) {
		if (index < 0 || index >= MAX_KITS) {
			return;
		}
		APPEARANCES[index] = isBlank(appearance) ? null : appearance;
		CACHE[index] = null;
		FAILED[index] = false;
	}

	private static boolean isBlank(int[] appearance) {
		if (appearance == null) {
			return true;
		}
		for (int slot : appearance) {
			if (slot != 0) {
				return false;
			}
		}
		return true;
	}

	public static void clear() {
		for (int i = 0; i < MAX_KITS; i++) {
			APPEARANCES[i] = null;
			CACHE[i] = null;
			FAILED[i] = false;
		}
	}

	/**
	 * Returns null for bad indexes, empty slots or slots marked failed; a render that returns null
	 * leaves the cache empty, so that slot is tried again on the next call.
	 */
	public static Sprite portrait(int index) {
		if (index < 0 || index >= MAX_KITS || APPEARANCES[index] == null || FAILED[index]) {
			return null;
		}
		if (CACHE[index] != null) {
			return CACHE[index];
		}
		Sprite rendered = render(APPEARANCES[index], index);
		CACHE[index] = rendered;
		return rendered;
	}

	private static Sprite render(int[] appearance, int index) {
		Model body;
		try {
			// The first argument is fixed at 0 and a fresh five-element zero array is passed, so
			// only the appearance differs between slots.
			Player subject = new Player();
			subject.visible = true;
			subject.setAppearance(0, appearance, new int[5]);
			body = subject.getAnimatedModel();
		} catch (Exception probablyNull) {
			FAILED[index] = true;
			return null;
		}
		if (body == null) {
			return null;
		}

		Sprite sprite = new Sprite(WIDTH, HEIGHT);

		// Every piece of global rasterizer state this render changes is saved here and restored in
		// the finally block, so the caller's drawing target and viewport survive whether rendering
		// succeeds or throws.
		int centerX = Rasterizer3D.originViewX;
		int centerY = Rasterizer3D.originViewY;
		int[] scanOffsets = Rasterizer3D.scanOffsets;
		int[] pixels = Rasterizer2D.pixels;
		int width = Rasterizer2D.width;
		int height = Rasterizer2D.height;
		int left = Rasterizer2D.leftX;
		int right = Rasterizer2D.rightX;
		int top = Rasterizer2D.topY;
		int bottom = Rasterizer2D.bottomY;
		boolean textured = Rasterizer3D.textured;

		try {
			Rasterizer3D.textured = false;
			// initDrawingArea takes height before width.
			Rasterizer2D.initDrawingArea(HEIGHT, WIDTH, sprite.myPixels);
			Rasterizer2D.drawBox(0, 0, WIDTH, HEIGHT, BACKGROUND);
			Rasterizer3D.useViewport();
			Rasterizer3D.originViewX = WIDTH / 2;
			Rasterizer3D.originViewY = HEIGHT / 2;
			// Camera offsets come from the fixed-point sine and cosine tables at ROTATION_Y,
			// scaled by ZOOM and shifted down 16 bits; the vertical one also adds half the model's
			// modelBaseY.
			int sine = Rasterizer3D.SINE[ROTATION_Y] * ZOOM >> 16;
			int cosine = Rasterizer3D.COSINE[ROTATION_Y] * ZOOM >> 16;
			body.render(0, 0, ROTATION_Y, 0, sine + body.modelBaseY / 2, cosine);
		} catch (Exception probablyNull) {
			return null;
		} finally {
			Rasterizer2D.initDrawingArea(height, width, pixels);
			Rasterizer2D.setDrawingArea(bottom, left, right, top);
			Rasterizer3D.originViewX = centerX;
			Rasterizer3D.originViewY = centerY;
			Rasterizer3D.scanOffsets = scanOffsets;
			Rasterizer3D.textured = textured;
		}

		sprite.maxWidth = WIDTH;
		sprite.maxHeight = HEIGHT;
		return sprite;
	}
}
