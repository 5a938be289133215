/*
 * Reads map region (17,24) from the cache once, then loads it into a MapRegion over a 104-tile
 * window and checks heights, floor colours, collision and placed objects. The static setup
 * initialises object and floor definitions and boots WidgetRenderer. It then walks map_index in
 * archive 5 to find that region's terrain and landscape files and gunzips them from store 4. Each
 * test gets fresh heights, a fresh scene and a fresh region, and its four collision maps are reset
 * before it runs.
 */
package com.bribevex.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.CacheTest;
import com.bribevex.cache.FileArchive;
import com.bribevex.cache.def.FloorDefinition;
import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.headless.WidgetRenderer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Map region (17,24), world tiles 1088..1151 x 1536..1599, read from the placeholder cache into a window. */
class MapRegionTest {

    /**
     * The gunzipped bytes of the region's two files; both stay null if map_index has no entry for
     * the region.
     */
    static byte[] terrain, landscape;

    /**
     * 105 per side, one more than the 104-tile arrays the region is given.
     */
    final int[][][] heights = new int[4][105][105];
    final CollisionMap[] maps = new CollisionMap[4];
    final SceneGraph scene = new SceneGraph(heights);
    /**
     * The region and the scene share this heights array, so the tests read back what loadTerrain
     * wrote.
     */
    final MapRegion region = new MapRegion(new byte[4][104][104], heights);

    @BeforeAll
    static void read() throws IOException {
        FileArchive config = new FileArchive(CacheTest.store(0).decompress(2));
        ObjectDefinition.init(config);
        FloorDefinition.init(config);
        WidgetRenderer.boot();
        ByteBuffer index = ByteBuffer.wrap(new FileArchive(CacheTest.store(0).decompress(5)).readFile("map_index"));
        // map_index starts with a big-endian short count, followed by three shorts per entry:
        // region id, terrain file and landscape file.
        for (int n = index.getShort(); n > 0; n--) {
            int id = index.getShort(), terrainFile = index.getShort(), landscapeFile = index.getShort();
            // Region ids keep x in the high byte: 17 << 8 | 24 = 4376.
            if (id == (17 << 8 | 24)) {
                terrain = inflate(terrainFile);
                landscape = inflate(landscapeFile);
            }
        }
    }

    private static byte[] inflate(int file) throws IOException {
        // Files in store 4 are still gzipped after the store's own decompression, so a
        // GZIPInputStream unwraps them.
        return new GZIPInputStream(new ByteArrayInputStream(CacheTest.store(4).decompress(file))).readAllBytes();
    }

    @BeforeEach
    void maps() {
        for (int z = 0; z < 4; z++) {
            maps[z] = new CollisionMap();
            // Every test starts from default collision maps, so blocks set by one test never carry
            // into the next.
            maps[z].setDefault();
        }
    }

    @Test
    void terrainGivesHeightsFloorsAndBlockedWater() {
        // The window's origin is the region's south-west corner (1088,1536), so world (x,y) is
        // local (x - 1088, y - 1536); for example, the marker at (1141,1573) is local (53,37).
        region.loadTerrain(terrain, 0, 0, 1088, 1536, maps);
        region.createRegionScene(maps, scene);
        // The dais around (1152,1560) is level path, raised; the island is grass, the sea water.
        assertEquals(FloorDefinition.overlays[0].hsl16, scene.tileColours[0][62][24]);
        // The dais is raised, and its height is negative; two of its tiles share the same value,
        // as level path.
        assertTrue(heights[0][61][21] < 0);
        assertEquals(heights[0][61][21], heights[0][63][27]);
        assertEquals(FloorDefinition.underlays[0].hsl16, scene.tileColours[0][53][37]);
        // Local (0,0), the region's south-west corner, has the water overlay and is blocked.
        assertEquals(FloorDefinition.overlays[1].hsl16, scene.tileColours[0][0][0]);
        assertTrue(maps[0].blocked[0][0]);
        assertFalse(maps[0].blocked[53][37]);
        // -1 marks a tile with no colour on plane 1.
        assertEquals(-1, scene.tileColours[1][53][37], "nothing above the ground");
    }

    @Test
    void landscapePlacesDecorationsAndBlocksUnderStandingObjects() {
        region.loadTerrain(terrain, 0, 0, 1088, 1536, maps);
        region.loadLandscape(0, maps, 0, scene, landscape);
        // The marker at (1141,1573) is object 5; the pillar at (1148,1556) blocks its tile.
        assertEquals(5, scene.getGroundDecorationUid(0, 53, 37) >> 14 & 0xffff);
        assertFalse(maps[0].blocked[53][37]);
        // Local (60,20) is world (1148,1556), the pillar's tile: it is blocked, yet has no ground
        // decoration.
        assertTrue(maps[0].blocked[60][20]);
        assertEquals(0, scene.getGroundDecorationUid(0, 60, 20));
    }

    @Test
    void missingRegionsAreFlatAndTilesOutsideTheWindowAreDropped() {
        // Two marker heights: (40,40) lies outside the range given to initiateVertexHeights, and
        // (41,41) lies inside it.
        heights[0][40][40] = heights[0][41][41] = -99;
        // The arguments start at 41, so (41,41) is reset to 0 while (40,40) keeps -99.
        region.initiateVertexHeights(41, 64, 64, 41);
        assertEquals(-99, heights[0][40][40]);
        assertEquals(0, heights[0][41][41]);
        // The region read 60 tiles west and south of the window: only its north-east corner lands.
        region.loadTerrain(terrain, -60, -60, 1148, 1596, maps);
        region.loadLandscape(-60, maps, -60, scene, landscape);
        assertTrue(heights[0][0][0] < 0, "the island's tile (1148,1596)");
    }

    @Test
    void aLandscapeGroupMayHaveNoPlacements() {
        // Id 2 with no placements, then id 5 at (5,7) as a ground decoration (type 22).
        byte[] stream = {3, 0, 3, (byte) 0x81, 0x48, 22 << 2, 0, 0};
        // This stream is fed in directly, without gzip.
        region.loadLandscape(0, maps, 0, scene, stream);
        assertEquals(5, scene.getGroundDecorationUid(0, 5, 7) >> 14 & 0xffff);
    }
}
