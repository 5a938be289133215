/*
 * Launches WorldCapture and MinimapProbe in child JVMs on the placeholder map and checks what they
 * print and draw. Captures are read back through pixels, which also asserts the 1024x720 frame
 * size. For the floor-colour test, the floor definitions are loaded in this JVM and converted
 * through Rasterizer3D at brightness 0.8, so the expected RGB values can be looked for among the
 * capture's pixels. The other tests check the palette listing, that the four default yaws give
 * distinct frames, that a missing position prints usage with exit code 2, and the probe's exact
 * marker listing.
 */
package com.bribevex.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.CacheTest;
import com.bribevex.cache.FileArchive;
import com.bribevex.cache.def.FloorDefinition;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.stubs.PlaceholderCache;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WorldCapture and MinimapProbe run as the README runs them, on the placeholder map. */
class WorldCaptureTest {

    /**
     * Shared by every test in the class; captures are told apart by file name.
     */
    @TempDir
    static Path out;

    @BeforeAll
    static void cache() throws IOException {
        PlaceholderCache.ensure();
    }


    /** A capture's pixels, RGB. */
    private static int[] pixels(String png) throws IOException {
        // The pixel array comes back row-major with a scan size of 1024, so pixel (x,y) is at y *
        // 1024 + x, and each value is ARGB.
        BufferedImage image = ImageIO.read(out.resolve(png).toFile());
        assertEquals(1024, image.getWidth());
        assertEquals(720, image.getHeight());
        return image.getRGB(0, 0, 1024, 720, null, 0, 1024);
    }

    @Test
    void thePaletteListsTheWrittenFloors() throws Exception {
        String output = Programs.run(0, WorldCapture.class, "--palette", out.resolve("palette.png").toString());
        List<String> floors = new ArrayList<>();
        // A palette line is a kind and a number, then a six-digit lowercase hex colour and a
        // newline; only the kind and number are kept, in printed order.
        Matcher line = Pattern.compile("(\\w+ \\d+) #[0-9a-f]{6}\n").matcher(output);
        while (line.find()) {
            floors.add(line.group(1));
        }
        // The order is part of the check: all underlays come before the overlays, and each kind is
        // numbered from 1.
        assertEquals(Arrays.asList("underlay 1", "underlay 2", "underlay 3", "overlay 1", "overlay 2", "overlay 3"), floors);
        assertTrue(out.resolve("palette.png").toFile().isFile());
    }

    @Test
    void oneYawDrawsTheIslandItsFloorsAndObjects() throws Exception {
        String output = Programs.run(0, WorldCapture.class, "--at", "1141,1573", "--yaw", "0", "--out", out.toString(), "--name", "one");
        // Pitch 240 is not passed in, so it is the program's own value, printed alongside the
        // place and yaw.
        assertTrue(output.contains("one.png  at 1141,1573 yaw 0 pitch 240"), output);
        // The definitions are loaded again here, because the child JVM's state is not visible to
        // the test.
        FloorDefinition.init(new FileArchive(CacheTest.store(0).decompress(2)));
        // The brightness is set before hslToRgb is read, because the table's colours depend on it.
        Rasterizer3D.setBrightness(0.8);
        Set<Integer> floors = new HashSet<>(), drawn = new HashSet<>();
        for (FloorDefinition floor : FloorDefinition.underlays) floors.add(Rasterizer3D.hslToRgb[floor.hsl16]);
        for (FloorDefinition floor : FloorDefinition.overlays) floors.add(Rasterizer3D.hslToRgb[floor.hsl16]);
        // Alpha is masked off so the set holds plain RGB values, comparable with hslToRgb entries.
        for (int rgb : pixels("one.png")) drawn.add(rgb & 0xFFFFFF);
        // The message takes underlays[0] as grass and overlays[1] as water; both colours must
        // appear somewhere in the frame.
        assertTrue(drawn.containsAll(Arrays.asList(Rasterizer3D.hslToRgb[FloorDefinition.underlays[0].hsl16],
            Rasterizer3D.hslToRgb[FloorDefinition.overlays[1].hsl16])), "grass and water show");
        // Removing every flat floor colour and black (0) leaves only the colours objects drew;
        // more than five distinct values means their faces are shaded, not one flat colour each.
        drawn.removeAll(floors);
        drawn.remove(0);
        assertTrue(drawn.size() > 5, "the trees, rocks and pillars show, their faces shaded");
    }

    @Test
    void withoutAYawFourAnglesAreCaptured() throws Exception {
        // Without --yaw and --name, the program writes world-<yaw>.png for yaws 0, 512, 1024 and
        // 1536.
        Programs.run(0, WorldCapture.class, "--at", "1141,1573", "--out", out.toString());
        Set<Integer> views = new HashSet<>();
        for (int yaw : new int[] {0, 512, 1024, 1536}) {
            // Each frame is reduced to Arrays.hashCode of its pixels; four distinct hashes mean no
            // two angles produced the same picture.
            views.add(Arrays.hashCode(pixels("world-" + yaw + ".png")));
        }
        assertEquals(4, views.size());
    }

    @Test
    void withoutAPlaceWorldCapturePrintsItsUsage() throws Exception {
        // Leaving out --at must end the program with exit code 2 and a usage line.
        assertTrue(Programs.run(2, WorldCapture.class, "--yaw", "0").startsWith("usage: --at X,Y"));
    }

    @Test
    void theProbeListsTheMarkersAndTheirSprites() throws Exception {
        // The whole output is compared exactly: the window base, one line per marker tile giving
        // its object, stored value and sprite, then the count, with the empty last element
        // supplying the trailing newline.
        assertEquals(String.join("\n", "window base 1088,1520",
            "  tile 1136,1568  object 7  stored 20 -> sprite 18",
            "  tile 1141,1573  object 5  stored 5 -> sprite 5",
            "  tile 1146,1578  object 6  stored 13 -> sprite 12",
            "  tile 1152,1566  object 8  stored 70 -> sprite 69",
            "4 minimap markers in the window", ""), Programs.run(0, MinimapProbe.class, "--at", "1141,1573"));
    }
}
