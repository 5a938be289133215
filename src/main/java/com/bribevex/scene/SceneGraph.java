package com.bribevex.scene;

import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the game's scene graph: the tiles and objects of the 104-tile
 * load window, as {@link MapRegion} builds them, drawn plainly. Each tile
 * with a floor is two flat triangles in its floor colour over its corner
 * heights; each object's models are drawn lit through
 * {@link Model#render}. Tiles and objects are drawn far to near from the
 * camera; there are no textures, no visibility tables and no per-frame
 * caches. World units: 128 a tile, x east, y north, heights growing downward.
 */
public final class SceneGraph {

    /** Nothing in the stand-in has a low-memory mode. */
    public static boolean lowMem;
    /** The projection's shift: a point {@code d} units ahead lands {@code (x << viewDistance) / d} from the centre. */
    public static int viewDistance = 9;

    /**
     * Corner heights, one more per side than the 104 tiles, so a tile's far corners x + 1 and y +
     * 1 can be read even for tile 103.
     */
    private final int[][][] heights;
    /** Each tile's floor colour, HSL16; -1 none. */
    final int[][][] tileColours = new int[4][104][104];
    /** Each tile's ground decoration uid (see {@link MapRegion#loadLandscape}); 0 none. */
    final int[][][] groundDecorationUids = new int[4][104][104];
    /** The placed objects' models. */
    private final List<Placed> objects = new ArrayList<>();

    /** A model standing on the middle of a tile at a height. */
    private static final class Placed {
        final Model model;
        final int plane, x, y, height;
        boolean lit;

        Placed(Model model, int plane, int x, int y, int height) {
            this.model = model;
            this.plane = plane;
            this.x = x;
            this.y = y;
            this.height = height;
        }
    }

    /** A scene over the window's corner heights, [4][105][105]. */
    public SceneGraph(int[][][] heights) {
        this.heights = heights;
        // New int arrays hold 0, which would read as a floor colour; emptying first makes every
        // tile start with none.
        initToNull();
    }

    /**
     * The game builds visibility tables for the camera's pitch here; the
     * stand-in draws every tile, with {@link Rasterizer3D}'s viewport.
     */
    public static void setupViewport(int minZ, int maxZ, int width, int height, int[] depths) {
    }

    /** Empties the scene: no floors, objects or decorations. */
    public void initToNull() {
        for (int z = 0; z < 4; z++) {
            for (int x = 0; x < 104; x++) {
                Arrays.fill(tileColours[z][x], -1);
                Arrays.fill(groundDecorationUids[z][x], 0);
            }
        }
        objects.clear();
    }

    /** Places a model standing on the middle of a tile at a height. */
    void addObject(int plane, int x, int y, int height, Model model) {
        objects.add(new Placed(model, plane, x, y, height));
    }

    /** Lights the models placed since the last call on this plane and above. */
    public void lightModels(int plane) {
        for (Placed object : objects) {
            if (!object.lit && object.plane >= plane) {
                // The lit flag makes a repeated call light each model only once.
                object.model.light(64, 768, -50, -10, -50, true);
                object.lit = true;
            }
        }
    }

    /** The uid of the ground decoration on a tile; 0 when it has none. */
    public int getGroundDecorationUid(int plane, int x, int y) {
        return groundDecorationUids[plane][x][y];
    }

    /**
     * Draws the planes from {@code plane} up, seen from a camera at
     * (x, y, z) turned by yaw and tilted by pitch (2048ths of a turn),
     * centred on {@link Rasterizer3D}'s origin.
     */
    public void render(int cameraX, int cameraY, int yaw, int cameraZ, int plane, int pitch) {
        // Indices used by turn and view: 0 x, 1 y, 2 height, 3 yaw, 4 pitch.
        int[] camera = {cameraX, cameraY, cameraZ, yaw, pitch};
        // The depth buffer is cleared every frame before anything is drawn.
        Rasterizer3D.clearDepth();
        // Each drawable's depth, its kind (0 a tile, 1 an object) and its index, sorted far to near.
        List<long[]> order = new ArrayList<>();
        for (int z = plane; z < 4; z++) {
            for (int x = 0; x < 104; x++) {
                for (int y = 0; y < 104; y++) {
                    if (tileColours[z][x][y] != -1) {
                        // x and y are both below 128, so they pack into one value as x << 7 | y; x
                        // = 3, y = 5 gives 389, unpacked with >> 7 and & 127.
                        order.add(new long[] {depth(camera, x, y), z, 0, x << 7 | y});
                    }
                }
            }
        }
        for (int i = 0; i < objects.size(); i++) {
            Placed object = objects.get(i);
            if (object.plane >= plane) {
                order.add(new long[] {depth(camera, object.x, object.y), object.plane, 1, i});
            }
        }
        // Greater depth draws first. On equal depth the lower plane goes first, then tiles before
        // objects, so an object drawn on its own tile lands over that tile's floor.
        order.sort((a, b) -> a[0] != b[0] ? Long.compare(b[0], a[0]) : a[1] != b[1] ? Long.compare(a[1], b[1])
            : Long.compare(a[2], b[2]));
        for (long[] drawable : order) {
            if (drawable[2] == 0) {
                drawTile(camera, (int) drawable[1], (int) drawable[3] >> 7, (int) drawable[3] & 127);
            } else {
                drawObject(camera, objects.get((int) drawable[3]));
            }
        }
    }

    /** How far ahead of the camera a tile's middle lies, at height 0. */
    private static long depth(int[] camera, int x, int y) {
        // Tiles and their objects are both measured at the tile's middle and height 0, so they tie
        // here and the sort's plane and kind decide their order.
        return view(camera, x * 128 + 64, y * 128 + 64, 0)[2];
    }

    private void drawTile(int[] camera, int z, int x, int y) {
        // Corners go round the tile, so the triangles 0-1-2 and 0-2-3 cover it, split along the
        // diagonal from (x, y) to (x + 1, y + 1).
        int[][] corners = {{x, y}, {x + 1, y}, {x + 1, y + 1}, {x, y + 1}};
        int[] screenX = new int[4], screenY = new int[4], depth = new int[4];
        for (int c = 0; c < 4; c++) {
            int[] p = view(camera, corners[c][0] * 128, corners[c][1] * 128, heights[z][corners[c][0]][corners[c][1]]);
            // One corner nearer than 50 units drops the whole tile, which also keeps the division
            // below from reaching zero or a negative depth.
            if (p[2] < 50) {
                return;
            }
            // With viewDistance 9, a point 100 units right at depth 512 lands (100 << 9) / 512 =
            // 100 pixels right of the centre.
            screenX[c] = Rasterizer3D.originViewX + (p[0] << viewDistance) / p[2];
            screenY[c] = Rasterizer3D.originViewY + (p[1] << viewDistance) / p[2];
            depth[c] = p[2];
        }
        // The colour is an index into hslToRgb; render never calls this for a tile whose colour is
        // -1.
        int rgb = Rasterizer3D.hslToRgb[tileColours[z][x][y]];
        Rasterizer3D.drawFlatTriangle(screenX[0], screenY[0], depth[0], screenX[1], screenY[1], depth[1],
            screenX[2], screenY[2], depth[2], rgb, 0);
        Rasterizer3D.drawFlatTriangle(screenX[0], screenY[0], depth[0], screenX[2], screenY[2], depth[2],
            screenX[3], screenY[3], depth[3], rgb, 0);
    }

    /** Draws a model from where its tile's middle lies from the camera, turned as the camera is. */
    private static void drawObject(int[] camera, Placed object) {
        // Only the yaw is applied here; the pitch goes to Model.render as camera[4].
        int[] p = turn(camera, object.x * 128 + 64, object.y * 128 + 64, object.height);
        object.model.render(camera[3], 0, camera[4], p[0], p[1], p[2]);
    }

    /** A world point from the camera turned about the vertical by its yaw: {x right, y down, z ahead}. */
    private static int[] turn(int[] camera, int x, int y, int height) {
        int px = x - camera[0], py = y - camera[1];
        int sin = Model.SINE[camera[3]], cos = Model.COSINE[camera[3]];
        // Java's >> binds looser than + and -, so each whole sum is shifted, not just its last
        // product.
        return new int[] {py * sin + px * cos >> 16, height - camera[2], py * cos - px * sin >> 16};
    }

    /** A world point as the camera sees it, turned, then tilted by its pitch: {x right, y down, depth ahead}. */
    private static int[] view(int[] camera, int x, int y, int height) {
        int[] p = turn(camera, x, y, height);
        int sin = Model.SINE[camera[4]], cos = Model.COSINE[camera[4]];
        return new int[] {p[0], p[1] * cos - p[2] * sin >> 16, p[1] * sin + p[2] * cos >> 16};
    }

    /** The stand-in keeps no per-frame object cache. */
    public void clearGameObjectCache() {
    }
}
