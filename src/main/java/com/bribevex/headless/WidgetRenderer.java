/*
 * Draws the client's widget interfaces off-screen and returns them as images, using the client's
 * own cache, fonts and drawing code. boot opens the cache files read-only and fills the static
 * fonts, definitions and widget cache that every instance shares; the constructor calls it, so any
 * instance is backed by a booted cache. A caller applies a session snapshot, which writes texts,
 * container contents, visibility, offsets, models, colours and the profile figure straight into
 * the shared Widget objects. It then calls render, which walks the tree from a root id into a
 * raster that backs the returned BufferedImage, loading models on demand through ensureModel.
 */
package com.bribevex.headless;

import com.bribevex.Client;
import com.bribevex.cache.FileArchive;
import com.bribevex.cache.FileStore;
import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Frame;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.cache.def.NpcDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.IdentityKit;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.GameFont;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.bountyhunter.TargetHud;
import com.bribevex.graphics.widget.cage.CageHud;
import com.bribevex.graphics.widget.duelpit.DuelPitHud;
import com.bribevex.graphics.widget.elo.EloBadge;
import com.bribevex.graphics.widget.intro.PodiumScene;
import com.bribevex.graphics.widget.pkhome.HomeScene;
import com.bribevex.graphics.widget.pkisland.IslandHud;
import com.bribevex.graphics.widget.pkisland.IslandPost;
import com.bribevex.graphics.widget.practice.PracticeHud;
import com.bribevex.graphics.widget.pvptutorial.PvpTutorialHud;
import com.bribevex.graphics.widget.skulltab.QueueSpinner;
import com.bribevex.graphics.widget.tasks.TaskDetail;
import com.bribevex.graphics.widget.tasks.TaskFigure;
import com.bribevex.model.kit.ProfilePortrait;
import com.bribevex.sign.SignLink;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Renders a widget tree with the client's own drawing code into an in-memory
 * {@link Rasterizer2D} raster and hands the pixels back as a {@link BufferedImage}.
 */
public final class WidgetRenderer {

    /** The fixed game panel the client draws widgets into. */
    public static final int WIDTH = 512;
    public static final int HEIGHT = 334;

    /**
     * Set only after every boot step has succeeded; boot is synchronized, so concurrent first
     * calls load the cache once, and a failed boot leaves this false so the next call tries again.
     */
    private static boolean booted;
    /** The model store, so a widget can ask for any model it touches, on demand. */
    private static FileStore modelStore;
    /** Models already checked, so ensureModel never decodes twice. */
    private static final Map<Integer, Boolean> LOADED_MODELS = new HashMap<>();

    /**
     * GameFont versions, set in boot and passed to Widget.load; font() maps each one to the RSFont
     * of the same name below, and smallText also draws the stack amounts in drawItems.
     */
    private static GameFont smallText;
    private static GameFont regularText;
    private static GameFont boldText;
    private static GameFont fancyText;
    /**
     * RSFont versions built from the same title archive entries; they stay null until boot has
     * run, so the static accessors return null before that.
     */
    private static RSFont smallFont;
    private static RSFont regularFont;
    private static RSFont boldFont;
    private static RSFont fancyFont;

    /** The bold {@link GameFont}. */
    public static GameFont boldFont() {
        return boldText;
    }

    /** The small {@link RSFont}. */
    public static RSFont smallRsFont() {
        return smallFont;
    }

    /** The {@link RSFont} with the given name (p11, p12, q8), the bold font for anything else. */
    public static RSFont rsFont(String name) {
        // Any other name, including one that differs only in case, falls to the bold font; a null
        // name throws, as any switch on a String does.
        switch (name) {
        case "p11": return smallFont;
        case "p12": return regularFont;
        case "q8": return fancyFont;
        default: return boldFont;
        }
    }

    /**
     * The image render fills and returns; render hands back this same object each time, so a
     * caller keeping an earlier result sees it overwritten by the next render.
     */
    private final BufferedImage image;
    /**
     * The image's own int pixel array, one RGB int per pixel in rows of WIDTH, so Rasterizer2D's
     * writes land in the image with no copy.
     */
    private final int[] raster;
    /** The figure last handed to the profile portrait, so a frame's apply renders it again only when it changed. */
    private int[] figure;
    /** The containers a push has filled; the others keep the contents their interface gave them. */
    private final Set<Integer> filled = new HashSet<>();

    public WidgetRenderer() throws IOException {
        // Booting first means every static the drawing code reads is in place before any instance
        // exists; a missing cache makes the constructor throw.
        boot();
        this.image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        this.raster = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    /**
     * Open the cache read-only and load the fonts, textures, definitions, sprites and
     * widgets the renderer draws with. Runs only once.
     */
    public static synchronized void boot() throws IOException {
        if (booted) {
            return;
        }

        // The cache files are looked up in the directory SignLink reports; the paths are built by
        // plain concatenation, so that directory string has to end with a separator.
        String dir = SignLink.findcachedir();
        File cacheDat = new File(dir + "main_file_cache.dat");
        if (!cacheDat.exists()) {
            throw new IOException("cache not found at " + cacheDat.getAbsolutePath() + " - run with the working directory set to client/");
        }
        // Opened in read mode only, so the renderer never writes to the cache; the five index
        // files idx0 to idx4 are opened the same way.
        SignLink.cache_dat = new RandomAccessFile(cacheDat, "r");
        try {
            for (int i = 0; i < 5; i++) {
                SignLink.indices[i] = new RandomAccessFile(new File(dir + "main_file_cache.idx" + i), "r");
            }

            // The archive store and the model store.
            FileStore titleStore = new FileStore(SignLink.cache_dat, SignLink.indices[0], 1);
            // Models are read one by one later by ensureModel, so this store is kept in a static
            // field while the archive store is needed only during boot.
            modelStore = new FileStore(SignLink.cache_dat, SignLink.indices[1], 2);
            // Each archive is decompressed from the archive store by id; archive() throws if one
            // is absent, which lands in the catch below and closes the files.
            FileArchive title = archive(titleStore, 1);
            FileArchive config = archive(titleStore, 2);
            FileArchive interfaces = archive(titleStore, 3);
            FileArchive media = archive(titleStore, 4);
            FileArchive textures = archive(titleStore, 6);

            // Fonts for the widget text, built by the client's own GameFont.
            smallText = new GameFont(false, "p11_full", title);
            regularText = new GameFont(false, "p12_full", title);
            boldText = new GameFont(false, "b12_full", title);
            fancyText = new GameFont(true, "q8_full", title);

            // The RSFont versions of the same fonts, which the panels draw their text with.
            smallFont = new RSFont(false, "p11_full", title);
            regularFont = new RSFont(false, "p12_full", title);
            boldFont = new RSFont(false, "b12_full", title);
            fancyFont = new RSFont(true, "q8_full", title);

            // The animation frame store.
            Frame.animationlist = new Frame[3000][0];

            // Models, textures and the texture brightness.
            Model.init();
            Rasterizer3D.lowMem = false;
            Rasterizer3D.loadTextures(textures);
            Rasterizer3D.setBrightness(0.8D);
            Rasterizer3D.initiateRequestBuffers();

            ItemDefinition.init(config);
            NpcDefinition.init(config);
            Animation.init(config);
            Graphic.init(config);
            IdentityKit.init(config);

            Client.spriteCache.init();

            // Widgets last, with the media archive the panels' images come from.
            Widget.load(interfaces, new GameFont[]{smallText, regularText, boldText, fancyText}, media,
                    new RSFont[]{smallFont, regularFont, boldFont, fancyFont});

            booted = true;
        } catch (IOException | RuntimeException e) {
            // a boot that fails leaves no cache file open, so the next one opens them afresh
            SignLink.cache_dat.close();
            // Indices never opened in this attempt are still null and are skipped; the original
            // exception is rethrown unchanged once the files are closed.
            for (RandomAccessFile index : SignLink.indices) {
                if (index != null) {
                    index.close();
                }
            }
            throw e;
        }
    }

    /** Inflate a gzip-compressed cache blob. */
    private static byte[] gunzip(byte[] raw) throws IOException {
        // Wraps the whole blob in memory; the finally closes the stream whether inflating succeeds
        // or throws on corrupt data.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw));
        try {
            // Four times the compressed size is only a first capacity; the output stream grows
            // past it as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length * 4);
            byte[] block = new byte[8192];
            // read returns -1 only at the end of the gzip data; each chunk of up to 8192 bytes is
            // appended as it is read.
            for (int n = in.read(block); n != -1; n = in.read(block)) {
                out.write(block, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static FileArchive archive(FileStore store, int index) throws IOException {
        // decompress returns null for an absent entry, turned here into an IOException naming the
        // archive id so boot fails with a clear message.
        byte[] data = store.decompress(index);
        if (data == null) {
            throw new IOException("cache archive " + index + " missing");
        }
        return new FileArchive(data);
    }

    /** Apply a session snapshot on top of the live widget tree (which holds the defaults). */
    public void apply(HeadlessClient.Snapshot snap) {
        // Texts are written into the shared Widget objects, so they persist into later applies and
        // renders until another snapshot overwrites them; ids outside the widget cache or without
        // a widget are ignored.
        for (Map.Entry<Integer, String> e : snap.strings().entrySet()) {
            Widget w = widget(e.getKey());
            if (w != null) {
                w.defaultText = e.getValue();
            }
        }
        // a push is the whole container: the slots it doesn't cover, and a container the server cleared, are emptied
        filled.addAll(snap.containers().keySet());
        for (int id : filled) {
            Widget w = widget(id);
            // Contents are flat pairs, item then amount: slot s reads entries 2s and 2s+1.
            int[] contents = snap.containers().getOrDefault(id, new int[0]);
            for (int slot = 0; w != null && w.inventoryItemId != null && slot < w.inventoryItemId.length; slot++) {
                // Item ids are stored plus one so zero marks an empty slot, as drawItems expects.
                // For contents {7, 50, 12, 1}, slot 0 gets id 8 with 50, slot 1 gets 13 with 1,
                // and every later slot gets 0 and 0.
                w.inventoryItemId[slot] = slot * 2 < contents.length ? contents[slot * 2] + 1 : 0;
                w.inventoryAmounts[slot] = slot * 2 < contents.length ? contents[slot * 2 + 1] : 0;
            }
        }
        for (Map.Entry<Integer, Boolean> e : snap.hiddenWidgets().entrySet()) {
            Widget w = widget(e.getKey());
            if (w != null) {
                w.hidden = e.getValue();
            }
        }
        for (Map.Entry<Integer, int[]> e : snap.offsets().entrySet()) {
            Widget w = widget(e.getKey());
            if (w != null) {
                // Each offset array is read as horizontal then vertical; draw adds both to the
                // child's position inside its parent.
                w.horizontalOffset = e.getValue()[0];
                w.verticalOffset = e.getValue()[1];
            }
        }
        // show an item's model in the widget, at the item's rotation and a zoom scaled by the given percentage
        for (Map.Entry<Integer, int[]> e : snap.models().entrySet()) {
            Widget w = widget(e.getKey());
            if (w == null) {
                continue;
            }
            int itemId = e.getValue()[0];
            int scale = e.getValue()[1];
            ItemDefinition item = ItemDefinition.lookup(itemId);
            // Media type 4 is what drawModel checks to load the item's models before drawing.
            w.defaultMediaType = 4;
            w.defaultMedia = itemId;
            w.modelRotation1 = item.rotation_y;
            w.modelRotation2 = item.rotation_x;
            // A scale of 100 keeps the item's own zoom and 200 halves it: modelZoom 2000 at scale
            // 200 gives 2000 * 100 / 200 = 1000, in integer division.
            w.modelZoom = item.modelZoom * 100 / scale;
        }
        for (Map.Entry<Integer, Integer> e : snap.colours().entrySet()) {
            Widget w = widget(e.getKey());
            if (w != null) {
                // draw uses this colour for text widgets and as the fill or outline colour of type
                // 3 boxes.
                w.textColor = e.getValue();
            }
        }
        // no figure clears the profile portrait; otherwise its body slots and colours are handed over
        int[] figure = snap.figure();
        if (figure == null) {
            ProfilePortrait.clear();
        } else if (!Arrays.equals(figure, this.figure)) {
            int[] body = new int[12];
            System.arraycopy(figure, 2, body, 0, 12);
            int[] colors = new int[5];
            System.arraycopy(figure, 14, colors, 0, 5);
            // decode the figure's worn models before the portrait is built
            preloadFigure(body);
            ProfilePortrait.set(figure[0], figure[1], body, colors);
        }
        // Stored even when null; Arrays.equals of a figure against a null previous one is false,
        // so a figure that returns after a clear is set again.
        this.figure = figure;
    }

    /**
     * Make sure a model is decoded and loaded under this id; returns whether the model
     * is present.
     */
    public static boolean ensureModel(int modelId) {
        // LOADED_MODELS keeps both answers, so an id absent from the cache is looked up only once
        // and each later call returns the cached true or false at once.
        Boolean done = LOADED_MODELS.get(modelId);
        if (done != null) {
            return done.booleanValue();
        }
        boolean ok = false;
        try {
            // The stored entry is gzip data, inflated before Model.register; an entry that is
            // absent, fails to inflate or throws while registering counts as not present.
            byte[] data = modelStore.decompress(modelId);
            if (data != null) {
                Model.register(gunzip(data), modelId);
                ok = true;
            }
        } catch (RuntimeException | IOException e) {
            ok = false;
        }
        LOADED_MODELS.put(modelId, Boolean.valueOf(ok));
        return ok;
    }

    /** Ensure every model an item needs (its inventory model and its stack variants'). */
    private static boolean ensureItemModels(int itemId) {
        // A null definition makes the whole item count as missing; otherwise only the inventory
        // model decides the result, and variant models are loaded with their success ignored.
        ItemDefinition def = ItemDefinition.lookup(itemId);
        if (def == null) {
            return false;
        }
        boolean ok = ensureModel(def.inventory_model);
        if (def.stack_variant_id != null) {
            for (int i = 0; i < def.stack_variant_id.length; i++) {
                int variant = def.stack_variant_id[i];
                // Only positive variant ids are looked up; zero and negative entries are skipped.
                if (variant > 0) {
                    ItemDefinition vd = ItemDefinition.lookup(variant);
                    if (vd != null) {
                        ensureModel(vd.inventory_model);
                    }
                }
            }
        }
        return ok;
    }

    /** Ensure every model the figure's body slots name (worn items and identity kits) is decoded. */
    private static void preloadFigure(int[] body) {
        // Body values select a source by range: 512 and up is an item id plus 512, 256 to 511 an
        // identity kit index plus 256, and anything lower loads nothing. For example 554 loads
        // item 42's six equipped models and 300 loads kit 44's body models.
        for (int slot = 0; slot < body.length; slot++) {
            int v = body[slot];
            if (v >= 512) {
                ItemDefinition def = ItemDefinition.lookup(v - 512);
                if (def != null) {
                    // Male and female models are both loaded, since this method is given only the
                    // body slots.
                    ensureModel(def.equipped_model_male_1); ensureModel(def.equipped_model_male_2);
                    ensureModel(def.equippedModelMale3());
                    ensureModel(def.equipped_model_female_1); ensureModel(def.equipped_model_female_2);
                    ensureModel(def.equippedModelFemale3());
                }
            } else if (v >= 256) {
                IdentityKit kit = IdentityKit.kits[v - 256];
                if (kit != null && kit.bodyModelIds() != null) {
                    for (int model : kit.bodyModelIds()) {
                        ensureModel(model);
                    }
                }
            }
        }
    }

    private static Widget widget(int id) {
        // Out-of-range ids, negative ones included, return null instead of throwing, so every
        // caller treats a bad id like an absent widget.
        return (id >= 0 && id < Widget.interfaceCache.length) ? Widget.interfaceCache[id] : null;
    }

    /** Render the widget with the given root id to the image. */
    public BufferedImage render(int interfaceId) {
        // An id with no widget throws here, unlike in apply, where unknown ids are ignored.
        Widget root = widget(interfaceId);
        if (root == null) {
            throw new IllegalArgumentException("no such interface: " + interfaceId);
        }
        // Points the 2D rasterizer, height first, at this instance's raster, so all drawing below
        // writes into image; clear then wipes whatever the previous render left.
        Rasterizer2D.initDrawingArea(HEIGHT, WIDTH, raster);
        Rasterizer2D.clear();
        Rasterizer3D.useViewport();
        // hold the podium scene at its resting frame while drawing
        PodiumScene.seek(PodiumScene.atRest());
        try {
            draw(root, 0, 0, 0);
        } finally {
            // The finally resets the seek with -1 even if drawing throws, so the podium scene is
            // not left held at its resting frame.
            PodiumScene.seek(-1);
        }
        return image;
    }

    /** Render and write a PNG, returning the file (parent directories created as needed). */
    public File render(int interfaceId, File out) throws IOException {
        BufferedImage img = render(interfaceId);
        // A bare file name has no parent, so mkdirs is skipped; ImageIO.write picks its writer by
        // the format name png.
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        ImageIO.write(img, "png", out);
        return out;
    }

    /** Recursively draw a container's visible children, clipped to the container. */
    public void draw(Widget tree, int originX, int originY, int clip) {
        // Only type-0 containers that have a child list and are not hidden are walked; anything
        // else passed in draws nothing.
        if (tree.type != 0 || tree.children == null || tree.hidden) {
            return;
        }

        // The current clip is saved so it can be restored at the end; the new clip is the
        // container's own box, which its children draw inside.
        int leftX = Rasterizer2D.leftX;
        int topY = Rasterizer2D.topY;
        int rightX = Rasterizer2D.rightX;
        int bottomY = Rasterizer2D.bottomY;
        Rasterizer2D.setDrawingArea(originY + tree.height, originX, originX + tree.width, originY);

        for (int c = 0; c < tree.children.length; c++) {
            Widget child = widget(tree.children[c]);
            if (child == null || child.hidden) {
                continue;
            }
            // Positions come from the parent's childX and childY tables plus the child's own
            // offset; clip is the parent's scroll position, so a child at childY 100 in a
            // container at y 40 scrolled by 30 lands at 110.
            int childX = tree.childX[c] + originX + child.horizontalOffset;
            int childY = tree.childY[c] + originY - clip + child.verticalOffset;

            // custom-drawn panels, chosen by content type
            if (child.contentType == 5415) {
                EloBadge.draw(Client.spriteCache,
                        child.defaultText, childX, childY, child.width, child.height);
                continue;
            }
            if (child.contentType == 5400) {
                // load the models of the item named by the scene's data widget before drawing it
                int track = child.id - 41;
                // The data widget is found by id arithmetic: a scene with id 1041 uses track 1000
                // and reads its item id from widget 1152; blank or non-numeric text loads nothing
                // and the scene is drawn anyway.
                Widget data = widget(track + 152);
                if (data != null && data.defaultText != null && data.defaultText.trim().length() > 0) {
                    try {
                        ensureItemModels(Integer.parseInt(data.defaultText.trim()));
                    } catch (NumberFormatException ignored) {
                        // no item id in the data widget
                    }
                }
                PodiumScene.drawScene(childX, childY,
                        child.width, child.height, track);
                continue;
            }
            if (child.contentType == 5404) {
                HomeScene.drawEmbers(childX, childY, child.width, child.height);
                continue;
            }
            if (child.contentType >= 5405 && child.contentType < 5408) {
                // Content types 5405, 5406 and 5407 draw aura index 0, 1 and 2.
                HomeScene.drawAura(childX, childY, child.width, child.height,
                        child.contentType - 5405);
                continue;
            }
            if (child.contentType == 5409) {
                Sprite portrait = ProfilePortrait.portrait();
                if (portrait != null) {
                    // Centred by halving the leftover space: a 100-wide box with a 60-wide
                    // portrait draws it at childX + 20; a null portrait draws nothing.
                    portrait.drawSprite(childX + (child.width - portrait.myWidth) / 2,
                            childY + (child.height - portrait.myHeight) / 2);
                }
                continue;
            }
            if (child.contentType == 5402) {
                QueueSpinner.draw(childX, childY, child.width, child.height);
                continue;
            }
            if (child.contentType == 5408) {
                // The two fonts are Widget.fonts entries 0 and 2 run through font(), which returns
                // the matching RSFont or the regular one for a GameFont it does not know; the HUD
                // panels below take theirs the same way.
                PvpTutorialHud.drawPanel(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5417) {
                TaskDetail.draw(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5418) {
                TaskFigure.draw(childX, childY, child.width, child.height);
                continue;
            }
            if (child.contentType == 5413) {
                PracticeHud.draw(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5410) {
                IslandHud.drawPanel(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5414) {
                CageHud.drawPanel(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5419) {
                DuelPitHud.drawPanel(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5412) {
                TargetHud.drawPanel(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5411) {
                IslandPost.drawPlate(childX, childY, child.width, child.height,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            if (child.contentType == 5401) {
                // The board's track is the child id minus 50, where the podium scene above uses
                // the id minus 41.
                PodiumScene.drawBoard(childX, childY,
                        child.width, child.height, child.id - 50,
                        font(Widget.fonts[0]), font(Widget.fonts[2]));
                continue;
            }
            switch (child.type) {
                case 0:
                    if (!child.invisible) {
                        // A nested container is drawn with its own scroll position as the clip
                        // offset for its children, and one flagged invisible is skipped with
                        // everything under it.
                        draw(child, childX, childY, child.scrollPosition);
                    }
                    break;
                case 3:
                    // Opacity 0 draws a solid box or an outline; any other opacity draws only
                    // filled boxes, with alpha 256 minus its low byte, so opacity 64 gives 192,
                    // and an unfilled translucent box draws nothing.
                    if (child.opacity == 0) {
                        if (child.filled) {
                            Rasterizer2D.drawBox(childX, childY, child.width, child.height, child.textColor);
                        } else {
                            Rasterizer2D.drawBoxOutline(childX, childY, child.width, child.height, child.textColor);
                        }
                    } else if (child.filled) {
                        Rasterizer2D.drawTransparentBox(childX, childY, child.width, child.height, child.textColor,
                                256 - (child.opacity & 0xff));
                    }
                    break;
                case 4:
                    drawText(child, childX, childY);
                    break;
                case 5:
                    Sprite sprite = child.disabledSprite;
                    if (sprite != null) {
                        sprite.drawSprite(childX + child.spriteXOffset, childY + child.spriteYOffset);
                    }
                    break;
                case 2:
                    drawItems(child, childX, childY);
                    break;
                case 6:
                    drawModel(child, childX, childY);
                    break;
                case 10:
                case 11:
                    // Types 10 and 11 prefer the enabled sprite and fall back to the disabled one.
                    Sprite hover = child.enabledSprite != null ? child.enabledSprite : child.disabledSprite;
                    if (hover != null) {
                        hover.drawSprite(childX, childY);
                    }
                    break;
                default:
                    break;
            }
            // Runs after the child itself is drawn, so whatever it draws for the child lands on
            // top.
            PvpTutorialHud.highlight(child, childX, childY);
        }

        // Restores the clip saved on entry, so the parent's clip holds again for its remaining
        // children.
        Rasterizer2D.setDrawingArea(bottomY, leftX, rightX, topY);
    }

    /** Draw a text widget line by line, split on the literal "\n" sequence. */
    private void drawText(Widget node, int x, int y) {
        // A text widget without text or a font draws nothing.
        if (node.defaultText == null || node.textDrawingAreas == null) {
            return;
        }
        RSFont font = font(node.textDrawingAreas);
        String remaining = node.defaultText;
        // Shadow 0 is passed when the widget has a text shadow and -1 when it has none.
        int shadow = node.textShadow ? 0 : -1;
        // The first baseline sits one line height below the widget top and each later line adds
        // one more.
        y += node.textDrawingAreas.verticalSpace;
        while (remaining.length() > 0) {
            // The search is for a backslash followed by n, two characters, not a newline: A\nB
            // written with a literal backslash draws A, then B a line lower, and a trailing
            // separator adds no empty line since the loop ends once nothing remains.
            int nl = remaining.indexOf("\\n");
            String line;
            if (nl != -1) {
                line = remaining.substring(0, nl);
                remaining = remaining.substring(nl + 2);
            } else {
                line = remaining;
                remaining = "";
            }
            // Centred text is anchored at the widget's middle and right-aligned text at its right
            // edge; centring wins when both flags are set.
            if (node.centerText) {
                font.drawCenteredString(line, x + node.width / 2, y, node.textColor, shadow);
            } else if (node.rightAlignedText) {
                font.drawRightAlignedString(line, x + node.width, y, node.textColor, shadow);
            } else {
                font.drawBasicString(line, x, y, node.textColor, shadow);
            }
            y += node.textDrawingAreas.verticalSpace;
        }
    }

    /** Draw a model widget centred in its bounds. */
    private void drawModel(Widget tree, int originX, int originY) {
        // The 3D origin is moved to the widget's centre for the draw and put back in the finally,
        // so the early return and any exception below never leave it moved.
        int previousOriginX = Rasterizer3D.originViewX;
        int previousOriginY = Rasterizer3D.originViewY;
        Rasterizer3D.originViewX = originX + tree.width / 2;
        Rasterizer3D.originViewY = originY + tree.height / 2;
        // Sine and cosine of the first rotation are scaled by zoom and shifted down 16 bits; a
        // table entry of 16384 with zoom 800 gives 16384 * 800 >> 16 = 200.
        int sine = Rasterizer3D.SINE[tree.modelRotation1] * tree.modelZoom >> 16;
        int cosine = Rasterizer3D.COSINE[tree.modelRotation1] * tree.modelZoom >> 16;
        try {
            // Only media type 4, item models as set in apply, is checked up front; a missing model
            // logs and skips the widget.
            if (tree.defaultMediaType == 4 && !ensureItemModels(tree.defaultMedia)) {
                System.out.println("  no model for item " + tree.defaultMedia + " (widget " + tree.id + ")");
                return;
            }
            Model model = tree.getAnimatedModel(-1, -1, false);
            if (model != null) {
                model.render(tree.modelRotation2, 0, tree.modelRotation1, 0, sine, cosine);
            }
        } catch (Exception e) {
            // a model that cannot be built is skipped, never fatal
        } finally {
            Rasterizer3D.originViewX = previousOriginX;
            Rasterizer3D.originViewY = previousOriginY;
        }
    }

    /** Draw an inventory grid's items with their stack amounts. */
    private void drawItems(Widget tree, int x, int y) {
        if (tree.inventoryItemId == null) {
            return;
        }
        // width and height count slots, not pixels, so the loops visit slot = row * width + col in
        // order.
        int slot = 0;
        for (int row = 0; row < tree.height; row++) {
            for (int col = 0; col < tree.width; col++) {
                // Slots beyond the item array and slots holding 0 are empty and draw nothing.
                if (slot < tree.inventoryItemId.length && tree.inventoryItemId[slot] > 0) {
                    int[] at = slotPosition(tree, slot, x, y);
                    int ax = at[0];
                    int ay = at[1];
                    // Undoes the plus one that apply stores, giving the real item id.
                    int itemId = tree.inventoryItemId[slot] - 1;
                    if (!ensureItemModels(itemId)) {
                        System.out.println("  no model for item " + itemId + " (widget " + tree.id + ")");
                        // Each early skip advances slot itself, since continue jumps past the
                        // slot++ at the end of the loop body.
                        slot++;
                        continue;
                    }
                    Sprite icon;
                    try {
                        icon = ItemDefinition.getSprite(itemId, tree.inventoryAmounts[slot], 0);
                    } catch (RuntimeException e) {
                        // an item that cannot be built must not take the whole panel down
                        System.out.println("  unrenderable item " + itemId + " (" + e + ")");
                        slot++;
                        continue;
                    }
                    if (icon != null) {
                        // A positive itemScale resizes the icon through Sprite.scaled, with
                        // itemScale as both arguments, before it is drawn.
                        if (tree.itemScale > 0) {
                            icon = icon.scaled(tree.itemScale, tree.itemScale);
                        }
                        icon.drawSprite(ax, ay);
                        // The amount shows unless hidden, and then only when the icon's maxWidth
                        // is 33 or the amount is anything but 1.
                        if (!tree.hideItemAmount && (icon.maxWidth == 33 || tree.inventoryAmounts[slot] != 1)) {
                            String amount = stackLabel(tree.inventoryAmounts[slot]);
                            // The amount is drawn twice: colour 0 one pixel right and down first,
                            // then the band colour on top, giving a drop shadow.
                            smallText.render(0, amount, ay + 10, ax + 1);
                            smallText.render(amountColour(tree.inventoryAmounts[slot]), amount, ay + 9, ax);
                        }
                    }
                }
                slot++;
            }
        }
    }

    /** Where an item container drawn at (x, y) draws the 32x32 icon of a slot, as {@code {x, y}}. */
    public static int[] slotPosition(Widget tree, int slot, int x, int y) {
        // Slots fill rows of tree.width from the left, each step 32 pixels plus padding: with
        // width 4 and padding 10 on both axes, slot 6 is column 2, row 1, at x + 84, y + 42.
        int ax = x + slot % tree.width * (32 + tree.spritePaddingX);
        int ay = y + slot / tree.width * (32 + tree.spritePaddingY);
        // Per-slot extra offsets apply only to the first 20 slots and only when spritesX is set;
        // spritesY is read alongside it.
        if (slot < 20 && tree.spritesX != null) {
            ax += tree.spritesX[slot];
            ay += tree.spritesY[slot];
        }
        return new int[] {ax, ay};
    }

    /** The stack amount as shown on an item: whole millions, whole thousands or the plain number. */
    private static String stackLabel(int amount) {
        // Integer division truncates: 15,999,999 shows 15M, 9,999,999 shows 9999K, and 99,999
        // stays 99999.
        if (amount >= 10_000_000) {
            return (amount / 1000000) + "M";
        }
        if (amount >= 100_000) {
            return (amount / 1000) + "K";
        }
        return String.valueOf(amount);
    }

    private static int amountColour(int amount) {
        // Uses the same two thresholds as stackLabel, so each kind of label gets its own colour:
        // one for M, one for K and one for plain numbers.
        if (amount >= 10_000_000) {
            return 0xff80;
        }
        return amount >= 100_000 ? 0xffffff : 0xffff00;
    }

    private static RSFont font(GameFont f) {
        // Fonts are matched by identity against the ones boot built; regularText, null and any
        // other GameFont all get regularFont.
        if (f == smallText) {
            return smallFont;
        }
        if (f == boldText) {
            return boldFont;
        }
        if (f == fancyText) {
            return fancyFont;
        }
        return regularFont;
    }

    /**
     * The same image render writes into, holding the last render, or all zero pixels before the
     * first.
     */
    public BufferedImage image() {
        return image;
    }
}
