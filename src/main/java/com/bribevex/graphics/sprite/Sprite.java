package com.bribevex.graphics.sprite;

import com.bribevex.draw.Rasterizer2D;

/**
 * An RGB image drawn onto the {@link Rasterizer2D} area. Pixel value 0 is
 * transparent. {@code maxWidth}/{@code maxHeight} are the logical size the
 * image was made for.
 */
public final class Sprite {

	public int[] myPixels;
	public int myWidth;
	public int myHeight;
	public int maxWidth;
	public int maxHeight;

	/** A blank (fully transparent) sprite. */
	public Sprite(int width, int height) {
		myPixels = new int[width * height];
		// A new sprite's logical size is its real size.
		myWidth = maxWidth = width;
		myHeight = maxHeight = height;
	}

	/** Draws with its top-left corner at (x, y), skipping transparent pixels. */
	public void drawSprite(int x, int y) {
		drawTransparentSprite(x, y, 255);
	}

	/** Draws as {@link #drawSprite}, for images whose edges carry their own shading. */
	public void drawAdvancedSprite(int x, int y) {
		drawSprite(x, y);
	}

	/** Draws at the given alpha, 0 (invisible) to 255 (opaque). */
	public void drawTransparentSprite(int x, int y, int alpha) {
		// Rows and columns outside topY..bottomY and leftX..rightX are skipped. The bottom and
		// right bounds are exclusive.
		for (int row = Math.max(0, Rasterizer2D.topY - y); row < myHeight && y + row < Rasterizer2D.bottomY; row++) {
			for (int col = Math.max(0, Rasterizer2D.leftX - x); col < myWidth && x + col < Rasterizer2D.rightX; col++) {
				int rgb = myPixels[row * myWidth + col];
				// 0 is never drawn, so pure black can't appear in a sprite.
				if (rgb != 0)
					Rasterizer2D.drawTransparentHorizontalLine(x + col, y + row, 1, rgb, alpha);
			}
		}
	}

	/** A nearest-neighbour resized copy; the copy keeps the logical size. */
	public Sprite scaled(int width, int height) {
		Sprite copy = new Sprite(width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++)
				copy.myPixels[row * width + col] = myPixels[row * myHeight / height * myWidth + col * myWidth / width];
		}
		// The logical size stays the original's, not the new size.
		copy.maxWidth = maxWidth;
		copy.maxHeight = maxHeight;
		return copy;
	}
}
