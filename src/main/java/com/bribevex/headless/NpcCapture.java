/*
 * Renders one npc, chosen with --npc and 316 by default, to PNG files in the --out directory: its
 * world model, its chathead when it has head models, and with --anim every stride-th frame of that
 * animation. main boots the widget renderer before opening the cache stores and looking up
 * definitions, then checks every model id before building any model. Each image is drawn by render
 * into a fresh image's pixel array and saved by write. A missing definition, model, animation or
 * frame ends the run with an IOException naming it.
 */
package com.bribevex.headless;

import com.bribevex.cache.FileStore;
import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Frame;
import com.bribevex.cache.def.NpcDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;
import com.bribevex.sign.SignLink;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Renders one npc's world model, its chathead and, optionally, the frames of an
 * animation to PNG files.
 */
public final class NpcCapture {

    private static final int SIZE = 256;

    private static FileStore models;
    /**
     * Frame-group archive, read only when an animation needs a group whose table entry is still
     * empty.
     */
    private static FileStore frames;

    public static void main(String[] args) throws IOException {
        int npc = 316;
        int anim = -1;           // when set, also pose and draw this animation
        int stride = 1;          // and render every Nth frame of it
        File out = new File("build/headless/npcs");
        // Flags are read as name and value pairs; --stride is clamped to at least 1 so the frame
        // loop always advances, and 0 becomes 1.
        for (int i = 0; i < args.length - 1; i++) {
            if ("--npc".equals(args[i])) npc = Integer.parseInt(args[i + 1]);
            else if ("--anim".equals(args[i])) anim = Integer.parseInt(args[i + 1]);
            else if ("--stride".equals(args[i])) stride = Math.max(1, Integer.parseInt(args[i + 1]));
            else if ("--out".equals(args[i])) out = new File(args[i + 1]);
        }

        WidgetRenderer.boot();
        models = new FileStore(SignLink.cache_dat, SignLink.indices[1], 2);
        frames = new FileStore(SignLink.cache_dat, SignLink.indices[2], 3);

        out.mkdirs();

        NpcDefinition def = NpcDefinition.lookup(npc);
        if (def == null) throw new IOException("no definition for npc " + npc);

        System.out.println("npc " + npc + " '" + def.name + "' models=" + join(def.modelId)
                + " head=" + join(def.headModels) + " stand=" + def.standAnim
                + " walk=" + def.walkAnim + " size=" + def.size + " level=" + def.combatLevel);
        System.out.println("actions " + Arrays.toString(def.actions));

        // ---- The body, at world scale ----
        preload(def.modelId, "world");
        // Both id lists are checked before getAnimatedModel or model() runs, so a missing id fails
        // with its label and number rather than as a null model.
        preload(def.headModels, "head");

        // Arguments -1, -1 and null build the model with no animation frame; it is drawn as
        // returned, with no light call, unlike the head and the animation frames.
        Model body = def.getAnimatedModel(-1, -1, null);
        if (body == null) throw new IOException("npc " + npc + " built no world model");
        System.out.println("world   verts=" + body.numVertices + " tris=" + body.numTriangles);
        write(render(body, 0), new File(out, "npc-" + npc + "-body.png"));
        System.out.println("body    -> " + new File(out, "npc-" + npc + "-body.png"));

        // ---- The chathead ----
        if (def.headModels != null) {
            Model head = def.model();
            if (head == null) throw new IOException("npc " + npc + " built no chathead model");
            System.out.println("head    verts=" + head.numVertices + " tris=" + head.numTriangles);
            // The light call goes to a new Model built from the chathead, not to the returned head
            // itself.
            Model posed = new Model(false, false, true, head);
            posed.light(64, 768, -50, -10, -50, true);
            write(render(posed, 0), new File(out, "npc-" + npc + "-head.png"));
            System.out.println("head    -> " + new File(out, "npc-" + npc + "-head.png"));
        }

        // ---- Every frame of an animation, posed and rendered ----
        // Each frame group is loaded here on demand, and a missing one fails by name.
        if (anim >= 0) {
            // The id must lie inside Animation.animations and name a non-null entry.
            if (anim >= Animation.animations.length || Animation.animations[anim] == null)
                throw new IOException("no animation " + anim);
            Animation sequence = Animation.animations[anim];
            System.out.println("anim " + anim + " frames=" + sequence.frameCount
                    + " group=" + (sequence.primaryFrames[0] >> 16));
            int drawn = 0;
            // With frameCount 10 and stride 3 this draws frames 0, 3, 6 and 9, and each file is
            // named by its frame index i.
            for (int i = 0; i < sequence.frameCount; i += stride) {
                int frameId = sequence.primaryFrames[i];
                // The high 16 bits pick the frame group and the low 16 the frame in it, so
                // 0x00120005 is group 18, frame 5.
                int group = frameId >> 16;
                if (group >= Frame.animationlist.length)
                    throw new IOException("frame group " + group + " is past the client's "
                            + Frame.animationlist.length + "-group table; renumber it on import");
                // An empty entry means the group is not loaded yet, so its gzip data is fetched
                // from the frame store, unpacked and passed to Frame.load.
                if (Frame.animationlist[group].length == 0) {
                    byte[] data = frames.decompress(group);
                    if (data == null) throw new IOException("frame group " + group + " not in idx2");
                    Frame.load(group, gunzip(data));
                }
                // Checks that this frame exists even after its group was loaded.
                if (Frame.lookup(frameId) == null)
                    throw new IOException("frame " + group + ":" + (frameId & 0xffff)
                            + " missing for anim " + anim);
                Model posed = def.getAnimatedModel(-1, frameId, null);
                if (posed == null) throw new IOException("npc " + npc + " built no model on frame " + i);
                posed.light(64, 768, -50, -10, -50, true);
                write(render(posed, 0), new File(out, "npc-" + npc + "-anim-" + anim + "-" + i + ".png"));
                drawn++;
            }
            System.out.println("anim    -> " + drawn + " frames posed and drawn");
        }
    }

    private static String join(int[] ids) {
        return ids == null ? "none" : Arrays.toString(ids);
    }

    private static void preload(int[] ids, String what) throws IOException {
        if (ids == null) return;
        for (int i = 0; i < ids.length; i++) {
            if (!WidgetRenderer.ensureModel(ids[i]))
                throw new IOException(what + " model " + ids[i] + " is not in idx1");
        }
    }

    /**
     * Reads the whole GZIP stream in 8 KiB chunks into a buffer first sized at four times the
     * packed length, which grows as needed; the stream is closed even when reading throws.
     */
    private static byte[] gunzip(byte[] packed) throws IOException {
        java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(packed));
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(packed.length * 4);
            byte[] chunk = new byte[8192];
            for (int read = in.read(chunk); read != -1; read = in.read(chunk)) out.write(chunk, 0, read);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A TYPE_INT_RGB image is backed by a DataBufferInt, so the rasteriser draws straight into the
     * image's own int array; clear and useViewport reset the area for each model, and every caller
     * here passes rotation 0.
     */
    private static BufferedImage render(Model model, int rotation) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        int[] raster = ((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData();
        Rasterizer2D.initDrawingArea(SIZE, SIZE, raster);
        Rasterizer2D.clear();
        Rasterizer3D.useViewport();

        // Draw the model centred on half its height.
        model.render(140, 0, rotation, 0, model.modelBaseY / 2, 900);
        return image;
    }

    private static void write(BufferedImage image, File target) throws IOException {
        ImageIO.write(image, "png", target);
    }
}
