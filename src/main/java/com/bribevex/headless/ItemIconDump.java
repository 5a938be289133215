package com.bribevex.headless;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.graphics.sprite.Sprite;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

/**
 * Bakes every item's inventory icon into a grid of sprite sheets the website
 * paints instead of a thumbnail per item.
 *
 * Items whose icon cannot be drawn are counted as missing in the manifest, and
 * the manifest's version is a digest of the written sheets.
 */
public final class ItemIconDump {

	private static final int CELL = 32;
	/**
	 * Each sheet holds 512 icons in 16 columns and 32 rows, 512x1024 pixels. Item 1300 sits in
	 * sheet 2, slot 276, at pixel (128, 544).
	 */
	private static final int SHARD_BITS = 9;
	private static final int PER_SHEET = 1 << SHARD_BITS;
	private static final int COLS = 16;
	private static final int ROWS = PER_SHEET / COLS;

	public static void main(String[] args) throws Exception {
		String out = arg(args, "--out", "../website/assets/items");
		// A limit of zero or below, or one at or past the item count, draws every item.
		int limit = Integer.parseInt(arg(args, "--limit", "-1"));

		File target = new File(out);
		target.mkdirs();
		WidgetRenderer.boot();

		int total = ItemDefinition.totalItems;
		if (limit > 0 && limit < total) {
			total = limit;
		}

		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// This is ceiling division: 1300 items make 3 sheets.
		int shards = (total + PER_SHEET - 1) / PER_SHEET;
		int drawn = 0;
		int missing = 0;
		int bytes = 0;
		StringBuilder present = new StringBuilder();

		for (int shard = 0; shard < shards; shard++) {
			BufferedImage sheet = new BufferedImage(COLS * CELL, ROWS * CELL,
				BufferedImage.TYPE_INT_ARGB);
			int inSheet = 0;
			for (int slot = 0; slot < PER_SHEET; slot++) {
				int id = shard * PER_SHEET + slot;
				if (id >= total) {
					break;
				}
				Sprite icon = icon(id);
				if (icon == null) {
					missing++;
					continue;
				}
				blit(sheet, icon, (slot % COLS) * CELL, (slot / COLS) * CELL);
				inSheet++;
				drawn++;
				present.append(present.length() == 0 ? "" : ",").append(id);
			}
			// A sheet with no icons is not written but still counts in "shards", so a reader must
			// allow gaps.
			if (inSheet == 0) {
				continue;
			}
			File file = new File(target, shard + ".png");
			ImageIO.write(sheet, "png", file);
			bytes += (int) file.length();
			// The digest covers each written sheet's name and bytes in sheet order. The version
			// therefore changes when any sheet's content or the set of sheets changes.
			digest.update(file.getName().getBytes("UTF-8"));
			digest.update(Files.readAllBytes(file.toPath()));
			System.out.println("shard " + shard + " -> " + file + " (" + inSheet + " icons)");
		}

		// The version is the first 6 digest bytes, which is 12 hex characters.
		String version = hex(digest.digest(), 6);
		String index = "{\n"
			+ "  \"cell\": " + CELL + ",\n"
			+ "  \"cols\": " + COLS + ",\n"
			+ "  \"rows\": " + ROWS + ",\n"
			+ "  \"shardBits\": " + SHARD_BITS + ",\n"
			+ "  \"shards\": " + shards + ",\n"
			+ "  \"icons\": " + drawn + ",\n"
			+ "  \"missing\": " + missing + ",\n"
			+ "  \"items\": " + total + ",\n"
			+ "  \"sheetBytes\": " + bytes + ",\n"
			+ "  \"version\": \"" + version + "\"\n"
			+ "}\n";
		File manifest = new File(target, "manifest.json");
		Files.write(manifest.toPath(), index.getBytes("UTF-8"));

		System.out.println(drawn + " icons, " + missing + " without a model, "
			+ (bytes / 1024) + " KB, version " + version);
		System.out.println("manifest -> " + manifest);
	}

	/** The icon the client draws for an item, or null when it has no model. */
	private static Sprite icon(int id) {
		ItemDefinition def;
		try {
			// A lookup that throws counts as missing instead of stopping the dump.
			def = ItemDefinition.lookup(id);
		} catch (RuntimeException failed) {
			return null;
		}
		// A negative inventory_model is treated as no icon.
		if (def == null || def.inventory_model < 0) {
			return null;
		}
		// a missing model is counted rather than drawn as an empty icon
		if (!WidgetRenderer.ensureModel(def.inventory_model)) {
			return null;
		}
		// a noted item's icon needs both the note's and the unnoted item's models
		if (def.noted_item_id != -1) {
			ItemDefinition noted = ItemDefinition.lookup(def.noted_item_id);
			ItemDefinition real = ItemDefinition.lookup(def.unnoted_item_id);
			if (noted == null || real == null
				|| !WidgetRenderer.ensureModel(noted.inventory_model)
				|| !WidgetRenderer.ensureModel(real.inventory_model)) {
				return null;
			}
		}
		try {
			return ItemDefinition.getSprite(id, 1, 0);
		} catch (RuntimeException failed) {
			return null;
		}
	}

	/**
	 * Copies the icon's non-zero pixels into its cell as opaque colour, leaving
	 * the rest of the cell transparent.
	 */
	private static void blit(BufferedImage sheet, Sprite icon, int x, int y) {
		// Icons bigger than a cell are cropped at the right and bottom, while the source stride
		// stays myWidth.
		int w = Math.min(icon.myWidth, CELL);
		int h = Math.min(icon.myHeight, CELL);
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int rgb = icon.myPixels[row * icon.myWidth + col];
				// Zero is transparent, so a pure black pixel never reaches the sheet. Every other
				// pixel is forced opaque.
				if (rgb != 0) {
					sheet.setRGB(x + col, y + row, 0xFF000000 | rgb);
				}
			}
		}
	}

	/**
	 * The first match wins. A flag in last position has no value and falls back.
	 */
	private static String arg(String[] args, String name, String fallback) {
		for (int i = 0; i < args.length - 1; i++) {
			if (name.equals(args[i])) {
				return args[i + 1];
			}
		}
		return fallback;
	}

	private static String hex(byte[] bytes, int count) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count && i < bytes.length; i++) {
			out.append(String.format("%02x", bytes[i] & 0xFF));
		}
		return out.toString();
	}
}
