package com.bribevex.graphics.widget.intro;

import com.bribevex.Client;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.graphics.widget.Widget;

/**
 * Draws the results podium: a trophy model that rises into its column with a short burst behind it, and the ladder of
 * result rows that opens under the tier rail.
 */
public final class PodiumScene {

     /**
      * Pins the animation clock to a fixed time; a negative value resumes live timing.
      *
      * @param ms the time since opening, in milliseconds.
      */
     public static void seek(long ms) {
          pinned = ms;
     }

     /**
      * Settle ends at 120 + 400 + 120 = 640 ms and the burst at 520 + 190 = 710 ms, so this must
      * stay at or above both.
      */
     public static long atRest() {
          return 760L; // the rise, the settle and the burst are all over by then.
     }

     private PodiumScene() {
     }

     /**
      * Side of the rendered trophy sprite.
      */
     private static final int TROPHY = 64;

     /**
      * Scale the trophy starts rising at.
      */
     private static final double SCALE_FROM         = 0.55;

     /**
      * The rise overshoots to this scale and settles back to full size.
      */
     private static final double SCALE_OVER         = 1.06;

     /**
      * Distance the trophy rises through.
      */
     private static final int RISE_PX = 42;

     /**
      * Until this age drawScene returns before drawing anything.
      */
     private static final int RISE_AT = 120;

     private static final int RISE_MS   = 400;

     private static final int SETTLE_MS = 120;

     /**
      * Starts as the rise ends, at 120 + 400 = 520 ms, while the settle is still running.
      */
     private static final int BURST_AT = 520;

     private static final int BURST_MS = 190;

     /**
      * Time the ladder takes to open or close.
      */
     private static final int OPEN_MS = 180;

     /**
      * A longer gap between draws means the scene was reopened and starts over.
      */
     private static final int REOPEN_GAP = 500;

     /**
      * Number of cached scale steps of the trophy sprite.
      */
     private static final int FRAMES = 14;
     private static final int GOLD = 0xff981f;
     private static final int GOLD_BRIGHT = 0xffd257;
     private static final int PARCHMENT = 0xd8c9a8;
     private static final int WHITE = 0xffffff;
     private static final int DIM = 0x9a8d72;

     // Left edge of each column, relative to the board.
     private static final int[] COLUMNS = {14, 44, 172, 258, 316, 380};
     private static final String[] HEADINGS = {"#", "PLAYER", "RATING", "KILLS", "K/D", "STREAK"};
     public static final int ROWS = 5;

     // Spacing and width of the notches on the tier rail.
     private static final int RAIL_PITCH = 57;
     private static final int RAIL_W = 53;

     private static final Sprite[] CACHE = new Sprite[FRAMES];
     private static int cachedItem = -1;
     private static boolean failed;
     private static long opened;
     private static long lastDraw;
     private static int shownTier = -1;
     private static long tierChanged;
     private static double heightFrom;
     /**
      * Any negative value means live timing; seek(-1) restores it. A pin skips the reopen check
      * and leaves lastDraw alone, so a pin held longer than REOPEN_GAP restarts the scene once
      * live timing resumes.
      */
     private static long pinned = -1;

     public static void drawScene(int ax, int ay, int innerW, int innerH, int id) {
          int item = readInt(id + IntroWidgets.TROPHY_ITEM, -1);
          long now = System.currentTimeMillis();
          long age;
          if (pinned >= 0) {
               age = pinned;
          } else {
               // A gap between draws means the scene was closed and opened again.
               if (now - lastDraw > REOPEN_GAP) {
                    // Clearing the tier makes drawBoard see a change on its next call, so the
                    // board opens again from closed.
                    opened = now;
                    shownTier = -1;
                    heightFrom = 0;
               }
               lastDraw = now;
               age = now - opened;
          }
          // lastDraw is already updated, so returning early here does not count as a gap.
          if (age < RISE_AT) return;

          // Grows past full size while rising, then settles back.
          double phase = clamp((age - RISE_AT) / (double)RISE_MS);
          double k = easeOut(phase);
          double scale;
          if (phase < 1) {
               scale = SCALE_FROM + (SCALE_OVER - SCALE_FROM) * k;
          } else {
               double settle = clamp((age - RISE_AT - RISE_MS) / (double)SETTLE_MS);
               // Only reached once the rise is over and k is 1, so the rise offset below is 0 from
               // here on.
               scale = SCALE_OVER + (1 - SCALE_OVER) * easeOut(settle);
          }

          Sprite body = frame(item, scale);
          if (body == null) return;

          // Starts 42 px below its resting place and reaches 0 as k reaches 1.
          int rise = (int)Math.round(RISE_PX * (1 - k));
          int cx = ax + innerW / 2;
          int ground = ay + innerH;
          // Clip to the column.
          int L = Rasterizer2D.leftX, R = Rasterizer2D.rightX, T = Rasterizer2D.topY, B = Rasterizer2D.bottomY;
          // Arguments are bottom, left, right, top. Intersecting with the current area keeps the
          // trophy inside whatever clip the caller set.
          Rasterizer2D.setDrawingArea(Math.min(B, ground), Math.max(L, ax), Math.min(R, ax + innerW), Math.max(T, ay));
          try {
               // Drawn first so the trophy covers it; centred 32 px above the column floor.
               burst(cx, ground - 32, age);
               body.drawSprite(cx - body.myWidth / 2, ground - body.myHeight + rise);
          }
          finally {
               // In finally so a failed draw cannot leave the narrowed clip in place for later
               // widgets.
               Rasterizer2D.setDrawingArea(B, L, R, T);
          }
     }

     /**
      * Draws the flash behind the trophy while the burst runs, the outer ring joining a third of the way in.
      *
      * @param cx the centre x.
      * @param ground the centre y.
      * @param age the time since opening.
      */
     private static void burst(int cx, int ground, long age) {
          if (age < BURST_AT || age > BURST_AT + BURST_MS) return;
          ring(PodiumSprites.BURST_INNER, cx, ground);
          // BURST_MS / 3 is 63 in integer maths, so the outer ring shows from 584 ms to 710 ms.
          if (age > BURST_AT + BURST_MS / 3) ring(PodiumSprites.BURST_OUTER, cx, ground);
     }

     private static void ring(int element, int cx, int ground) {
          Sprite flash = Client.spriteCache.lookup(element);
          if (flash != null) flash.drawSprite(cx - flash.myWidth / 2, ground - flash.myHeight / 2);
     }

     public static void drawBoard(int ax, int ay, int innerW, int innerH, int id, RSFont font, RSFont bold) {
          int tier = readInt(id + IntroWidgets.BOARD_STATE, -1);
          long now = System.currentTimeMillis();
          if (tier != shownTier) {
               // Starting from the current height lets a tier change mid-animation carry on
               // instead of jumping.
               heightFrom = openFraction(now);
               shownTier = tier;
               tierChanged = now;
          }
          double to = tier < 0 ? 0 : 1;
          double h = openFraction(now);
          if (h <= 0 && to == 0) return;

          int shown = (int)Math.round(innerH * h);
          if (shown <= 0) return;

          // Clip to the opened part of the board.
          int L = Rasterizer2D.leftX, R = Rasterizer2D.rightX, T = Rasterizer2D.topY, B = Rasterizer2D.bottomY;
          Rasterizer2D.setDrawingArea(Math.min(B, ay + shown), Math.max(L, ax), Math.min(R, ax + innerW),
               Math.max(T, ay));
          try {
               if (shownTier >= 0) {
                    // Marks the notch of the shown tier.
                    int notch = ax + shownTier * RAIL_PITCH + RAIL_W / 2;
                    Rasterizer2D.drawBox(notch - 7, ay, 14, 2, GOLD);
                    Rasterizer2D.drawBox(notch - 4, ay + 2, 8, 1, GOLD_BRIGHT);
               }
               rows(ax, ay, id, font, bold);
          }
          finally {
               Rasterizer2D.setDrawingArea(B, L, R, T);
          }
     }

     private static double openFraction(long now) {
          // A pinned clock shows the board fully open or closed.
          if (pinned >= 0) return shownTier < 0 ? 0 : 1;
          double p = clamp((now - tierChanged) / (double)OPEN_MS);
          // Eases from heightFrom to the target: from 0.4 towards 1 at half time gives 0.4 + 0.6 *
          // 0.875 = 0.925.
          return heightFrom + ((shownTier < 0 ? 0 : 1) - heightFrom) * easeOut(p);
     }

     private static void rows(int ax, int ay, int id, RSFont font, RSFont bold) {
          for (int c = 0; c < HEADINGS.length; c++) {
               font.drawBasicString(HEADINGS[c], ax + COLUMNS[c], ay + 12, GOLD_BRIGHT, 0);
          }
          String body = read(id + IntroWidgets.BOARD_EMPTY);
          // Any text in BOARD_EMPTY replaces all rows; the headings stay.
          if (body.length() > 0) {
               font.drawCenteredString(body, ax + 226, ay + 40, DIM, 0);
               return;
          }
          for (int i = 0; i < ROWS; i++) {
               int y = ay + 24 + i * 11;
               for (int c = 0; c < COLUMNS.length; c++) {
                    // Each row spans 8 widget ids, of which the first six are columns: row 2,
                    // column 3 reads BOARD_ROW + 19.
                    String cell = read(id + IntroWidgets.BOARD_ROW + i * 8 + c);
                    if (cell.length() == 0) continue;
                    RSFont f = c == 1 ? bold : font;
                    f.drawBasicString(cell, ax + COLUMNS[c], y, colour(c), 0);
               }
          }
     }

     private static int colour(int column) {
          switch (column) {
               case 1: return WHITE;
               case 2: return GOLD;
               case 5: return GOLD_BRIGHT;
               default: return PARCHMENT;
          }
     }

     private static String read(int id) {
          // Out of range or missing text reads as empty, which readInt turns into its fallback.
          if (id < 0 || id >= Widget.interfaceCache.length) return "";
          Widget w = Widget.interfaceCache[id];
          return w == null || w.defaultText == null ? "" : w.defaultText;
     }

     private static int readInt(int id, int fallback) {
          String s = read(id).trim();
          if (s.length() == 0) return fallback;
          try {
               return Integer.parseInt(s);
          }
          catch (NumberFormatException e) {
               return fallback;
          }
     }

     private static Sprite frame(int item, double scale) {
          // A failure blocks only the item it happened on; a different item clears the flag and is
          // tried again.
          if (item <= 0 || failed && item == cachedItem) return null;
          if (item != cachedItem) {
               for (int i = 0; i < FRAMES; i++) CACHE[i] = null;
               cachedItem = item;
               failed = false;
          }
          // Scales snap to a fixed set of steps so each is rendered only once.
          double min = SCALE_FROM, max = SCALE_OVER;
          // Example: scale 1.0 gives 0.45 / 0.51 * 13 = 11.47, so step 11, rendered at 0.55 + 0.51
          // * 11 / 13 = 0.98.
          int i = (int)Math.round((scale - min) / (max - min) * (FRAMES - 1));
          i = Math.max(0, Math.min(FRAMES - 1, i));
          if (CACHE[i] == null) CACHE[i] = render(item, min + (max - min) * i / (FRAMES - 1));
          return CACHE[i];
     }

     private static Sprite render(int item, double scale) {
          ItemDefinition def;
          Model model;
          try {
               def = ItemDefinition.lookup(item);
               model = def == null ? null : def.getModel(1);
          }
          catch (Exception e) {
               failed = true;
               return null;
          }
          // Returns without setting failed, so this render is tried again on the next draw.
          if (model == null) return null;

          // A larger scale gives a smaller zoom: modelZoom 2000 at scale 1.0 gives 2000 * 32 / 64
          // = 1000.
          int zoom = (int)(def.modelZoom * 32D / (TROPHY * scale));
          if (zoom <= 0) zoom = 1;

          Sprite out = new Sprite(TROPHY, TROPHY);
          // Rendering redirects the shared rasterizers into the sprite, so their whole state is
          // saved here and put back in finally.
          int viewX = Rasterizer3D.originViewX, viewY = Rasterizer3D.originViewY;
          int[] scan = Rasterizer3D.scanOffsets;
          int[] pix = Rasterizer2D.pixels;
          int w = Rasterizer2D.width, h = Rasterizer2D.height;
          int L = Rasterizer2D.leftX, R = Rasterizer2D.rightX, T = Rasterizer2D.topY, B = Rasterizer2D.bottomY;
          boolean texture = Rasterizer3D.textured;
          try {
               Rasterizer3D.textured = false;
               Rasterizer2D.initDrawingArea(TROPHY, TROPHY, out.myPixels);
               Rasterizer2D.drawBox(0, 0, TROPHY, TROPHY, 0);
               Rasterizer3D.useViewport();
               Rasterizer3D.originViewX = TROPHY / 2;
               Rasterizer3D.originViewY = TROPHY / 2;
               // The tables are fixed-point, hence the shift by 16.
               int tx = Rasterizer3D.SINE[def.rotation_y] * zoom >> 16;
               int ty = Rasterizer3D.COSINE[def.rotation_y] * zoom >> 16;
               model.render(def.rotation_x, def.rotation_z, def.rotation_y, def.translate_x,
                    tx + model.modelBaseY / 2 + def.translate_yz, ty + def.translate_yz);
          }
          catch (Exception e) {
               // Marks the item failed so it is not rendered again on every draw.
               failed = true;
               return null;
          }
          finally {
               // Restored even after a failure. initDrawingArea takes the height before the width.
               Rasterizer2D.initDrawingArea(h, w, pix);
               Rasterizer2D.setDrawingArea(B, L, R, T);
               Rasterizer3D.originViewX = viewX;
               Rasterizer3D.originViewY = viewY;
               Rasterizer3D.scanOffsets = scan;
               Rasterizer3D.textured = texture;
          }
          out.maxWidth = TROPHY;
          out.maxHeight = TROPHY;
          return out;
     }

     private static double clamp(double x) {
          return x < 0 ? 0 : x > 1 ? 1 : x;
     }

     private static double easeOut(double x) {
          double t = 1 - clamp(x);
          // Cubic ease-out: 0.5 gives 1 - 0.125 = 0.875.
          return 1 - t * t * t;
     }
}
