/*
 * Renders and caches one 96 by 128 character portrait from the stored gender, build, appearance
 * and colours. set replaces the inputs and invalidates the cache, portrait renders lazily on first
 * request, and clear drops the appearance and cache. A throwaway Player supplies the animated
 * model, which is drawn into the sprite while the shared rasterizer state is saved and restored
 * around it.
 */
package com.bribevex.model.kit;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;

public final class ProfilePortrait {
	public static final int WIDTH = 96;
	public static final int HEIGHT = 128;

	private static final int ZOOM = 1180;
	private static final int ROTATION_Y = 150;
	private static final int ROTATION_X = 0;
	private static final int BACKGROUND = 0x000000;

	/**
	 * Inputs for the next render; appearance is kept by reference, while colours is a private
	 * five-element array that set copies into.
	 */
	private static int[] appearance;
	private static int[] colours = new int[5];
	private static int gender;
	private static int build;
	private static Sprite cache;
	private static boolean failed;

	private ProfilePortrait() {}

	/**
	 * At most five colours are copied: a shorter array overwrites only the leading entries and a
	 * null array keeps the previous colours. A null or all-zero appearance is stored as none.
	 */
	public static void set(int gender, int build, int[] appearance, int[] colours) {
		ProfilePortrait.gender = gender;
		ProfilePortrait.build = build;
		ProfilePortrait.appearance = isBlank(appearance) ? null : appearance;
		if (colours != null) {
			System.arraycopy(colours, 0, ProfilePortrait.colours, 0, Math.min(colours.length, ProfilePortrait.colours.length));
		}
		cache = null;
		failed = false;
	}

	/**
	 * Gender, build and colours are left as they were; resetting appearance alone is enough for
	 * portrait to return null.
	 */
	public static void clear() {
		appearance = null;
		cache = null;
		failed = false;
	}

	private static boolean isBlank(int[] slots) {
		if (slots == null) {
			return true;
		}
		for (int slot : slots) {
			if (slot != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null from render is not remembered, so the next call renders again; only an exception
	 * while building the model sets failed, which holds until set or clear.
	 */
	public static Sprite portrait() {
		if (appearance == null || failed) {
			return null;
		}
		if (cache != null) {
			return cache;
		}
		cache = render();
		return cache;
	}

	private static Sprite render() {
		Model body;
		try {
			Player subject = new Player();
			subject.visible = true;
			subject.setAppearance(gender, build, appearance, colours);
			body = subject.getAnimatedModel();
		} catch (Exception probablyNull) {
			failed = true;
			return null;
		}
		if (body == null) {
			return null;
		}

		Sprite sprite = new Sprite(WIDTH, HEIGHT);

		// The global rasterizer state is saved here and restored in finally, so the caller's
		// drawing target is intact whether rendering succeeds, returns null or throws.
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
			Rasterizer2D.initDrawingArea(HEIGHT, WIDTH, sprite.myPixels);
			Rasterizer2D.drawBox(0, 0, WIDTH, HEIGHT, BACKGROUND);
			Rasterizer3D.useViewport();
			Rasterizer3D.originViewX = WIDTH / 2;
			Rasterizer3D.originViewY = HEIGHT / 2;
			// Camera offsets: each table value at ROTATION_Y is scaled by ZOOM with 16 fractional
			// bits dropped, and half of modelBaseY is added to the vertical one.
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
