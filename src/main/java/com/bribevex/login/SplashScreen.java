package com.bribevex.login;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * "PK LEAGUE" splash screen as a static image: the skull crest, the wordmark,
 * the 8-tier rank rail and a load meter. Layout is relative to a 765x503
 * reference size and scaled to the output size.
 *
 * {@link #render} paints one frame with the given progress and stage label;
 * the backdrop is cached per output size.
 */
public final class SplashScreen {

    // reference canvas size
    private static final int REF_W = 765, REF_H = 503;
    private static final Color GOLD       = new Color(0xF5, 0xD9, 0x7A);
    private static final Color GOLD_DEEP  = new Color(0xC9, 0x8F, 0x14);
    private static final Color MUTED      = new Color(0x6B, 0x6B, 0x66);

    /**
     * Fonts, backdrop and sprites are cached statically on first use; only one backdrop size is
     * kept at a time.
     */
    private static Font display, mono;
    private static BufferedImage plate;   // cached backdrop (glow+texts+rail)
    private static int plateW, plateH;
    private static BufferedImage crest;   // skull mark
    private static boolean crestLoaded;
    // 8-tier rank sprites, Bronze -> Dragon (Cache/sprites/ 738..745)
    private static final BufferedImage[] RANKS = new BufferedImage[8];
    private static boolean ranksLoaded;

    private SplashScreen() {}

    /**
     * Renders one splash frame.
     *
     * @param w output width in pixels (below 320 falls back to the reference width)
     * @param h output height in pixels (below 200 falls back to the reference height)
     * @param percent load progress, clamped to 0..100
     * @param stage  short stage label shown under the meter; null = none
     */
    public static BufferedImage render(int w, int h, int percent, String stage) {
        if (w < 320)
            w = REF_W;
        if (h < 200)
            h = REF_H;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        hints(g);
        // Only the meter is redrawn per frame; everything else comes from the cached plate.
        g.drawImage(plate(w, h), 0, 0, null);          // cached backdrop
        meter(g, w, h, scale(w, h), Math.max(0, Math.min(100, percent)),
                stage == null ? "" : stage);
        g.dispose();
        return out;
    }

    private static double scale(int w, int h) {
        // Fit the reference canvas by the tighter axis, then clamp to 0.6..1.6. For 1530x1006 the
        // ratio 2.0 becomes 1.6; for 320x200 about 0.40 becomes 0.6.
        double s = Math.min(w / (double) REF_W, h / (double) REF_H);
        return s < 0.6 ? 0.6 : (s > 1.6 ? 1.6 : s);
    }

    private static void hints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /** Static backdrop -- glow + wordmark + rank rail -- cached per size. */
    private static BufferedImage plate(int w, int h) {
        // A size change rebuilds the plate and drops the previous one, so alternating sizes
        // rebuild every time.
        if (plate != null && plateW == w && plateH == h)
            return plate;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        hints(g);
        // Base 7,7,8 matches the offsets glow adds to, so the glow starts from the background
        // without a step.
        g.setColor(new Color(0x07, 0x07, 0x08));
        g.fillRect(0, 0, w, h);
        // glow writes pixels directly before any text, so the wordmark and rail draw over it.
        glow(out, w, h);
        wordmark(g, w, h, scale(w, h));
        rankRail(g, w, h, scale(w, h));
        g.dispose();
        plate = out;
        plateW = w;
        plateH = h;
        return plate;
    }

    /** Radial warm glow behind the crest: quadratic falloff with a
     * checkerboard one-step dither. */
    private static void glow(BufferedImage out, int w, int h) {
        double cx = w / 2.0, cy = h * 0.34;
        // The glow radius is 46% of the longer side; pixels beyond it keep the base colour.
        double maxR = Math.max(w, h) * 0.46;
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                double d = Math.hypot(px - cx, py - cy) / maxR;
                if (d >= 1)
                    continue;
                double inv = 1 - d;
                inv *= inv;                            // quadratic falloff
                // Alternate pixels in a checkerboard get one extra step to break up banding.
                int dither = ((px & 1) ^ (py & 1)) == 0 ? 0 : 1;
                // At the centre inv is 1, so a is 19 or 20; a=20 gives red 27, green 7+300/19=22,
                // blue 8+20/3=14. Green rises 15/19 as fast as red, blue a third.
                int a = (int) (inv * 19) + dither;     // up to ~19 steps above the base, dithered
                // Where the falloff truncates to 0, only the dithered cells get a step.
                if (a <= 0)
                    continue;
                out.setRGB(px, py, ((7 + a) << 16) | ((7 + a * 15 / 19) << 8)
                        | (8 + a / 3));
            }
        }
    }

    private static void wordmark(Graphics2D g, int w, int h, double s) {
        int y = (int) (h * 0.240);
        BufferedImage mark = crest();
        // The mark is 80*s tall; its width follows the image's aspect ratio.
        int mh = (int) (80 * s);            // the skull mark, centred
        if (mark != null) {
            int mw = mark.getWidth() * mh / mark.getHeight();
            g.drawImage(mark, w / 2 - mw / 2, y, mw, mh, null);
        } else {
            // The diamond is centred on the mark's midline, so the text below lands in the same
            // place either way.
            diamond(g, w / 2, y + mh / 2, (int) (13 * s));
        }

        y += mh + (int) (18 * s);
        g.setFont(display((float) (20 * s), false));          // kicker
        g.setColor(MUTED);
        trackedCentre(g, "OLD SCHOOL PVP", w / 2, y, 12 * s);

        y += (int) (70 * s);
        g.setFont(display((float) (86 * s), true));           // headline
        String word = "PK LEAGUE";
        double track = 3.5 * s;
        int tw = trackedWidth(g, word, track);
        int x = w / 2 - tw / 2;
        g.setPaint(new GradientPaint(0, y - (int) (60 * s), new Color(255, 241, 190),
                0, y + (int) (10 * s), GOLD_DEEP));           // pale gold -> deep gold
        tracked(g, word, x, y, track);

        y += (int) (40 * s);
        g.setFont(mono((float) (13 * s)));                    // season caption
        g.setColor(MUTED);
        trackedCentre(g, "SEASON ONE", w / 2, y, 6 * s);
    }

    /** The skull mark as an image: cache sprite 831 from disk, else the
     * bundled skull resource. Loaded once; null -> callers fall back to the
     * diamond glyph. */
    private static BufferedImage crest() {
        // crestLoaded also records a null result, so a missing crest is never retried.
        if (crestLoaded)
            return crest;
        crestLoaded = true;
        // cache sprite 831 is preferred over the bundled LoginArt skull
        crest = fileSprite(831);
        if (crest != null)
            return crest;
        LoginArt.Raster r = LoginArt.fromResource("/com/bribevex/login/skull_gold.png");
        if (r == null)
            return null;
        // Raster pixels are taken as packed ARGB with a row stride of r.width.
        BufferedImage base = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
        base.setRGB(0, 0, r.width, r.height, r.pixels, 0, r.width);
        crest = base;
        return crest;
    }

    /**
     * The rank rail: the 8 rank glyphs, Bronze .. Dragon, spaced along a
     * faint guide line, with "BRONZE" and "DRAGON" labels under the ends.
     */
    private static void rankRail(Graphics2D g, int w, int h, double s) {
        loadRanks();
        // Icon and gap have floors of 15 and 8 pixels. At s=1: icon 22, gap 12, rail width
        // 22*8+12*7 = 260.
        int icon = Math.max(15, (int) Math.round(22 * s));
        int gap = Math.max(8, (int) Math.round(12 * s));
        int railW = icon * RANKS.length + gap * (RANKS.length - 1);
        int x0 = w / 2 - railW / 2;
        int ry = (int) (h * 0.700);

        // faded guide rail under the glyphs
        g.setColor(new Color(0x38, 0x2D, 0x18));
        // The guide line runs through the icons' vertical middle and is at least 1 pixel thick.
        g.fillRect(x0, ry + icon / 2, railW, Math.max(1, (int) Math.round(s)));

        for (int i = 0; i < RANKS.length; i++) {
            BufferedImage rank = RANKS[i];
            if (rank == null)
                continue;
            // Sprites are scaled to icon height keeping aspect, then centred in an icon-wide slot;
            // wider sprites spill into the gap.
            int glowW = rank.getWidth() * icon / rank.getHeight();
            // Slots are fixed by index, so a missing tier leaves a hole instead of shifting the
            // rest.
            int rx = x0 + i * (icon + gap) + (icon - glowW) / 2;
            g.drawImage(rank, rx, ry, glowW, icon, null);
        }

        // end labels, left- and right-aligned to the rail
        g.setFont(mono((float) (9 * s)));
        g.setColor(MUTED);
        int labels = ry + icon + (int) (13 * s);
        tracked(g, "BRONZE", x0, labels, 1.4 * s);
        String dragon = "DRAGON";
        // DRAGON ends flush with the rail's right end.
        tracked(g, dragon, x0 + railW - trackedWidth(g, dragon, 1.4 * s), labels, 1.4 * s);
    }

    /**
   * The 8 rank glyphs, Bronze (cache sprite 738) -> Dragon (745), in ladder
   * order. Loaded once; a tier whose sprite is missing stays null and the
   * rail skips it.
   */
 private static void loadRanks() {
 if (ranksLoaded)
 return;
 ranksLoaded = true;
 for (int i = 0; i < RANKS.length; i++) {
 // Tier i maps to sprite 738+i, so array order is ladder order.
 RANKS[i] = fileSprite(738 + i);
 }
 }

    /**
     * Reads a sprite by id as a PNG from disk. Tries {@code Cache/sprites/}
     * and then {@code client/Cache/sprites/}; null if neither reads.
     */
 private static BufferedImage fileSprite(int id) {
 // Relative paths resolve against the working directory.
 File[] roots = {new File("Cache/sprites/" + id + ".png"),
 new File("client/Cache/sprites/" + id + ".png")};
 for (File f : roots) {
 if (f.isFile()) {
 try {
 // ImageIO.read returns null for a file it has no reader for, which ends the search without trying
 // the second path; an IOException moves on to it.
 return ImageIO.read(f);
 } catch (IOException ignored) {
 }
 }
 }
 return null;
 }

    private static void diamond(Graphics2D g, int cx, int cy, int r) {
        Path2D.Float path = new Path2D.Float();
        path.moveTo(cx, cy - r);
        path.lineTo(cx + r, cy);
        path.lineTo(cx, cy + r);
        path.lineTo(cx - r, cy);
        path.closePath();
        g.setColor(GOLD);
        g.fill(path);
    }

    // ---- load meter: flat gold bar + uppercase stage + percent ----

    private static void meter(Graphics2D g, int w, int h, double s, int pct, String stage) {
        // The bar is 400*s wide, centred, with its top 74*s above the bottom edge.
        int barW = (int) (400 * s);
        int x = w / 2 - barW / 2;
        int y = h - (int) (74 * s);
        int barH = Math.max(1, (int) Math.round(1.5 * s));

        // pct is already clamped, so filled stays within 0..barW; s=1 and 37% give 148 px.
        int filled = barW * pct / 100;
        g.setColor(new Color(0x1E, 0x1E, 0x1F));              // track
        g.fillRect(x, y, barW, barH);
        if (filled > 0) {                                     // flat gold fill
            g.setColor(GOLD);
            g.fillRect(x, y, filled, barH);
        }

        g.setFont(mono((float) (11 * s)));
        int ly = y + (int) (21 * s);
        g.setColor(MUTED);
        tracked(g, stage.toUpperCase(Locale.ROOT), x, ly, 2.2 * s);
        String p = pct + "%";
        g.setColor(GOLD_DEEP);
        // The percent text ends flush with the bar's right end.
        tracked(g, p, x + barW - trackedWidth(g, p, 2.2 * s), ly, 2.2 * s);
    }

    // ---- letter-spaced text helpers (drawn one character at a time) ----

    private static void tracked(Graphics2D g, String s, int x, int y, double track) {
        // Characters are drawn one at a time, so kerning between pairs is lost; each advance is
        // the glyph width plus track.
        FontMetrics fm = g.getFontMetrics();
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            g.drawString(ch, cx, y);
            cx += fm.stringWidth(ch) + track;
        }
    }

    private static void trackedCentre(Graphics2D g, String s, int cxCentre, int y, double track) {
        tracked(g, s, cxCentre - trackedWidth(g, s, track) / 2, y, track);
    }

    private static int trackedWidth(Graphics2D g, String s, double track) {
        FontMetrics fm = g.getFontMetrics();
        double w = 0;
        for (int i = 0; i < s.length(); i++)
            w += fm.stringWidth(s.substring(i, i + 1)) + track;
        // The last character's track is dropped: widths 10 and 12 with track 2 give 24. An empty
        // string gives minus the track.
        return (int) Math.round(w - track);
    }

 // Each font role maps to the first installed family from a preference
 // list. When only the generic sans-serif or dialog face is found, it is
 // condensed horizontally.
    private static Font display(float size, boolean bold) {
        if (display == null) {
 display = pick("Bebas Neue", "Anton", "Oswald", "Impact", "Haettenschweiler",
 "Arial Narrow", "Helvetica Neue", "DejaVu Sans Condensed", Font.SANS_SERIF);
 }
        Font f = display.deriveFont(bold ? Font.BOLD : Font.PLAIN, size);
        // Condensing to 88% width applies only when no preferred face was found and the generic
        // fallback is in use.
        if (Font.SANS_SERIF.equals(display.getFamily()) || Font.DIALOG.equals(display.getFamily())) {
            f = f.deriveFont(AffineTransform.getScaleInstance(0.88, 1.0));   // condense
        }
        return f;
    }

    private static Font mono(float size) {
        if (mono == null) {
            mono = pick("JetBrains Mono", "SF Mono", "Menlo", "Consolas",
                    "DejaVu Sans Mono", Font.MONOSPACED);
        }
        // Mono text is always bold.
        return mono.deriveFont(Font.BOLD, size);
    }

    /**
     * Preference order wins over installed order, and names match case-insensitively. Size 12 is
     * never drawn; callers derive the real size.
     */
    private static Font pick(String... names) {
        String[] have = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (String want : names) {
            for (String f : have)
                if (f.equalsIgnoreCase(want))
                    return new Font(f, Font.PLAIN, 12);
        }
        return new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    }
}
