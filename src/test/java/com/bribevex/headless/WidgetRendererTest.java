/*
 * Builds a small widget tree in Widget.interfaceCache, starting at id 20000, renders it with
 * WidgetRenderer, and probes single pixels and text extents to check the renderer's rules. Hidden
 * children are skipped, containers clip what they hold, pixel blocks with alpha 255 draw nothing
 * while alpha 0 draws solid, and text is placed centred, left-aligned or right-aligned. The root's
 * seven children are spread out so that each rule is sampled where no other child draws.
 */
package com.bribevex.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.stubs.PlaceholderCache;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The renderer's rules, on a tree built at free ids over the loaded widgets. */
class WidgetRendererTest {

    /**
     * Ids ROOT through ROOT + 8 are written into the shared interface cache and stay there for the
     * rest of the JVM.
     */
    private static final int ROOT = 20000;

    @Test
    void hiddenSkippedContainerClipsAlpha255InvisibleCentredAndRightAlignedTextAlign() throws Exception {
        // Ensured before the renderer and the widgets are built.
        PlaceholderCache.ensure();
        WidgetRenderer renderer = new WidgetRenderer();
        Widget root = Widget.addInterface(ROOT);
        // Seven slots, filled by the child calls below at indices 0 to 6.
        root.totalChildren(7);
        Widget.addPixels(ROOT + 1, 0xff0000, 40, 40, 0, true);
        // A red 40x40 block at (10,10) marked hidden, so pixel (20,20) inside it must stay black.
        Widget.interfaceCache[ROOT + 1].hidden = true;
        root.child(0, ROOT + 1, 10, 10);
        Widget clip = Widget.addInterface(ROOT + 2);
        // A 20x20 container at (100,10) holds a 60x60 green block: x 110 lies inside the
        // container, while x 130 lies past its right edge at 120, so only clipping keeps that
        // pixel black.
        clip.width = clip.height = 20;
        clip.totalChildren(1);
        Widget.addPixels(ROOT + 3, 0x00ff00, 60, 60, 0, true);
        clip.child(0, ROOT + 3, 0, 0);
        root.child(1, ROOT + 2, 100, 10);
        // Two identical blue blocks that differ only in the alpha argument: the one with 255 at x
        // 200 must not show, and the one with 0 at x 400 must.
        Widget.addPixels(ROOT + 4, 0x0000ff, 40, 40, 255, true);
        root.child(2, ROOT + 4, 200, 10);
        Widget.addPixels(ROOT + 5, 0x0000ff, 40, 40, 0, true);
        root.child(3, ROOT + 5, 400, 10);
        // The same six-letter string is placed three times: centred at y 100, left-aligned at y
        // 200, and right-aligned in a 150-wide box at y 250, so that last one should end near x
        // 450.
        Widget.addText(ROOT + 6, "MMMMMM", Widget.fonts, 1, 0xffffff, true, false);
        root.child(4, ROOT + 6, 300, 100);
        Widget.addText(ROOT + 7, "MMMMMM", Widget.fonts, 1, 0xffffff, false, false);
        root.child(5, ROOT + 7, 300, 200);
        Widget.addText(ROOT + 8, "MMMMMM", Widget.fonts, 1, 0xffffff, false, true, false, false);
        Widget.interfaceCache[ROOT + 8].width = 150;
        root.child(6, ROOT + 8, 300, 250);

        BufferedImage image = renderer.render(ROOT);
        // Masking with 0xffffff drops alpha so that only colour is compared; black means nothing
        // drew at that spot.
        assertEquals(0, image.getRGB(20, 20) & 0xffffff, "hidden");
        assertEquals(0x00ff00, image.getRGB(110, 20) & 0xffffff, "inside the container");
        assertEquals(0, image.getRGB(130, 20) & 0xffffff, "clipped by the container");
        assertEquals(0, image.getRGB(210, 20) & 0xffffff, "alpha 255");
        assertEquals(0x0000ff, image.getRGB(410, 20) & 0xffffff, "alpha 0");
        int[] centred = inked(image, 100), left = inked(image, 200);
        // Centred text is balanced on its x of 300, so first + last should be 600 (for example,
        // ink from 270 to 330), within three pixels.
        assertTrue(Math.abs(centred[0] + centred[1] - 600) <= 3, centred[0] + ".." + centred[1]);
        assertTrue(Math.abs(left[0] - 300) <= 2, "left text starts at its x: " + left[0]);
        int[] right = inked(image, 250);
        // Right-aligned text ends at the box's right edge, 300 + 150 = 450, within three pixels.
        assertTrue(Math.abs(right[1] - 450) <= 3, "right-aligned text ends at its right edge: " + right[1]);
    }

    /** The first and last x of white pixels in the text line below y. */
    private static int[] inked(BufferedImage image, int y) {
        // Both values stay -1 when the band holds no white pixel.
        int first = -1, last = -1;
        // Scans a 20-row band starting at y, across the full width; only pure white counts as ink,
        // which is the 0xffffff colour given to the text.
        for (int row = y; row < y + 20; row++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, row) & 0xffffff) == 0xffffff) {
                    first = first < 0 ? x : Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        return new int[] {first, last};
    }
}
