/*
 * Renders splash frames through SplashScreen.render and compares them pixel by pixel with
 * differing. It checks that progress changes some pixels while a corner of the backdrop stays the
 * same, and that the drawn text does not depend on the default locale. It also checks that sizes
 * too small, progress over 100 and a null stage give the same frame as the 765x503 one drawn at
 * 100 with an empty stage.
 */
package com.bribevex.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class SplashScreenTest {

    /**
     * Counts positions whose ARGB values differ; b must be at least as large as a, or getRGB on b
     * throws.
     */
    private static int differing(BufferedImage a, BufferedImage b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
        return n;
    }

    @Test
    void rendersTheMeterOverTheBackdrop() {
        BufferedImage empty = SplashScreen.render(765, 503, 0, "Starting");
        BufferedImage full = SplashScreen.render(765, 503, 100, "Starting");
        assertEquals(765, empty.getWidth());
        assertEquals(503, empty.getHeight());
        assertNotEquals(0, differing(empty, full), "the meter fills with progress");
        // the backdrop is the same under both frames: only the meter's band changes
        assertEquals(empty.getRGB(5, 5), full.getRGB(5, 5));
        // the stage reads the same in capitals under a Turkish locale
        Locale locale = Locale.getDefault();
        // Turkish case rules map 'i' to a dotted capital I, so upper-casing with the default
        // locale would change the drawn text; the frame is compared with one drawn after the
        // locale is restored.
        Locale.setDefault(new Locale("tr", "TR"));
        BufferedImage turkish;
        try {
            turkish = SplashScreen.render(765, 503, 50, "Loading interfaces");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(0, differing(turkish, SplashScreen.render(765, 503, 50, "Loading interfaces")));
    }

    @Test
    void tooSmallSizesFallBackToTheReference() {
        // Width 100 and height 50 fall back to 765x503, progress 150 draws the same as 100, and a
        // null stage the same as an empty one.
        BufferedImage frame = SplashScreen.render(100, 50, 150, null);
        assertEquals(765, frame.getWidth());
        assertEquals(503, frame.getHeight());
        assertEquals(0, differing(frame, SplashScreen.render(765, 503, 100, "")));
    }
}
