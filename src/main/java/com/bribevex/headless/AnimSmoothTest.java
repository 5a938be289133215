package com.bribevex.headless;

import com.bribevex.cache.FileStore;
import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Frame;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.IdentityKit;
import com.bribevex.entity.model.Model;
import com.bribevex.plugin.render.AnimationSmoothing;
import com.bribevex.sign.SignLink;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Headless check of animation smoothing: plays one player animation with smoothing off and on,
 * compares how far the vertices travel per cycle, and writes a contact sheet of each pass.
 *
 *   [--anim id] [--out dir] [--yaw angle]
 *
 * The run fails if the smoothed blend does not start on the raw keyframe, leaves the keyframe pair,
 * produces no intermediate pose, fails to fill dead cycles, does not lower the worst step, changes
 * the total travel by more than ten percent, re-times the animation, or moves a vertex further per
 * cycle than the raw animation does.
 */
public final class AnimSmoothTest {

	private static final int SIZE = 320;

	// Default appearance for all 12 slots.
	private static final int[] BODY = { 256, 257, 258, 0, 259, 260, 261, 262, 263, 264, 0, 0 };

	private static FileStore frames;

	public static void main(String[] args) throws Exception {
		File out = new File("build/headless/anim-smooth");
		int animation = 819;
		int yaw = 1536;

		// A flag needs a following value. A trailing flag without one is ignored.
		for (int i = 0; i + 1 < args.length; i++) {
			if ("--anim".equals(args[i])) animation = Integer.parseInt(args[++i]);
			else if ("--out".equals(args[i])) out = new File(args[++i]);
			else if ("--yaw".equals(args[i])) yaw = Integer.parseInt(args[++i]);
		}
		out.mkdirs();

		WidgetRenderer.boot();
		frames = new FileStore(SignLink.cache_dat, SignLink.indices[2], 3);

		// A copy, so BODY is not altered. Values of 512 and up are items (value - 512); 256..511
		// are identity kits (value - 256); 0 is empty.
		int[] equipment = Arrays.copyOf(BODY, BODY.length);
		equipment[0] = 5220;
		equipment[1] = 21807;
		equipment[2] = 7097;
		equipment[3] = 12314;
		equipment[4] = 5224;
		equipment[5] = 0;
		equipment[6] = 5226;
		equipment[8] = 7974;
		equipment[9] = 13751;

		preload(equipment);
		Animation sequence = Animation.animations[animation];
		if (sequence == null) throw new IllegalStateException("no animation " + animation);
		// Every frame group must be loaded before the model can be posed.
		for (int frame = 0; frame < sequence.frameCount; frame++)
			ensureFrame(sequence.primaryFrames[frame]);
		// The items the animation holds need their models loaded too.
		preload(new int[] { sequence.playerMainhand, sequence.playerOffhand });

		Player player = new Player();
		player.visible = true;
		player.setAppearance(0, equipment, new int[5]);

		// The checks compare vertex positions, not pixels.
		int failing = 0;
		// Each pass sets its own smoothing flag and player state, and turns smoothing off again
		// afterwards.
		failing += approach(player, animation, sequence);
		int[][] raw = walk(player, animation, sequence, false);
		int[][] smooth = walk(player, animation, sequence, true);

		failing += compare(raw, smooth);
		failing += tearing(raw, smooth);

		sheet(player, animation, sequence, yaw, new File(out, "anim-" + animation + "-smooth.png"), true);
		sheet(player, animation, sequence, yaw, new File(out, "anim-" + animation + "-raw.png"), false);
		System.out.println("sheets -> " + out);

		if (failing > 0) {
			System.out.println("FAIL " + failing + " check(s)");
			System.exit(1);
		}
		System.out.println("PASS animation smoothing, anim " + animation);
	}

	/**
	 * Stepping through one keyframe has to start on it, stay between it and the next keyframe, and
	 * actually produce poses in between.
	 */
	private static int approach(Player player, int animation, Animation sequence) {
		int failing = 0;

		// The last frame has no following keyframe to blend toward, so it is skipped.
		for (int frame = 0; frame + 1 < sequence.frameCount; frame++) {
			int duration = sequence.duration(frame);
			// Both keyframes are captured with smoothing off, as the reference.
			AnimationSmoothing.enabled = false;
			int[] from = pose(player, animation, frame, 0);
			int[] to = pose(player, animation, frame + 1, 0);

			AnimationSmoothing.enabled = true;
			AnimationSmoothing.players = true;

			// The first cycle must be the raw pose.
			int[] first = pose(player, animation, frame, 0);
			if (!Arrays.equals(from, first)) {
				System.out.println("  frame " + frame + ": first cycle is not the raw keyframe");
				failing++;
			}

			long direct = distance(from, to);
			long farthest = 0;
			int worstCycle = 0;
			boolean between = false;
			for (int cycle = 1; cycle < duration; cycle++) {
				int[] mid = pose(player, animation, frame, cycle);
				// For any mid pose, off is at least direct. It equals direct only when the pose
				// lies on the path between the two keyframes.
				long off = distance(mid, from) + distance(mid, to);
				between |= !Arrays.equals(mid, from) && !Arrays.equals(mid, to);
				if (off > farthest) {
					farthest = off;
					worstCycle = cycle;
				}
			}

			// A blend between two poses never leaves the pair; twice the direct distance allows for
			// numerical slack.
			if (direct > 0 && farthest > direct * 2) {
				System.out.println("  frame " + frame + " cycle " + worstCycle + "/" + duration
					+ ": blend leaves the keyframe pair, detour " + farthest + " over chord " + direct);
				failing++;
			}
			// And it must actually go somewhere in between, or the blend has degenerated into a step.
			if (duration > 1 && !between && direct > 0) {
				System.out.println("  frame " + frame + ": blend produced no intermediate pose");
				failing++;
			}
			AnimationSmoothing.enabled = false;
		}
		System.out.println("approach: " + (failing == 0 ? "starts on the keyframe, stays between the pair" : failing + " bad"));
		return failing;
	}

	private static long distance(int[] a, int[] b) {
		int n = Math.min(a.length, b.length);
		long total = 0;
		for (int i = 0; i < n; i++) total += Math.abs(a[i] - b[i]);
		return total;
	}

	/**
	 * Play the animation through Player.updateAnimation and record how far every vertex travels
	 * between consecutive cycles.
	 */
	private static int[][] walk(Player player, int animation, Animation sequence, boolean smooth) {
		AnimationSmoothing.enabled = smooth;
		AnimationSmoothing.players = true;

		player.emoteAnimation = animation;
		player.movementAnimation = -1;
		player.idleAnimation = -1;
		// Resets playback so both passes start at frame 0, cycle 1, the same state pose(…, 0, 0)
		// sets.
		player.animationDelay = 0;
		player.displayedEmoteFrames = 0;
		player.emoteFrameCycle = 1;
		player.currentAnimationLoops = 0;

		int cycles = 0;
		// Total length in cycles: durations 3, 4 and 5 give 12.
		for (int frame = 0; frame < sequence.frameCount; frame++) cycles += sequence.duration(frame);

		int[][] travel = new int[cycles][];
		// Captured before the first update, so travel[0] is the first cycle's step.
		int[] previous = capture(player.getAnimatedModel());

		for (int cycle = 0; cycle < cycles; cycle++) {
			player.updateAnimation();
			// If the animation ends early, travel is cut to the cycles played, so no row stays
			// null. compare() then counts the shorter length.
			if (player.emoteAnimation == -1) {
				travel = Arrays.copyOf(travel, cycle);
				break;
			}
			int[] current = capture(player.getAnimatedModel());
			travel[cycle] = perVertex(previous, current);
			previous = current;
		}
		AnimationSmoothing.enabled = false;
		return travel;
	}

	/**
	 * Smoothing must reduce dead cycles and the worst single-cycle step without changing how much the
	 * pose travels in total or how many cycles the animation lasts.
	 */
	private static int compare(int[][] raw, int[][] smooth) {
		long rawSum = 0, smoothSum = 0;
		int rawStill = 0, smoothStill = 0;
		int rawPeak = 0, smoothPeak = 0;

		for (int cycle = 0; cycle < raw.length; cycle++) {
			int travel = sum(raw[cycle]);
			rawSum += travel;
			if (travel == 0) rawStill++;
			rawPeak = Math.max(rawPeak, travel);
		}
		for (int cycle = 0; cycle < smooth.length; cycle++) {
			int travel = sum(smooth[cycle]);
			smoothSum += travel;
			if (travel == 0) smoothStill++;
			smoothPeak = Math.max(smoothPeak, travel);
		}

		System.out.println("cycles: " + raw.length
			+ "  dead " + rawStill + " -> " + smoothStill
			+ "  peak step " + rawPeak + " -> " + smoothPeak
			+ "  travel " + rawSum + " -> " + smoothSum);

		// Each check adds one failure. The travel check is integer: with rawSum 1000, smoothSum
		// 1100 passes and 1101 fails.
		int failing = 0;
		// An animation with no dead cycles is only reported, not failed.
		if (rawStill == 0) {
			System.out.println("  animation has no dead cycles; nothing to smooth, pick another");
		} else if (smoothStill >= rawStill) {
			System.out.println("  smoothing did not fill the dead cycles");
			failing++;
		}
		if (smoothPeak >= rawPeak) {
			System.out.println("  smoothing did not reduce the worst single-cycle step");
			failing++;
		}

		// Total travel may drift by at most ten percent.
		if (rawSum > 0 && Math.abs(smoothSum - rawSum) * 10 > rawSum) {
			System.out.println("  total travel moved by more than 10%: the pose is not tracking the keyframes");
			failing++;
		}
		// Smoothing must not change the timing.
		if (raw.length != smooth.length) {
			System.out.println("  cycle count changed " + raw.length + " -> " + smooth.length + ": the animation was re-timed");
			failing++;
		}
		return failing;
	}

	/** No vertex may travel further in one cycle smoothed than it does raw. */
	private static int tearing(int[][] raw, int[][] smooth) {
		int rawWorst = 0, smoothWorst = 0;
		for (int cycle = 0; cycle < raw.length; cycle++) rawWorst = Math.max(rawWorst, max(raw[cycle]));
		for (int cycle = 0; cycle < smooth.length; cycle++) smoothWorst = Math.max(smoothWorst, max(smooth[cycle]));

		System.out.println("worst single vertex step: " + rawWorst + " -> " + smoothWorst);
		if (smoothWorst > rawWorst) {
			System.out.println("  a vertex travels further per cycle smoothed than raw: blend is tearing");
			return 1;
		}
		return 0;
	}

	/**
	 * The model's vertices posed at one frame and cycle of the animation.
	 */
	private static int[] pose(Player player, int animation, int frame, int cycle) {
		player.emoteAnimation = animation;
		player.movementAnimation = -1;
		player.idleAnimation = -1;
		player.animationDelay = 0;
		player.displayedEmoteFrames = frame;
		// Cycle counts from 1 here, so cycle 0 of the test maps to 1.
		player.emoteFrameCycle = cycle + 1;
		return capture(player.getAnimatedModel());
	}

	private static int[] capture(Model model) {
		if (model == null) throw new IllegalStateException("no model");
		int count = model.numVertices;
		// Flat x, y, z triples, one per vertex.
		int[] points = new int[count * 3];
		for (int v = 0; v < count; v++) {
			points[v * 3] = model.vertexX[v];
			points[v * 3 + 1] = model.vertexY[v];
			points[v * 3 + 2] = model.vertexZ[v];
		}
		return points;
	}

	private static int[] perVertex(int[] from, int[] to) {
		// Only the vertices both poses share are compared, if their counts differ.
		int count = Math.min(from.length, to.length) / 3;
		int[] travel = new int[count];
		for (int v = 0; v < count; v++) {
			double x = to[v * 3] - from[v * 3];
			double y = to[v * 3 + 1] - from[v * 3 + 1];
			double z = to[v * 3 + 2] - from[v * 3 + 2];
			// Straight-line distance, rounded to whole units.
			travel[v] = (int) Math.round(Math.sqrt(x * x + y * y + z * z));
		}
		return travel;
	}

	private static int sum(int[] values) {
		int total = 0;
		// A null row counts as zero, as in max().
		for (int i = 0; values != null && i < values.length; i++) total += values[i];
		return total;
	}

	private static int max(int[] values) {
		int best = 0;
		for (int i = 0; values != null && i < values.length; i++) best = Math.max(best, values[i]);
		return best;
	}

	private static void sheet(Player player, int animation, Animation sequence, int yaw, File file, boolean smooth) throws IOException {
		AnimationSmoothing.enabled = smooth;
		AnimationSmoothing.players = true;

		player.emoteAnimation = animation;
		player.movementAnimation = -1;
		player.idleAnimation = -1;
		player.animationDelay = 0;
		player.displayedEmoteFrames = 0;
		player.emoteFrameCycle = 1;
		player.currentAnimationLoops = 0;

		int cycles = 0;
		for (int frame = 0; frame < sequence.frameCount; frame++) cycles += sequence.duration(frame);
		// The sheet shows at most 12 cycles.
		cycles = Math.min(cycles, 12);

		// At most 12 panels: 3840 px wide.
		BufferedImage sheet = new BufferedImage(SIZE * cycles, SIZE, BufferedImage.TYPE_INT_RGB);
		for (int cycle = 0; cycle < cycles; cycle++) {
			// Draws before updating, so the first panel is the starting pose. walk() updates
			// before it captures.
			Model model = player.getAnimatedModel();
			if (model != null) sheet.setRGB(cycle * SIZE, 0, SIZE, SIZE, render(model, yaw), 0, SIZE);
			player.updateAnimation();
			if (player.emoteAnimation == -1) break;
		}
		// Reset so the next pass starts with smoothing off.
		AnimationSmoothing.enabled = false;
		ImageIO.write(sheet, "png", file);
	}

	private static int[] render(Model model, int yaw) {
		BufferedImage frame = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		int[] pixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();

		Rasterizer2D.initDrawingArea(SIZE, SIZE, pixels);
		Rasterizer2D.clear();
		// Overwrites the cleared area with a dark grey background.
		Arrays.fill(pixels, 0x101010);

		Rasterizer3D.useViewport();
		Rasterizer3D.originViewX = SIZE / 2;
		Rasterizer3D.originViewY = SIZE / 2;

		int zoom = 520;
		int sine = Rasterizer3D.SINE[0] * zoom >> 16;
		int cosine = Rasterizer3D.COSINE[0] * zoom >> 16;
		model.render(yaw, 0, 0, 0, sine + model.modelBaseY / 2, cosine);
		return pixels;
	}

	private static void preload(int[] equipment) {
		// Values below 256, such as 0 or -1, load nothing.
		for (int slot : equipment) {
			if (slot >= 512) for (int id : ItemDefinition.lookup(slot - 512).equippedModelIds(0)) WidgetRenderer.ensureModel(id);
			else if (slot >= 256) for (int id : IdentityKit.kits[slot - 256].bodyModelIds()) WidgetRenderer.ensureModel(id);
		}
	}

	private static void ensureFrame(int id) throws IOException {
		// The group is the id's upper 16 bits: 65537 is in group 1.
		int group = id >> 16;
		// A non-empty list means the group is already loaded.
		if (Frame.animationlist[group].length != 0) return;
		byte[] packed = frames.decompress(group);
		if (packed == null) throw new IOException("frame group " + group + " not in idx2");
		Frame.load(group, gunzip(packed));
	}

	private static byte[] gunzip(byte[] packed) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed))) {
			// Only an initial capacity; the stream grows as needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream(packed.length * 4);
			byte[] chunk = new byte[8192];
			for (int read = in.read(chunk); read != -1; read = in.read(chunk)) out.write(chunk, 0, read);
			return out.toByteArray();
		}
	}
}
