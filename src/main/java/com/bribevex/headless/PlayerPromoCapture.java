/*
 * Renders one player in a fixed outfit holding each of four weapons, and writes each render as a
 * 256 by 256 PNG named after the weapon. main resolves the output directory, boots WidgetRenderer,
 * then calls export once per weapon. export fills a copy of BODY with item slots and has preload
 * request every model those slots use. It then assembles the model through Player.setAppearance
 * and getAnimatedModel and rasterizes it straight into the image's pixel array. Rasterizer2D and
 * Rasterizer3D hold their drawing area and view origin in static fields, so each export sets them
 * up again before drawing.
 */
package com.bribevex.headless;

import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.IdentityKit;
import com.bribevex.entity.model.Model;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Regenerates the promotional player art from the normal in-game appearance
 * pipeline, using Player, IdentityKit, ItemDefinition, Model, and Rasterizer3D.
 */
public final class PlayerPromoCapture {
    /**
     * Width and height of every output image in pixels; half of it, 128, becomes the 3D view
     * origin on both axes.
     */
    private static final int SIZE = 256;
    // IdentityKit indices; the client encodes these slots with a +256 offset.
    private static final int[] BODY = {
        256, 257, 258, 0, 259, 260, 261, 262, 263, 264, 0, 0
    };

    public static void main(String[] args) throws Exception {
        File out = new File("build/headless/promo-players");
        // The loop stops one entry short of the end, so --out is only honoured when a value
        // follows it, and a later --out replaces an earlier one.
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--out".equals(args[i])) out = new File(args[++i]);
        }
        out.mkdirs();
        // Booted once before any export, because preload requests models through
        // WidgetRenderer.ensureModel.
        WidgetRenderer.boot();
        export(out, "ags", 11802);
        export(out, "voidwaker", 27690);
        export(out, "dds", 1215);
        export(out, "ancient", 4675);
    }

    private static void export(File out, String name, int weapon) throws Exception {
        // Copied so that the item slots written below never leak into BODY for the next weapon.
        int[] kit = Arrays.copyOf(BODY, BODY.length);
        // Equipped items are encoded with a +512 offset.
        kit[0] = 5220;
        kit[1] = 21807;
        kit[2] = 7097;
        // For example, 512 + 11802 = 12314, and preload subtracts the 512 again to look the item
        // up.
        kit[3] = 512 + weapon;
        kit[4] = 5224;
        kit[6] = 5226;
        kit[8] = 7974;
        kit[9] = 12352;
        preload(kit);

        Player player = new Player();
        player.visible = true;
        player.setAppearance(0, kit, new int[5]);
        Model model = player.getAnimatedModel();
        // A null model throws here and stops main, so any weapons after this one are not exported.
        if (model == null) throw new IllegalStateException("Could not assemble " + name);

        BufferedImage canvas = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        // getData returns the raster's own backing array, so whatever the rasterizers draw lands
        // in the PNG without a copy.
        int[] pixels = ((DataBufferInt) canvas.getRaster().getDataBuffer()).getData();

        Rasterizer2D.initDrawingArea(SIZE, SIZE, pixels);
        Rasterizer2D.clear();
        // Centre the viewport and place the model at a fixed distance and yaw.
        Rasterizer3D.useViewport();
        Rasterizer3D.originViewX = SIZE / 2;
        Rasterizer3D.originViewY = SIZE / 2;
        int distance = 900;
        int yaw = 150;
        // The >> 16 drops the fixed-point scaling of the table entries, which leaves an offset for
        // the chosen distance at this yaw.
        int renderX = Rasterizer3D.SINE[yaw] * distance >> 16;
        int renderZ = Rasterizer3D.COSINE[yaw] * distance >> 16;
        model.render(0, 0, yaw, 0, renderX + model.modelBaseY / 2, renderZ);

        ImageIO.write(canvas, "png", new File(out, name + "-player.png"));
        System.out.println(name + " -> " + new File(out, name + "-player.png"));
    }

    private static void preload(int[] kit) {
        for (int value : kit) {
            // Zero entries match neither branch and load nothing, and values from 256 to 511 map
            // back to IdentityKit.kits indices.
            if (value >= 512) {
                for (int id : ItemDefinition.lookup(value - 512).equippedModelIds(0))
                    WidgetRenderer.ensureModel(id);
            } else if (value >= 256) {
                for (int id : IdentityKit.kits[value - 256].bodyModelIds())
                    WidgetRenderer.ensureModel(id);
            }
        }
    }
}
