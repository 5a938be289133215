package com.bribevex.headless;

import com.bribevex.cache.FileStore;
import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Frame;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.IdentityKit;
import com.bribevex.entity.model.Model;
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
 * Renders a dressed player through every frame of an animation, optionally with a
 * graphic composited onto it, and writes each frame as a transparent PNG.
 *
 * <p>The body goes through the engine's own {@link Player#getAnimatedModel()}; the
 * graphic model is posed by its own sequence and merged with it.
 */
public final class PlayerAnimCapture {

    /**
     * Every frame is rendered into a square of this many pixels.
     */
    private static final int SIZE = 320;

    /**
     * This is opened in main before any frame group is read from it.
     */
    private static FileStore frames;

    /**
     * @param args {@code --out DIR --anim N --gfx N --yaw a,b,c --pitch N --zoom N
     *             --fighter ags|voidwaker|dds|ancient|melee|ranger}
     * @throws Exception if the cache or the disk throws
     */
    public static void main(String[] args) throws Exception {
        File out = new File("build/headless/promo-anim");
        String fighter = "ags";
        int anim = 808;
        int gfx = -1;
        int pitch = 0;
        int zoom = 900;
        int[] yaws = { 1536 };

        // A trailing flag without a value is ignored. An unknown flag skips only itself, so its
        // value is examined as a flag next.
        for(int i = 0; i + 1 < args.length; i++) {
            switch(args[i]) {
            case "--out": out = new File(args[++i]); break;
            case "--fighter": fighter = args[++i]; break;
            case "--anim": anim = Integer.parseInt(args[++i]); break;
            case "--gfx": gfx = Integer.parseInt(args[++i]); break;
            case "--pitch": pitch = Integer.parseInt(args[++i]); break;
            case "--zoom": zoom = Integer.parseInt(args[++i]); break;
            case "--yaw":
                yaws = Arrays.stream(args[++i].split(",")).mapToInt(Integer::parseInt).toArray();
                break;
            default: break;
            }
        }

        // The cache must be booted before any definitions, models or frame groups are read.
        WidgetRenderer.boot();
        frames = new FileStore(SignLink.cache_dat, SignLink.indices[2], 3);
        /* The bare body: identity kits from 256 up, 0 where a slot is empty. */
        final int[] body = { 256, 257, 258, 0, 259, 260, 261, 262, 263, 264, 0, 0 };
        int[] kit = kit(fighter, body);
        preload(kit);

        Player player = new Player();
        player.visible = true;
        player.setAppearance(0, kit, new int[5]);

        // An id past the table throws an ArrayIndexOutOfBoundsException before the null check is
        // reached.
        Animation sequence = Animation.animations[anim];
        if(sequence == null) {
            throw new IllegalStateException("no anim " + anim);
        }

        // A negative --gfx means no graphic is drawn.
        Graphic graphic = gfx >= 0 ? Graphic.cache[gfx] : null;
        Model gfxBase = null;
        if(graphic != null) {
            WidgetRenderer.ensureModel(graphic.modelId());
            gfxBase = graphic.getModel();
            if(gfxBase == null) {
                throw new IllegalStateException("gfx " + gfx + " has no model");
            }
        }

        for(int yaw : yaws) {
            // The layout is out/fighter/anim[-gN]/yaw, for example ags/808/1536 by default.
            File dir = new File(out, fighter + "/" + anim + (gfx >= 0 ? "-g" + gfx : "") + "/" + yaw);
            dir.mkdirs();
            for(int i = 0; i < sequence.frameCount; i++) {
                // The frame group must be loaded before the player model is posed with it.
                ensureFrame(sequence.primaryFrames[i]);

                // All of these are set again every iteration, so the body shows exactly frame i of
                // the emote and nothing else.
                player.emoteAnimation = anim;
                player.animationDelay = 0;
                player.displayedEmoteFrames = i;
                player.movementAnimation = -1;
                player.idleAnimation = -1;

                Model model = player.getAnimatedModel();
                if(model == null) {
                    throw new IllegalStateException("Could not assemble " + fighter);
                }

                if(gfxBase != null) {
                    /* The graphic is posed by its own sequence, held on its last frame
                     * once the body's animation runs longer. */
                    Animation ga = graphic.animationSequence;
                    // For example, a 5-frame graphic on a 12-frame body repeats frame 4 for body
                    // frames 5 to 11.
                    int gi = Math.min(i, ga.frameCount - 1);
                    ensureFrame(ga.primaryFrames[gi]);

                    // gfxBase is reused for every frame and yaw, so each pose is applied to a new
                    // Model built from it.
                    Model g = new Model(true, false, false, gfxBase);
                    g.translate(0, 0, 0);
                    g.skin();
                    g.applyTransform(ga.primaryFrames[gi]);
                    g.faceGroups = null;
                    g.vertexGroups = null;
                    if(graphic.resizeXY != 128 || graphic.resizeZ != 128) {
                        g.scale(graphic.resizeXY, graphic.resizeXY, graphic.resizeZ);
                    }
                    g.light(64 + graphic.modelShadow, 850 + graphic.modelBrightness, -30, -50, -30, true);
                    // The body and the graphic are merged and rendered as a single model.
                    model = new Model(new Model[] { model, g });
                }

                // Two-digit names keep a name sort in frame order up to 100 frames, for example
                // 07.png.
                File target = new File(dir, String.format("%02d.png", Integer.valueOf(i)));
                ImageIO.write(render(model, yaw, pitch, zoom), "png", target);
            }
            System.out.println(fighter + " anim " + anim + " yaw " + yaw
                    + " -> " + sequence.frameCount + " frames in " + dir);
        }
    }

    /* ----- The fighter ----------------------------------------------------- */

    /** Copies the bare body and dresses it for the named fighter. Values at or above 512
     * are worn items, from 256 up identity kits. */
    private static int[] kit(String fighter, int[] body) {
        // Working on a copy keeps the bare body array unchanged.
        int[] kit = Arrays.copyOf(body, body.length);
        switch(fighter) {
        case "ags": dress(kit, 4708, 21295, 6585, 11802, 4712, 4714, 7462, 13239); break;
        case "voidwaker": dress(kit, 4708, 21295, 12002, 27690, 4712, 4714, 7462, 13239); break;
        case "dds": dress(kit, 10828, 22109, 6585, 1215, 10551, 11834, 7462, 11840); break;
        case "ancient":
            dress(kit, 4708, 22109, 12002, 21006, 4712, 4714, 7462, 13239);
            break;
        case "melee": dress(kit, 10828, 22109, 6585, 4151, 10551, 11834, 7462, 11840); break;
        case "ranger": dress(kit, 10828, 22109, 6585, 11785, 10370, 10372, 7462, 11840); break;
        default: throw new IllegalArgumentException("unknown fighter " + fighter);
        }
        return kit;
    }

    /** Puts the worn items into their equipment slots (item id + 512) and empties
     * slot 5. */
    private static void dress(int[] kit, int head, int cape, int amulet, int weapon,
            int body, int legs, int gloves, int boots) {
        // Each item id is offset by 512. For example, weapon 4151 becomes 4663.
        kit[0] = 512 + head; kit[1] = 512 + cape; kit[2] = 512 + amulet; kit[3] = 512 + weapon;
        kit[4] = 512 + body; kit[6] = 512 + legs; kit[8] = 512 + gloves; kit[9] = 512 + boots;
        // Slots 7, 10 and 11 keep the body's values, and slot 5 is forced empty.
        kit[5] = 0;
    }

    /** Loads the models of every worn item and identity kit before the player is
     * assembled. */
    private static void preload(int[] equipment) {
        for(int value : equipment) {
            // Zeros, meaning empty slots, fall through both branches and load nothing.
            if(value >= 512) {
                for(int id : ItemDefinition.lookup(value - 512).equippedModelIds(0)) {
                    WidgetRenderer.ensureModel(id);
                }
            } else if(value >= 256) {
                for(int id : IdentityKit.kits[value - 256].bodyModelIds()) {
                    WidgetRenderer.ensureModel(id);
                }
            }
        }
    }

    /** Loads a frame's group from idx2 the first time one of its frames is needed. */
    private static void ensureFrame(int frameId) throws IOException {
        // The group is the upper 16 bits. For example, 0x00120005 is in group 0x12.
        int group = frameId >> 16;
        // An empty entry means the group has not been loaded yet; a loaded group is never read
        // again.
        if(Frame.animationlist[group].length == 0) {
            byte[] data = frames.decompress(group);
            if(data == null) {
                throw new IOException("frame group " + group + " not in idx2");
            }
            // Groups are stored gzipped in idx2.
            Frame.load(group, gunzip(data));
        }
    }

    /* ----- Transparency ---------------------------------------------------- */

    /**
     * Renders twice, on black and on white, and recovers each pixel's alpha from the
     * difference between the two and its colour from the black pass.
     */
    private static BufferedImage render(Model model, int yaw, int pitch, int zoom) {
        int[] black = pass(model, yaw, pitch, zoom, 0);
        int[] white = pass(model, yaw, pitch, zoom, 0xFFFFFF);
        BufferedImage argb = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        int[] out = ((DataBufferInt) argb.getRaster().getDataBuffer()).getData();
        for(int i = 0; i < out.length; i++) {
            int b = black[i] & 0xFFFFFF;
            int w = white[i] & 0xFFFFFF;
            // db is the average per-channel rise from the black pass to the white pass.
            int db = ((w >> 16 & 0xFF) - (b >> 16 & 0xFF) + (w >> 8 & 0xFF) - (b >> 8 & 0xFF)
                    + (w & 0xFF) - (b & 0xFF)) / 3;
            // For example, an opaque pixel has db 0, giving alpha 255. A bare background pixel (0
            // on black, 255 on white) has db 255, giving alpha 0.
            int a = Math.max(0, Math.min(255, 255 - db));
            if(a == 0) {
                out[i] = 0;
            } else {
                // The black pass holds colour multiplied by alpha, so it is divided back out. For
                // example, 64 at alpha 128 becomes 127. The result is clamped to 255.
                int r = Math.min(255, (b >> 16 & 0xFF) * 255 / a);
                int g = Math.min(255, (b >> 8 & 0xFF) * 255 / a);
                int bl = Math.min(255, (b & 0xFF) * 255 / a);
                out[i] = a << 24 | r << 16 | g << 8 | bl;
            }
        }
        return argb;
    }

    /**
     * Draws the model into a fresh square buffer filled with the given background,
     * centred in the viewport and pushed back by the zoom along the pitch.
     */
    private static int[] pass(Model model, int yaw, int pitch, int zoom, int background) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        Rasterizer2D.initDrawingArea(SIZE, SIZE, pixels);
        Rasterizer2D.clear();
        // The buffer is filled after clear so the requested background colour is what remains
        // under the model.
        Arrays.fill(pixels, background);
        Rasterizer3D.useViewport();
        Rasterizer3D.originViewX = SIZE / 2;
        Rasterizer3D.originViewY = SIZE / 2;
        // pitch indexes the sine and cosine tables, so it must lie within their range. The
        // products are shifted down 16 bits to give the offsets scaled by zoom.
        int sine = Rasterizer3D.SINE[pitch] * zoom >> 16;
        int cosine = Rasterizer3D.COSINE[pitch] * zoom >> 16;
        // The model is lowered by half its modelBaseY so it sits centred in the frame.
        model.render(yaw, 0, pitch, 0, sine + model.modelBaseY / 2, cosine);
        return pixels;
    }

    private static byte[] gunzip(byte[] packed) throws IOException {
        try(GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed))) {
            // Four times the packed size is only the starting capacity; the stream grows as
            // needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(packed.length * 4);
            byte[] chunk = new byte[8192];
            for(int read = in.read(chunk); read != -1; read = in.read(chunk)) {
                out.write(chunk, 0, read);
            }
            return out.toByteArray();
        }
    }
}
