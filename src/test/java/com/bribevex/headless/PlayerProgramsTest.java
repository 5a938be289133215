/*
 * Runs each player program in its own JVM through Programs.run, sending its output into a JUnit
 * temporary directory, and checks both what it prints and the PNGs it writes. The placeholder
 * cache is ensured once before any test, because every program reads it. Images are judged with
 * drawn, which counts the pixels that differ from the top-left one: a flat fill scores zero, and a
 * figure on a plain background scores its own area.
 */
package com.bribevex.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.stubs.PlaceholderCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player programs, run as the README runs them, on the placeholder cache. */
class PlayerProgramsTest {

    /**
     * Static, so JUnit makes one directory for the whole class; each test writes under its own
     * subdirectory so their files never collide.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void cache() throws Exception {
        // Done once, before any program is launched, so every child JVM finds the cache already in
        // place.
        PlaceholderCache.ensure();
    }


    /** How many pixels differ from the image's top-left corner. */
    private static int drawn(File png) throws Exception {
        // ImageIO.read returns null when no reader accepts the file, so a missing or unreadable
        // PNG fails here with a NullPointerException rather than an assertion.
        BufferedImage image = ImageIO.read(png);
        // The corner pixel is taken as the background, and the comparison is on the full ARGB
        // value, so alpha differences count too; for a 10x10 image whose corner is transparent and
        // whose figure covers 30 pixels, the result is 30.
        int background = image.getRGB(0, 0), count = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) != background)
                    count++;
        return count;
    }

    @Test
    void animSmoothTestPassesOnTheWalk() throws Exception {
        // Programs.run already asserts exit code 0; the captured output is passed as each
        // assertion's message so a failure shows what the program printed.
        String out = Programs.run(0, AnimSmoothTest.class, "--out", dir.resolve("smooth").toString());
        assertTrue(out.contains("PASS animation smoothing, anim 819"), out);
        assertTrue(drawn(dir.resolve("smooth/anim-819-smooth.png").toFile()) > 1000, out);
    }

    @Test
    void playerAnimCaptureWritesEveryFrameWithTheGraphic() throws Exception {
        String out = Programs.run(0, PlayerAnimCapture.class, "--out", dir.resolve("anim").toString(),
            "--fighter", "dds", "--anim", "836", "--gfx", "0");
        // The yaw 1536 is not given on the command line, so it is the value the program chose; the
        // frame files below sit under a directory of that name.
        assertTrue(out.contains("dds anim 836 yaw 1536 -> 5 frames"), out);
        // Frames are written under out/fighter/anim-g<gfx>/yaw, and exactly five files are
        // expected there, one per frame.
        File frames = dir.resolve("anim/dds/836-g0/1536").toFile();
        assertEquals(5, frames.list().length);
        BufferedImage first = ImageIO.read(new File(frames, "00.png"));
        // The top eight bits of getRGB are alpha, so zero means the corner, and by drawn's rule
        // the background, is fully transparent.
        assertEquals(0, first.getRGB(0, 0) >>> 24, "transparent around the figure");
        assertTrue(drawn(new File(frames, "00.png")) > 500);
    }

    @Test
    void playerPromoCaptureDrawsTheFourFighters() throws Exception {
        // Only exit code 0 is checked on the run itself; each of the four fighters must then have
        // its own PNG with more than 500 drawn pixels, the fighter's name being the failure
        // message.
        Programs.run(0, PlayerPromoCapture.class, "--out", dir.resolve("promo").toString());
        for (String fighter : new String[] {"ags", "voidwaker", "dds", "ancient"})
            assertTrue(drawn(dir.resolve("promo/" + fighter + "-player.png").toFile()) > 500, fighter);
    }
}
