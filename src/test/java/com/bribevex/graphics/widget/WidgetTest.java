/*
 * Boots the widget set once through WidgetRenderer.boot, then checks the static
 * Widget.interfaceCache it fills: roots, child lists and positions, hover looks, fonts, and
 * rendering of the task figure. All tests read the same static cache, and the last test also
 * writes one widget's text before it renders.
 */
package com.bribevex.graphics.widget;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.graphics.widget.outfits.OutfitWidgets;
import com.bribevex.graphics.widget.tasks.TaskWidgets;
import com.bribevex.headless.WidgetRenderer;
import com.bribevex.stubs.PlaceholderCache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** {@link Widget#load}: the base interfaces from the cache, then every builder over them. */
class WidgetTest {

    /** Each builder's root, and the base interfaces they extend. */
    private static final int[] ROOTS = {
        1151, 1829, 8134, 32000, 33000, 35000, 36000, 37000, 38000, 39200, 39600, 40000, 41000, 42100,
        42400, 43000, 44000, 46000, 47000, 48000, 49000, 52000, 53000, 55000, 56000, 57000, 58000,
        59000, 59100, 60000, 61000, 62000, 62600, 62920, 63000, 63300, 64000, 65000, 66000, 67000,
        68000, 69000, 70000, 73000, 74000,
    };

    @BeforeAll
    static void load() throws Exception {
        PlaceholderCache.ensure();
        WidgetRenderer.boot();
    }

    @Test
    void everyRootHoldsItsChildren() {
        for (int id : ROOTS) {
            Widget root = Widget.interfaceCache[id];
            assertNotNull(root, "root " + id);
            // children, childX and childY are parallel arrays, so index i gives child i and its
            // position.
            assertTrue(root.children.length > 0 && root.childX.length == root.children.length
                && root.childY.length == root.children.length, "children of " + id);
        }
        assertEquals(4, Widget.fonts.length);
        assertSame(WidgetRenderer.boldFont(), Widget.fonts[2]);
    }

    @Test
    void buildersExtendTheBaseInterfaces() {
        Widget book = Widget.interfaceCache[1151];
        // The book keeps its one base child, then gains 8 more: four ids from 32800 to 32830 in
        // steps of 10, then each of those plus 1.
        assertEquals(1 + 8, book.children.length);
        assertArrayEquals(new int[] {32800, 32810, 32820, 32830, 32801, 32811, 32821, 32831},
            Arrays.copyOfRange(book.children, 1, 9));
        assertEquals(13 + 25, book.childX[2]);

        Widget autocast = Widget.interfaceCache[1829];
        assertEquals(16 + 4, autocast.children.length);
        // Child 15 sits at a y of 6 plus three steps of 34, that is 108.
        assertEquals(6 + 3 * 34, autocast.childY[15]);
        assertEquals(32870, autocast.children[19]);

        Widget tab = Widget.interfaceCache[32000];
        assertArrayEquals(new int[] {32001, 32002, 32003, 51001, 51002, 51003, 51004, 51005, 51006, 51007, 74000},
            tab.children);
        assertEquals(5, Widget.interfaceCache[30003].type);
        assertNotNull(Widget.interfaceCache[30003].disabledSprite);
        // The second child of 8134 is itself a container, and its child 50 is 8194.
        assertEquals(8194, Widget.interfaceCache[Widget.interfaceCache[8134].children[1]].children[50]);
    }

    @Test
    void eachBuiltWidgetKeepsAnIdOfItsOwn() {
        Map<Integer, Integer> placings = new HashMap<>();
        for (Widget w : Widget.interfaceCache) {
            // Only containers of type 0 with a child list are checked; an id may appear in several
            // containers but at most once in any one of them.
            if (w == null || w.type != 0 || w.children == null) continue;
            Set<Integer> seen = new HashSet<>();
            for (int child : w.children) {
                assertTrue(seen.add(child), child + " placed twice in " + w.id);
                placings.merge(child, 1, Integer::sum);
            }
        }
        // A hovered look is a container holding one sprite, placed nowhere else.
        for (Widget w : Widget.interfaceCache) {
            // A hoverType that names another widget points to the hovered look, while a negative
            // value or the widget's own id means there is none.
            Widget box = w == null || w.hoverType < 0 || w.hoverType == w.id ? null : Widget.interfaceCache[w.hoverType];
            if (box == null) continue;
            assertEquals(0, box.type, "hovered look of " + w.id);
            // Only looks with exactly one child are checked further.
            if (box.children.length != 1) continue;
            Widget image = Widget.interfaceCache[box.children[0]];
            // That child must be a sprite of type 5 with no hover of its own, placed in exactly
            // one container across the whole cache.
            assertTrue(image.type == 5 && image.hoverType == -1 && placings.get(image.id) == 1,
                "hover image " + image.id + " of " + w.id);
        }

        Widget outfits = Widget.interfaceCache[OutfitWidgets.BASE];
        assertEquals(58, Widget.interfaceCache[OutfitWidgets.BASE + 20].width);
        int label = 0;
        while (outfits.children[label] != OutfitWidgets.BASE + 23) label++;
        // 230 + 58 / 2 = 259: x 230 plus half the width of widget BASE + 20.
        assertEquals(230 + 58 / 2, outfits.childX[label]);
    }

    @Test
    void theTaskFigureSkipsASecondAnimationTheTableLacks() throws Exception {
        WidgetRenderer renderer = new WidgetRenderer();
        // The figure is set up from this text, which the render reads.
        Widget.interfaceCache[TaskWidgets.id(TaskWidgets.DEMO)].defaultText = "30000|30001|1|0,0,0,0,0,0,0,0,0,0,0,0";
        // The first render starts the figure; after the sleep a second render reaches the later
        // animation and must still return a result.
        renderer.render(TaskWidgets.BASE);
        Thread.sleep(400); // past the one-tick gap before the second animation
        assertNotNull(renderer.render(TaskWidgets.BASE));
    }
}
