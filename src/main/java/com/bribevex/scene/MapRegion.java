package com.bribevex.scene;

import com.bribevex.cache.def.FloorDefinition;
import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.entity.model.Model;
import com.bribevex.io.Buffer;

/**
 * Reads map regions into the 104-tile load window: each region's terrain
 * (heights, floors, flags) and landscape (objects), then builds the window's
 * tiles into the {@link SceneGraph} and marks what blocks in the
 * {@link CollisionMap}s.
 *
 * <p>A region is 64x64 tiles. Its two map files lie gzip'd in idx4, found
 * through {@code map_index} in the versionlist archive, and arrive here
 * inflated. Region tile (x, y) is window tile (xOffset + x, yOffset + y);
 * whatever falls outside the window is dropped.
 *
 * <p>Terrain file: for each plane 0..3, each x 0..63, each y 0..63, four
 * bytes: the ground's height in steps of 8 units (heights grow downward, so
 * a step up is -8), the underlay id, the overlay id (0 none; floor n is
 * {@link FloorDefinition} entry n-1), and the flags (bit 0: nothing walks on
 * the tile). The tile's height is that of its south-west corner. Every tile
 * is stored, so reading it needs neither the window's world origin nor the
 * centre chunk.
 *
 * <p>Landscape file: a group per object id, each a smart id delta (the id is
 * the previous group's id plus the delta, starting from -1), then the
 * group's placements, then a 0. A placement is a smart position delta (the
 * position is the group's previous position plus the delta minus 1, starting
 * from 0; position = plane << 12 | x << 6 | y) and a byte type << 2 |
 * rotation (quarter turns). A 0 id delta ends the file. A group may have no
 * placements: ids above 32767 are reached in steps. A smart is one byte below
 * 128, else two bytes (big-endian) minus 32768. Type 22 is a ground
 * decoration; every other type is an object standing on its tile, which
 * blocks it.
 */
public final class MapRegion {

    static final int GROUND_DECORATION = 22;

    /** Nothing in the stand-in has a low-memory mode. */
    public static boolean lowMem;
    /** The load window's centre chunk (world tile >> 3). */
    public static int headlessChunkX, headlessChunkY;

    /**
     * The caller owns these arrays, and this class writes into them in place.
     */
    private final byte[][][] tileFlags;
    private final int[][][] tileHeights;
    /**
     * Kept from loadTerrain until createRegionScene. The bytes are read as unsigned ids.
     */
    private final byte[][][] underlays = new byte[4][104][104];
    private final byte[][][] overlays = new byte[4][104][104];

    /** Reads into the window's tile flags [4][104][104] and corner heights [4][105][105]. */
    public MapRegion(byte[][][] tileFlags, int[][][] tileHeights) {
        this.tileFlags = tileFlags;
        this.tileHeights = tileHeights;
    }

    /** Flat ground at height 0 on every plane where a region has no terrain. */
    public void initiateVertexHeights(int yOffset, int width, int length, int xOffset) {
        for (int z = 0; z < 4; z++) {
            for (int x = Math.max(0, xOffset); x < Math.min(105, xOffset + width); x++) {
                for (int y = Math.max(0, yOffset); y < Math.min(105, yOffset + length); y++) {
                    tileHeights[z][x][y] = 0;
                }
            }
        }
    }

    /** Reads a region's terrain (see the class comment); the window's origin and the maps aren't needed. */
    public void loadTerrain(byte[] terrain, int yOffset, int xOffset, int baseX, int baseY, CollisionMap[] maps) {
        int at = 0;
        for (int z = 0; z < 4; z++) {
            for (int x = xOffset; x < xOffset + 64; x++) {
                // at moves on for every tile, dropped ones too, because the file stores all 64x64
                // tiles in order.
                for (int y = yOffset; y < yOffset + 64; y++, at += 4) {
                    // Heights also keep corner 104, the far corner of the last tile, which the
                    // mean in loadLandscape reads.
                    if (x >= 0 && y >= 0 && x <= 104 && y <= 104) {
                        // Worked: a height byte of 3 gives -24.
                        tileHeights[z][x][y] = -8 * (terrain[at] & 0xFF);
                    }
                    if (x >= 0 && y >= 0 && x < 104 && y < 104) {
                        underlays[z][x][y] = terrain[at + 1];
                        overlays[z][x][y] = terrain[at + 2];
                        tileFlags[z][x][y] = terrain[at + 3];
                    }
                }
            }
        }
    }

    /**
     * Reads a region's landscape (see the class comment) and places each
     * object by its definition: its models, turned by its rotation, stand on
     * the middle of the tile at the tile's mean corner height. Objects with no
     * definition are skipped, as are models that aren't loaded.
     */
    public void loadLandscape(int xOffset, CollisionMap[] maps, int yOffset, SceneGraph scene, byte[] landscape) {
        Buffer in = new Buffer(landscape);
        int id = -1;
        // id starts at -1, so a first delta of 1 gives object id 0.
        for (int idDelta; (idDelta = smart(in)) != 0; ) {
            id += idDelta;
            ObjectDefinition definition = ObjectDefinition.lookup(id);
            int position = 0;
            for (int delta; (delta = smart(in)) != 0; ) {
                // Worked: deltas 5 then 3 give positions 4 then 6. Position 4 is plane 0, x 0, y
                // 4.
                position += delta - 1;
                int info = in.readUnsignedByte();
                int z = position >> 12 & 3;
                int x = xOffset + (position >> 6 & 63);
                int y = yOffset + (position & 63);
                // Skipped only after the type byte is read, so the stream stays in step.
                if (x < 0 || y < 0 || x >= 104 || y >= 104 || definition == null) {
                    continue;
                }
                int[][] h = tileHeights[z];
                // The mean of the four corners. x + 1 and y + 1 reach at most 104, inside the
                // 105-wide grid.
                int height = (h[x][y] + h[x + 1][y] + h[x][y + 1] + h[x + 1][y + 1]) / 4;
                if (definition.modelIds != null) {
                    for (int modelId : definition.modelIds) {
                        // The id is read as unsigned 16 bits.
                        Model model = Model.getModel(modelId & 0xFFFF);
                        if (model != null) {
                            // turn changes the model's vertices in place.
                            turn(model, info & 3);
                            scene.addObject(z, x, y, height, model);
                        }
                    }
                }
                if (info >> 2 == GROUND_DECORATION) {
                    // The uid: x in bits 0-6, y in 7-13, the object id in 14-29, and bit 30 so none is 0.
                    scene.groundDecorationUids[z][x][y] = x | y << 7 | id << 14 | 1 << 30;
                } else {
                    // Objects without a definition were skipped above, so they never block.
                    maps[z].blocked[x][y] = true;
                }
            }
        }
    }

    /** Turns a model by quarter turns about its vertical axis. */
    private static void turn(Model model, int quarters) {
        for (int q = 0; q < quarters; q++) {
            // One quarter turn maps (x, z) to (z, -x). Worked: (1, 0) becomes (0, -1).
            for (int v = 0; v < model.numVertices; v++) {
                int x = model.vertexX[v];
                model.vertexX[v] = model.vertexZ[v];
                model.vertexZ[v] = -x;
            }
        }
    }

    private static int smart(Buffer in) {
        // Peeks without moving, to pick the width. Worked: bytes 0x80 0x05 give 0x8005 - 32768 =
        // 5.
        int peek = in.payload[in.currentPosition] & 0xFF;
        return peek < 128 ? in.readUnsignedByte() : in.readUShort() - 32768;
    }

    /** Gives the scene each window tile's floor colour (the overlay's, else the underlay's) and blocks the flagged tiles. */
    public void createRegionScene(CollisionMap[] maps, SceneGraph scene) {
        for (int z = 0; z < 4; z++) {
            for (int x = 0; x < 104; x++) {
                for (int y = 0; y < 104; y++) {
                    int overlay = overlays[z][x][y] & 0xFF, underlay = underlays[z][x][y] & 0xFF;
                    // The overlay wins over the underlay. Both ids count from 1, and 0 means none.
                    if (overlay != 0) {
                        scene.tileColours[z][x][y] = FloorDefinition.overlays[overlay - 1].hsl16;
                    } else if (underlay != 0) {
                        scene.tileColours[z][x][y] = FloorDefinition.underlays[underlay - 1].hsl16;
                    }
                    // Only bit 0 is read here, and other flag bits leave the tile open.
                    if ((tileFlags[z][x][y] & 1) != 0) {
                        maps[z].blocked[x][y] = true;
                    }
                }
            }
        }
    }
}
