/*
 * Runs the ItemCapture, NpcCapture and ItemIconDump programs through Programs.run on the cache
 * from PlaceholderCache.ensure, then checks both their printed output and the PNG files they write
 * into a temporary directory. The drawn helper counts pixels whose RGB is not zero, which is how
 * each test tells that an image has content.
 */
package com.bribevex.headless;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.stubs.PlaceholderCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The model programs, run as the README runs them, on the placeholder cache. */
class ModelProgramsTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void cache() throws Exception {
        PlaceholderCache.ensure();
    }


    /** How many pixels of the image are not the black background. */
    private static int drawn(String path) throws Exception {
        BufferedImage image = ImageIO.read(dir.resolve(path).toFile());
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Alpha is masked off, so only the colour decides whether a pixel counts.
                count += (image.getRGB(x, y) & 0xFFFFFF) == 0 ? 0 : 1;
            }
        }
        return count;
    }

    @Test
    void itemCaptureDrawsTheIconAndPosesTheWieldModel() throws Exception {
        // --anim 819 poses the wield model with the walk sequence, and each of its six frames is
        // written as its own anim-819 image.
        String out = Programs.run(0, ItemCapture.class, "--anim", "819", "--out", dir.resolve("items").toString());
        assertTrue(out.contains("wield model 2024 verts=32 tris=44 groups=yes"), out);
        assertTrue(out.contains("anim    -> 6 frames posed and drawn"), out);
        assertTrue(drawn("items/item-27690-icon.png") > 20);
        int wield = drawn("items/item-27690-wield.png");
        assertTrue(wield > 500);
        // anim-819-5 is the last of the six frames, and its pixel count differs from that of the
        // unposed wield image.
        assertNotEquals(wield, drawn("items/anim-819-5.png"), "the frame moves the blade");
    }

    @Test
    void npcCaptureDrawsTheBodyTheHeadAndTheFrames() throws Exception {
        String out = Programs.run(0, NpcCapture.class, "--anim", "808", "--out", dir.resolve("npcs").toString());
        assertTrue(out.contains("world   verts=112 tris=164"), out);
        assertTrue(drawn("npcs/npc-316-body.png") > 1000);
        assertTrue(drawn("npcs/npc-316-head.png") > 1000);
        assertTrue(drawn("npcs/npc-316-anim-808-3.png") > 1000);
    }

    @Test
    void itemIconDumpBakesEveryItemWithAModel() throws Exception {
        String out = Programs.run(0, ItemIconDump.class, "--out", dir.resolve("icons").toString());
        // 29 items with a model plus 27662 without one make up the 27691 item ids.
        assertTrue(out.contains("29 icons, 27662 without a model"), out);
        assertTrue(Files.readString(dir.resolve("icons/manifest.json")).contains("\"icons\": 29"));
        BufferedImage sheet = ImageIO.read(new File(dir.toFile(), "icons/1.png"));
        // Icons sit in 32-pixel cells, 16 to a row, counted from 512 on sheet 1: coins 995 is cell
        // 483, which is row 30, column 3, and the pixel checked lies 16 right and 20 down inside
        // that cell.
        int coins = 995 - 512;
        // >>> 24 takes the alpha, and any non-zero value means the cell was drawn.
        assertNotEquals(0, sheet.getRGB(coins % 16 * 32 + 16, coins / 16 * 32 + 20) >>> 24, "the coins' icon is drawn");
    }
}
