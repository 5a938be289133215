package com.bribevex.headless;

import com.bribevex.Client;
import com.bribevex.cache.FileArchive;
import com.bribevex.cache.FileStore;
import com.bribevex.cache.def.FloorDefinition;
import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.widget.killcam.KillcamStandFixtures;
import com.bribevex.scene.CollisionMap;
import com.bribevex.scene.MapRegion;
import com.bribevex.scene.SceneGraph;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Renders the game world headlessly from the cache and map data — ground,
 * walls, roofs, landscape objects and any spawned objects.
 *
 * <p>This sets up the renderer, loads every region's terrain and landscape
 * around a tile into a scene graph with collision, and frames it with an
 * orbiting camera.
 */
public final class WorldCapture {

  public static void main(String[] args) throws IOException {
    java.util.Map<String, String> opts = new java.util.HashMap<>();
    // --palette is looked for before anything else and ends the run without needing --at.
    for (int i = 0; i + 1 < args.length; i += 2) {
      if (args[i].equals("--palette")) {
        palette(new File(args[i + 1]));
        return;
      }
    }
    // Arguments are read in pairs; a trailing unpaired one is ignored.
    for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    if (!opts.containsKey("at")) {
      System.err.println(
          "usage: --at X,Y [--out DIR] [--name STEM] [--size WxH] [--yaw N] [--pitch N] [--distance N] [--plane N]");
      System.exit(2);
    }
    String[] at = opts.get("at").split(",");
    int x = Integer.parseInt(at[0].trim());
    int y = Integer.parseInt(at[1].trim());
    String size = opts.getOrDefault("size", "1024x720");
    int width = Integer.parseInt(size.split("x")[0]);
    int height = Integer.parseInt(size.split("x")[1]);
    int plane = Integer.parseInt(opts.getOrDefault("plane", "0"));
    int pitch = Integer.parseInt(opts.getOrDefault("pitch", "240"));
    int distance = Integer.parseInt(opts.getOrDefault("distance", "2400"));
    File dir = new File(opts.getOrDefault("out", "build/headless/world"));
    String stem = opts.getOrDefault("name", "world");

    WorldCapture capture = new WorldCapture(width, height);
    capture.viewDistance = Integer.parseInt(opts.getOrDefault("viewdist", "9"));
    capture.load(x, y);
    // Spawning needs load to have set baseX and the region first.
    if (opts.containsKey("spawn")) {
      for (String one : opts.get("spawn").split(";")) {
        String[] bits = one.split(",");
        capture.spawn(
            Integer.parseInt(bits[0].trim()),
            Integer.parseInt(bits[1].trim()),
            Integer.parseInt(bits[2].trim()),
            plane,
            10,
            bits.length > 3 ? Integer.parseInt(bits[3].trim()) : 0);
        System.out.println("spawned object " + bits[0].trim() + " at " + bits[1].trim() + "," + bits[2].trim());
      }
    }

    // Without --yaw, four angles are captured once the world is loaded.
    int[] yaws =
        opts.containsKey("yaw") ? new int[] {Integer.parseInt(opts.get("yaw"))} : new int[] {0, 512, 1024, 1536};
    for (int i = 0; i < yaws.length; i++) {
      String name = yaws.length == 1 ? stem + ".png" : stem + "-" + yaws[i] + ".png";
      // --stand draws the killcam's projector, sign and board onto the frame.
      File out;
      if (opts.containsKey("stand")) {
        String[] s = opts.get("stand").split(",");
        // The fixtures project through the camera of this render, so it must come first.
        capture.render(x, y, plane, yaws[i], pitch, distance);
        capture.drawKillcamStandFixtures(
            Integer.parseInt(s[0].trim()),
            Integer.parseInt(s[1].trim()),
            Integer.parseInt(opts.getOrDefault("cycle", "0")));
        out = capture.write(new File(dir, name));
      } else out = capture.capture(new File(dir, name), x, y, plane, yaws[i], pitch, distance);
      System.out.println("wrote " + out.getAbsolutePath() + "  at " + x + "," + y + " yaw " + yaws[i] + " pitch "
          + pitch);
    }
  }

  /**
   * Writes a swatch sheet of the world's floor palette — every overlay and
   * underlay id with its colour and hex number.
   */
  public static void palette(File out) throws IOException {
    boot();
    int cell = 34, cols = 16;
    // Each pass can add up to a row of padding, hence cols * 2, plus two spare rows; 100 underlays
    // and 50 overlays give 182 / 16 + 2 = 13 rows.
    int rows = (FloorDefinition.overlays.length + FloorDefinition.underlays.length + cols * 2) / cols + 2;
    BufferedImage sheet = new BufferedImage(cols * cell, rows * cell, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = sheet.createGraphics();
    g.setColor(java.awt.Color.DARK_GRAY);
    g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());
    g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9));
    int n = 0;
    for (int pass = 0; pass < 2; pass++) {
      FloorDefinition[] defs = pass == 0 ? FloorDefinition.underlays : FloorDefinition.overlays;
      for (int i = 0; i < defs.length; i++, n++) {
        // The colour as the renderer shows it, through hslToRgb.
        int rgb = Rasterizer3D.hslToRgb[defs[i].hsl16 & 0xFFFF];
        int x = (n % cols) * cell, y = (n / cols) * cell;
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(x, y, cell - 1, cell - 12);
        g.setColor(java.awt.Color.WHITE);
        g.drawString((pass == 0 ? "u" : "o") + (i + 1), x + 2, y + cell - 2);
        System.out.println((pass == 0 ? "underlay " : "overlay ") + (i + 1) + " #"
            + String.format("%06x", rgb & 0xFFFFFF) + (defs[i].texture != -1 ? " texture " + defs[i].texture : ""));
      }
      // Pads to the start of the next row; if n already ends a row, a whole empty row is added.
      n += cols - n % cols;
    }
    g.dispose();
    File parent = out.getParentFile();
    if (parent != null) parent.mkdirs();
    ImageIO.write(sheet, "png", out);
    System.out.println("wrote " + out.getAbsolutePath());
  }

  // Booting loads the cache and definitions once per JVM; reloading map
  // regions into a new scene happens per load.
  private static boolean booted = false;
  private static FileStore mapStore;
  private static final java.util.Map<Integer, int[]> MAP_INDEX = new java.util.HashMap<>();

  public static synchronized void boot() throws IOException {
    // booted is set only after every step succeeds, so a failed boot is retried on the next call.
    if (booted) return;
    WidgetRenderer.boot();
    FileStore store = new FileStore(com.bribevex.sign.SignLink.cache_dat, com.bribevex.sign.SignLink.indices[0], 1);
    mapStore = new FileStore(com.bribevex.sign.SignLink.cache_dat, com.bribevex.sign.SignLink.indices[4], 5);
    FileArchive config = new FileArchive(store.decompress(2));
    ObjectDefinition.init(config);
    FloorDefinition.init(config);
    readMapIndex(new FileArchive(store.decompress(5)));
    MapRegion.lowMem = false;
    SceneGraph.lowMem = false;
    booted = true;
  }

  private static void readMapIndex(FileArchive versionlist) {
    byte[] index = versionlist.readFile("map_index");
    // Big-endian entry count, then 6-byte entries of region id, terrain file and landscape file; a
    // repeated region id keeps the last entry.
    int count = (index[0] & 0xFF) << 8 | index[1] & 0xFF;
    for (int i = 0; i < count; i++) {
      int at = 2 + i * 6;
      int region = (index[at] & 0xFF) << 8 | index[at + 1] & 0xFF;
      int terrain = (index[at + 2] & 0xFF) << 8 | index[at + 3] & 0xFF;
      int landscape = (index[at + 4] & 0xFF) << 8 | index[at + 5] & 0xFF;
      MAP_INDEX.put(region, new int[] {terrain, landscape});
    }
  }

  private static byte[] mapFile(int file) throws IOException {
    byte[] packed = mapStore.decompress(file);
    if (packed == null) return null;
    // The cache hands back gzip payloads, which are inflated here.
    java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(packed));
    try {
      // Six times the packed size is only a starting capacity; the stream grows as needed.
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(packed.length * 6);
      byte[] chunk = new byte[8192];
      for (int read = in.read(chunk); read != -1; read = in.read(chunk)) out.write(chunk, 0, read);
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  /** The game's load window: 13×13 chunks, 104 tiles a side. */
  private static final int WINDOW = 104;

  private final int width, height;
  private final BufferedImage image;
  private final int[] raster;

  private final byte[][][] tileFlags = new byte[4][WINDOW][WINDOW];
  private final int[][][] tileHeights = new int[4][WINDOW + 1][WINDOW + 1];
  private final CollisionMap[] collisionMaps = new CollisionMap[4];

  private SceneGraph scene;
  private MapRegion region;

  /** The world coordinates of tile [0][0] in the scene, as the client has it. */
  private int baseX, baseY;

  /** Passed to the scene graph as its view distance when rendering. */
  public int viewDistance = 9;

  // The camera setup from the last render, kept so separate draws (gizmos,
  // fixtures) land in the same place with the same projection.
  private int lastCameraX, lastCameraY, lastCameraZ, lastYaw, lastPitch, lastPlane;

  public WorldCapture(int width, int height) throws IOException {
    boot();
    this.width = width;
    this.height = height;
    this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    this.raster = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
  }

  /** Whether the cache's map index lists a region. */
  public static boolean hasRegion(int regionId) throws IOException {
    boot();
    return MAP_INDEX.containsKey(regionId);
  }

  /**
   * Builds the client's scene for the 13×13 chunk window centred on a world
   * tile — terrain, landscape and collision.
   */
  public void load(int worldX, int worldY) throws IOException {
    // A chunk is 8 tiles and the window starts 6 chunks before the centre chunk; world x 3200
    // gives chunk 400 and baseX 3152.
    int cx = worldX >> 3, cy = worldY >> 3;
    baseX = (cx - 6) * 8;
    baseY = (cy - 6) * 8;

    for (int z = 0; z < 4; z++) {
      collisionMaps[z] = new CollisionMap();
      collisionMaps[z].setDefault();
      for (int x = 0; x < WINDOW; x++)
        for (int y = 0; y < WINDOW; y++) tileFlags[z][x][y] = 0;
    }

    // The map region reads the centre chunk from these globals.
    MapRegion.headlessChunkX = cx;
    MapRegion.headlessChunkY = cy;

    scene = new SceneGraph(tileHeights);
    scene.initToNull();
    Rasterizer3D.clearTextureCache();
    Rasterizer3D.initiateRequestBuffers();

    region = new MapRegion(tileFlags, tileHeights);

    List<int[]> landscapes = new ArrayList<>();
    // Regions are 64 tiles and both bounds are inclusive, so every region touching the window is
    // read; baseX 3152 covers regions 49 and 50, and region 49's offset of -16 starts before the
    // window.
    for (int rx = baseX >> 6; rx <= (baseX + WINDOW) >> 6; rx++) {
      for (int ry = baseY >> 6; ry <= (baseY + WINDOW) >> 6; ry++) {
        int xOffset = rx * 64 - baseX;
        int yOffset = ry * 64 - baseY;
        int[] files = MAP_INDEX.get((rx << 8) + ry);
        byte[] terrain = files == null ? null : mapFile(files[0]);
        byte[] lands = files == null ? null : mapFile(files[1]);
        if (terrain == null) {
          // Regions without terrain still get vertex heights initialised.
          region.initiateVertexHeights(yOffset, 64, 64, xOffset);
        } else {
          region.loadTerrain(terrain, yOffset, xOffset, baseX, baseY, collisionMaps);
          landscapes.add(new int[] {xOffset, yOffset, files[1]});
        }
      }
    }
    // Terrain for every region first, then the landscapes of the regions
    // that had terrain, in the order they were found.
    for (int i = 0; i < landscapes.size(); i++) {
      byte[] landscape = mapFile(landscapes.get(i)[2]);
      if (landscape == null) continue;
      preloadModels(landscape);
      region.loadLandscape(landscapes.get(i)[0], collisionMaps, landscapes.get(i)[1], scene, landscape);
    }

    // The region scene is built only after every landscape is placed, then lit.
    region.createRegionScene(collisionMaps, scene);
    scene.lightModels(0);
  }

  /**
   * Spawns an object by encoding it as a one-object landscape stream (the
   * format {@code loadLandscape} reads) and having the region place it,
   * collision included.
   *
   * @param type the object position type (10 is the default world object)
   */
  public void spawn(int objectId, int worldX, int worldY, int plane, int type, int rotation) {
    // The object's models need to be resolved before anything can be drawn from them.
    preloadObject(objectId, 0);
    int xOffset = (worldX >> 6) * 64 - baseX;
    int yOffset = (worldY >> 6) * 64 - baseY;
    // Packs plane into bits 12 and up, the tile within its 64-tile region into bits 6-11 (x) and
    // 0-5 (y); for example plane 0 at 3205,3210 gives 5 << 6 | 10 = 330.
    int local = plane << 12 | (worldX & 0x3F) << 6 | (worldY & 0x3F);
    java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
    // Object ids are written as deltas from -1, and a smart holds at most 0x7FFF, so larger ids
    // are split: each full step is followed by a 0 that ends an empty position list. For id 40000,
    // 32767 then 7234 are written, passing through id 32766 with no positions.
    int remaining = objectId + 1;
    while (remaining > 0x7FFF) {
      writeSmart(stream, 0x7FFF);
      stream.write(0);
      remaining -= 0x7FFF;
    }
    writeSmart(stream, remaining);
    writeSmart(stream, local + 1);
    // The attribute byte puts the type above the two rotation bits, so rotation is kept to 0-3.
    stream.write(type << 2 | rotation & 0x3);
    // The first zero ends this object's position list and the second ends the id list.
    stream.write(0);
    stream.write(0);
    region.loadLandscape(xOffset, collisionMaps, yOffset, scene, stream.toByteArray());
    // Lighting is rerun so the spawned object is lit like the rest.
    scene.lightModels(0);
  }

  private static void writeSmart(java.io.ByteArrayOutputStream out, int value) {
    // Values under 128 take one byte; larger ones take two with the top bit set by adding 0x8000,
    // so 200 becomes 0x80 0xC8. Values must stay at or below 0x7FFF.
    if (value < 128) out.write(value);
    else {
      out.write(value + 0x8000 >> 8);
      out.write(value + 0x8000 & 0xFF);
    }
  }

  /** Walks a landscape stream collecting object ids and preloads their models. */
  private void preloadModels(byte[] landscape) {
    int[] o = {0};
    java.util.Set<Integer> ids = new java.util.HashSet<>();
    int id = -1;
    while (true) {
      int delta = smart(landscape, o);
      if (delta == 0) break;
      id += delta;
      ids.add(id);
      while (true) {
        int d = smart(landscape, o);
        if (d == 0) break;
        // Skip the type/rotation byte that follows each position.
        o[0]++;
      }
    }
    for (int objectId : ids) preloadObject(objectId, 0);
  }

  private void preloadObject(int objectId, int depth) {
    // The depth limit stops recursion through child ids after two levels; negative child ids are
    // skipped.
    if (objectId < 0 || depth > 2) return;
    ObjectDefinition def = ObjectDefinition.lookup(objectId);
    if (def == null) return;
    // Turn the object's animation off so it is captured in a fixed pose.
    def.animation = -1;
    int[] models = def.modelIds;
    // Model ids are taken as unsigned 16-bit values.
    if (models != null) for (int i = 0; i < models.length; i++) WidgetRenderer.ensureModel(models[i] & 0xFFFF);
    int[] children = def.childrenIDs;
    if (children != null) for (int i = 0; i < children.length; i++) preloadObject(children[i], depth + 1);
  }

  private static int smart(byte[] buffer, int[] o) {
    int value = buffer[o[0]] & 0xFF;
    if (value < 128) {
      o[0]++;
      return value;
    }
    // The two-byte form carries the 0x8000 marker, which subtracting 32768 removes.
    value = ((buffer[o[0]] & 0xFF) << 8 | buffer[o[0] + 1] & 0xFF) - 32768;
    o[0] += 2;
    return value;
  }

  /**
   * Renders the loaded world from a camera orbiting a tile: it stands
   * {@code dist} away from the tile, turned by {@code yaw} and tilted by
   * {@code pitch}, looking at it.
   */
  public BufferedImage render(int worldX, int worldY, int plane, int yaw, int pitch, int dist) {
    int x = worldX - baseX, y = worldY - baseY;
    // Render needs a local tile from 1 to WINDOW-2 and throws otherwise, while project accepts 0
    // to WINDOW-1 and returns null.
    if (x < 1 || y < 1 || x > WINDOW - 2 || y > WINDOW - 2) {
      throw new IllegalArgumentException("tile outside the loaded window");
    }
    int cameraX = x * 128 + 64, cameraY = y * 128 + 64, cameraZ = tileHeights[plane][x][y] - 50;

    // Offset the camera from the target: tilt by pitch, then turn by yaw.
    int phi = (2048 - pitch) & 2047;
    int yawD = (2048 - yaw) & 2047;
    // The offset starts as dist straight along ground Y, is rotated by pitch and then by yaw, and
    // >> 16 drops the tables' fixed-point scale.
    int viewX = 0, viewZ = 0, viewY = dist;
    if (phi != 0) {
      int sin = Model.SINE[phi], cos = Model.COSINE[phi];
      int tmp = viewZ * cos - viewY * sin >> 16;
      viewY = viewZ * sin + viewY * cos >> 16;
      viewZ = tmp;
    }
    if (yawD != 0) {
      int sin = Model.SINE[yawD], cos = Model.COSINE[yawD];
      int tmp = viewY * sin + viewX * cos >> 16;
      viewY = viewY * cos - viewX * sin >> 16;
      viewX = tmp;
    }
    // Here the Y axis is height, so lookY is the vertical coordinate and lookZ the ground Y;
    // scene.render takes them in that swapped order.
    int lookX = cameraX - viewX, lookY = cameraZ - viewZ, lookZ = cameraY - viewY;

    Rasterizer2D.initDrawingArea(height, width, raster);
    Rasterizer3D.reposition(width, height);
    Rasterizer2D.clear();

    int[] dim = new int[9];
    for (int z = 0; z < 9; z++) {
      int angle = z * 32 + 128 + 15;
      int depth = 600 + angle * 3;
      dim[z] = (depth * Rasterizer3D.SINE[angle]) >> 16;
    }
    SceneGraph.viewDistance = viewDistance;
    SceneGraph.setupViewport(500, 800, width, height, dim);
    Model.aBoolean1684 = false;

    // The Y and Z fields are stored swapped to match: lastCameraY is ground Y and lastCameraZ is
    // height, as project reads them.
    lastCameraX = lookX;
    lastCameraY = lookZ;
    lastCameraZ = lookY;
    lastYaw = yaw;
    lastPitch = pitch;
    lastPlane = plane;
    scene.render(lookX, lookZ, yaw, lookY, plane, pitch);
    scene.clearGameObjectCache();
    return image;
  }

  /** Projects a world point through the camera of the last render. */
  public int[] project(int worldX, int worldY, int height) {
    int x = worldX - baseX, y = worldY - baseY;
    if (x < 0 || y < 0 || x > WINDOW - 1 || y > WINDOW - 1) return null;
    int px = x * 128 + 64, py = y * 128 + 64;
    int pz = tileHeights[lastPlane][x][y] - height;
    px -= lastCameraX;
    pz -= lastCameraZ;
    py -= lastCameraY;
    // Pitch and yaw index the tables directly here, so both must lie in 0-2047.
    int sin = Model.SINE[lastPitch];
    int cos = Model.COSINE[lastPitch];
    int tmp;
    int ySin = Model.SINE[lastYaw];
    int yCos = Model.COSINE[lastYaw];
    tmp = py * ySin + px * yCos >> 16;
    py = py * yCos - px * ySin >> 16;
    px = tmp;
    tmp = pz * cos - py * sin >> 16;
    py = pz * sin + py * cos >> 16;
    pz = tmp;
    // Points less than 50 units in front of the camera are dropped rather than divided by a tiny
    // or negative depth.
    if (py < 50) return null;
    // SceneGraph.viewDistance is also the projection shift, so changing viewDistance moves
    // projected points.
    return new int[] {Rasterizer3D.originViewX + (px << SceneGraph.viewDistance) / py,
        Rasterizer3D.originViewY + (pz << SceneGraph.viewDistance) / py};
  }

  /**
   * Draws the killcam introduction's stand props — projector, sign, board —
   * with the client's own {@link KillcamStandFixtures}, projected through
   * the camera of the last render.
   */
  public void drawKillcamStandFixtures(int standX, int standY, int cycle) {
    // The drawing area is global, so it is pointed back at this raster before drawing.
    Rasterizer2D.initDrawingArea(height, width, raster);
    int[] p;
    p = project(standX - 1, standY - 5, 0);
    if (p != null) KillcamStandFixtures.projector(Client.spriteCache, p[0], p[1], cycle, true);
    // The board and sign share a tile and differ only in height above it.
    p = project(standX, standY + 5, 380);
    if (p != null) KillcamStandFixtures.board(Client.spriteCache, WidgetRenderer.boldFont(), p[0], p[1]);
    p = project(standX, standY + 5, 250);
    if (p != null) KillcamStandFixtures.sign(Client.spriteCache, WidgetRenderer.boldFont(), p[0], p[1]);
  }

  public File capture(File out, int worldX, int worldY, int plane, int yaw, int pitch, int dist) throws IOException {
    render(worldX, worldY, plane, yaw, pitch, dist);
    return write(out);
  }

  public File write(File out) throws IOException {
    File parent = out.getParentFile();
    if (parent != null) parent.mkdirs();
    ImageIO.write(image, "png", out);
    return out;
  }
}
