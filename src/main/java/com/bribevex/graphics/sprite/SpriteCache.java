package com.bribevex.graphics.sprite;

import com.bribevex.sign.SignLink;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The client's sprites by id, read from the sprite store: one PNG per id,
 * {@code sprites/<id>.png} in the cache directory. Pixels with less than half
 * alpha become transparent.
 */
public final class SpriteCache {

	private final Map<Integer, Sprite> sprites = new HashMap<>();

	/** Reads every sprite in the store. */
	public void init() {
		// listFiles gives null when the directory is missing. The cache then stays empty and every
		// lookup returns null.
		File[] files = new File(SignLink.findcachedir(), "sprites").listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName();
			if (!name.endsWith(".png"))
				continue;
			try {
				BufferedImage image = ImageIO.read(file);
				// ImageIO.read returns null for a format it can't read, and that file is skipped
				// silently. "007.png" and "7.png" share id 7, and whichever is listed later wins.
				if (image != null)
					sprites.put(Integer.parseInt(name.substring(0, name.length() - 4)), sprite(image));
			} catch (Exception e) {
				// A name that isn't a number throws and lands here; it is logged, not rethrown.
				System.err.println("sprite " + name + " unreadable: " + e);
			}
		}
	}

	/** The sprite with this id, or null when the store has none. */
	public Sprite lookup(int id) {
		return sprites.get(id);
	}

	private static Sprite sprite(BufferedImage image) {
		Sprite sprite = new Sprite(image.getWidth(), image.getHeight());
		for (int y = 0; y < sprite.myHeight; y++) {
			for (int x = 0; x < sprite.myWidth; x++) {
				int argb = image.getRGB(x, y);
				// Alpha under 128 becomes 0, so 0x7F00FF00 is transparent. An opaque pure-black
				// pixel also becomes 0, so it is transparent too.
				sprite.myPixels[y * sprite.myWidth + x] = (argb >>> 24) < 128 ? 0 : argb & 0xFFFFFF;
			}
		}
		return sprite;
	}
}
