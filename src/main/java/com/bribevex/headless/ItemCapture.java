/*
 * Draws one item's models offscreen and saves them as PNG files. main reads the flags, boots the
 * renderer and opens the model and frame stores. With --gfx it draws that spot animation and
 * stops. Otherwise it prints the inventory model's palette, bakes the icon, then draws the male
 * wield model unposed and once per frame of --anim. Frame groups load lazily before a frame is
 * applied, and each pose works on a copy, so the cached model is never transformed.
 */
package com.bribevex.headless;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.sign.SignLink;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Draws an item end to end without a window: resolve the definition, decode its
 * inventory model, bake the inventory sprite ({@link ItemDefinition#getSprite}),
 * and if the item has a wield model, draw it and pose it with real {@code idx2}
 * frames.
 *
 * The drawn images are written out so a regression is something a person sees.
 */
public final class ItemCapture {

	/**
	 * Side in pixels of every written image; both render and the sprite write bind the 2D
	 * rasteriser to a buffer of SIZE by SIZE ints.
	 */
	private static final int SIZE = 256;

	/**
	 * Built on index 1 and read by load; it stays null until main assigns it, so nothing may load
	 * a model earlier.
	 */
	private static com.bribevex.cache.FileStore models;
	/**
	 * Built on index 2 and read by main and graphic to fill frame groups that are not yet loaded.
	 */
	private static com.bribevex.cache.FileStore frames;

	public static void main(String[] args) throws IOException {
		int item = 27690;
		int anim = -1;
		int gfx = -1;
		java.io.File out = new java.io.File("build/headless/items");
		// Stopping one short of the end guarantees args[i + 1] exists, so a trailing flag with no
		// value is ignored. For example, "--item 4151" sets item to 4151, and an unknown flag is
		// skipped.
		for (int i = 0; i < args.length - 1; i++) {
			if ("--item".equals(args[i])) {
				item = Integer.parseInt(args[i + 1]);
			} else if ("--anim".equals(args[i])) {
				anim = Integer.parseInt(args[i + 1]);
			} else if ("--gfx".equals(args[i])) {
				gfx = Integer.parseInt(args[i + 1]);
			} else if ("--out".equals(args[i])) {
				out = new java.io.File(args[i + 1]);
			}
		}

		WidgetRenderer.boot();
		models = new com.bribevex.cache.FileStore(SignLink.cache_dat, SignLink.indices[1], 2);
		frames = new com.bribevex.cache.FileStore(SignLink.cache_dat, SignLink.indices[2], 3);
		out.mkdirs();

		// --gfx wins over --item and --anim; the item path and the graphic scan below never run in
		// that case.
		if (gfx >= 0) {
			graphic(gfx, out);
			return;
		}

		ItemDefinition def = ItemDefinition.lookup(item);
		if (def == null) {
			throw new IOException("no definition for item " + item);
		}
		System.out.println("item " + item + " '" + def.name + "' inv=" + def.inventory_model
				+ " male=" + def.equipped_model_male_1 + " female=" + def.equipped_model_female_1);

		// inv is used only for the palette printout; the icon comes from getSprite.
		Model inv = load(def.inventory_model);
		palette(def.inventory_model, inv);
		Sprite icon = ItemDefinition.getSprite(item, 1, 0);
		if (icon == null) {
			throw new IOException("icon did not render for item " + item);
		}
		write(icon, new java.io.File(out, "item-" + item + "-icon.png"));
		System.out.println("icon    -> " + new java.io.File(out, "item-" + item + "-icon.png"));

		// Only the male wield model is drawn, and an id of 0 or less skips the wield and anim
		// output.
		int wieldId = def.equipped_model_male_1;
		if (wieldId > 0) {
			Model wield = load(wieldId);
			System.out.println("wield model " + wieldId + " verts=" + wield.numVertices
					+ " tris=" + wield.numTriangles
					+ " groups=" + (wield.vertexGroups == null ? "none" : "yes"));
			// render lights the model it is given, so it gets a copy and the decoded model keeps
			// its original state.
			write(render(copy(wield), 0), new java.io.File(out, "item-" + item + "-wield.png"));
			System.out.println("wield   -> " + new java.io.File(out, "item-" + item + "-wield.png"));

			if (anim >= 0) {
				com.bribevex.cache.anim.Animation sequence = com.bribevex.cache.anim.Animation.animations[anim];
				System.out.println("anim " + anim + " frames=" + sequence.frameCount
						+ " group=" + (sequence.primaryFrames[0] >> 16));
				for (int i = 0; i < sequence.frameCount; i++) {
					int frameId = sequence.primaryFrames[i];
					int group = frameId >> 16;
					// An empty list marks a group that is not loaded yet. Each group is
					// decompressed once, and later frames in the same group skip this block.
					if (com.bribevex.cache.anim.Frame.animationlist[group].length == 0) {
						byte[] data = frames.decompress(group);
						if (data == null) {
							throw new IOException("frame group " + group + " not in idx2");
						}
						com.bribevex.cache.anim.Frame.load(group, gunzip(data));
					}
					if (com.bribevex.cache.anim.Frame.lookup(frameId) == null) {
						throw new IOException("frame " + (frameId >> 16) + ":" + (frameId & 0xFFFF)
								+ " missing for anim " + anim);
					}
					// Each frame poses a fresh copy of the unposed wield model, so transforms
					// never pile up across frames.
					Model posed = copy(wield);
					posed.applyTransform(frameId);
					write(render(posed, 0), new java.io.File(out, "anim-" + anim + "-" + i + ".png"));
				}
				System.out.println("anim    -> " + sequence.frameCount + " frames posed and drawn");
			}
		}

		// which graphics play this animation
		if (anim >= 0 && com.bribevex.cache.anim.Graphic.cache != null) {
			// The match is by reference to the same Animation object. This runs even when the item
			// had no wield model.
			for (int id = 0; id < com.bribevex.cache.anim.Graphic.cache.length; id++) {
				com.bribevex.cache.anim.Graphic g = com.bribevex.cache.anim.Graphic.cache[id];
				if (g != null && g.animationSequence != null
						&& g.animationSequence == com.bribevex.cache.anim.Animation.animations[anim]) {
					System.out.println("graphic " + id + " plays anim " + anim);
				}
			}
		}
	}

	/** Pose and draw a spot animation on its first frame. */
	private static void graphic(int id, java.io.File out) throws IOException {
		com.bribevex.cache.anim.Graphic g = null;
		// A missing cache and an id past its end both end in the same "no graphic" failure.
		if (com.bribevex.cache.anim.Graphic.cache != null
				&& id < com.bribevex.cache.anim.Graphic.cache.length) {
			g = com.bribevex.cache.anim.Graphic.cache[id];
		}
		if (g == null) {
			throw new IOException("no graphic " + id);
		}
		if (g.animationSequence == null) {
			throw new IOException("graphic " + id + " has no animation; the client's player update"
					+ " loop would dereference it");
		}
		// Only the first frame's group is loaded, because only primaryFrames[0] is applied below.
		int group = g.animationSequence.primaryFrames[0] >> 16;
		System.out.println("gfx " + id + " anim frames=" + g.animationSequence.frameCount
				+ " group=" + group + " scale=" + g.resizeXY + "x" + g.resizeZ);
		if (com.bribevex.cache.anim.Frame.animationlist[group].length == 0) {
			byte[] data = frames.decompress(group);
			if (data == null) {
				throw new IOException("frame group " + group + " not in idx2");
			}
			com.bribevex.cache.anim.Frame.load(group, gunzip(data));
		}
		// The graphic's model must be present in the model store before getModel is asked for it.
		if (!WidgetRenderer.ensureModel(g.modelId())) {
			throw new IOException("graphic " + id + "'s model " + g.modelId() + " is not in idx1");
		}
		Model model = g.getModel();
		if (model == null) {
			throw new IOException("graphic " + id + " has no model");
		}
		Model posed = new Model(false, false, true, model);
		posed.applyTransform(g.animationSequence.primaryFrames[0]);
		java.io.File target = new java.io.File(out, "gfx-" + id + ".png");
		write(render(posed, 0), target);
		System.out.println("gfx     -> " + target);
	}

	/**
	 * Count the faces per hsl colour and print them, the most used first.
	 */
	private static void palette(int modelId, Model model) {
		java.util.LinkedHashMap<Integer, Integer> counts = new java.util.LinkedHashMap<>();
		for (int face = 0; face < model.numTriangles; face++) {
			// Masking to 16 bits keeps colour values of 32768 and up from becoming negative keys.
			int colour = model.triangleColours[face] & 0xFFFF;
			Integer seen = counts.get(colour);
			counts.put(colour, seen == null ? 1 : seen + 1);
		}
		java.util.List<java.util.Map.Entry<Integer, Integer>> order =
				new java.util.ArrayList<>(counts.entrySet());
		java.util.Collections.sort(order, new java.util.Comparator<java.util.Map.Entry<Integer, Integer>>() {
			public int compare(java.util.Map.Entry<Integer, Integer> first,
					java.util.Map.Entry<Integer, Integer> second) {
				// Sorts by count, highest first. Ties keep first-seen order, because the
				// LinkedHashMap keeps insertion order and Collections.sort is stable.
				return second.getValue() - first.getValue();
			}
		});
		System.out.println("palette of model " + modelId + " (" + model.numTriangles + " faces)");
		for (java.util.Map.Entry<Integer, Integer> e : order) {
			int hsl = e.getKey();
			// The value splits into a 6-bit hue, a 3-bit saturation and a 7-bit lightness. For
			// example, 11338 (0x2C4A) prints h=11 s=0 l=74.
			System.out.println(String.format("  hsl %5d  h=%2d s=%d l=%2d  x%d",
					hsl, (hsl >> 10) & 63, (hsl >> 7) & 7, hsl & 127, e.getValue()));
		}
	}

	/**
	 * A fresh copy of a model, so posing it leaves the source untouched.
	 */
	private static Model copy(Model source) {
		return new Model(false, false, true, source);
	}

	/**
	 * Inflate a gzipped cache record.
	 */
	private static byte[] gunzip(byte[] packed) throws IOException {
		java.util.zip.GZIPInputStream in =
				new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(packed));
		try {
			// Four times the packed size is only a starting capacity; the stream grows past it
			// when needed.
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(packed.length * 4);
			byte[] chunk = new byte[8192];
			int read = in.read(chunk);
			while (read != -1) {
				out.write(chunk, 0, read);
				read = in.read(chunk);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Read a model from idx1, decode it and return it from the model cache. */
	private static Model load(int modelId) throws IOException {
		// A null result means the id has no record in the store.
		byte[] data = models.decompress(modelId);
		if (data == null) {
			throw new IOException("model " + modelId + " not in idx1");
		}
		// register decodes the bytes into the model cache under modelId, and getModel reads them
		// back; null there means decoding failed.
		Model.register(gunzip(data), modelId);
		Model model = Model.getModel(modelId);
		if (model == null) {
			throw new IOException("model " + modelId + " did not decode");
		}
		return model;
	}

	/** Rasterize through the real software rasteriser, camera matrix and all. */
	private static BufferedImage render(Model model, int rotation) {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		int[] raster = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		// Each call rebinds the rasteriser to a new buffer and clears it before drawing, so images
		// never share pixels.
		Rasterizer2D.initDrawingArea(SIZE, SIZE, raster);
		Rasterizer2D.clear();
		Rasterizer3D.useViewport();
		model.light(64, 768, -50, -10, -50, true);
		model.render(140, 0, rotation, 0, model.modelBaseY / 2, 450);
		return image;
	}

	private static void write(Sprite sprite, java.io.File target) throws IOException {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		int[] raster = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		Rasterizer2D.initDrawingArea(SIZE, SIZE, raster);
		Rasterizer2D.clear();
		// The sprite is centred on the canvas; for example, a 32 by 32 icon is drawn at 112, 112.
		sprite.drawSprite(SIZE / 2 - sprite.myWidth / 2, SIZE / 2 - sprite.myHeight / 2);
		ImageIO.write(image, "png", target);
	}

	private static void write(BufferedImage image, java.io.File target) throws IOException {
		ImageIO.write(image, "png", target);
	}

}
