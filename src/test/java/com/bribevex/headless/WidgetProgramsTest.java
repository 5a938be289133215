/*
 * Checks the offline widget programs end to end. VoteTest and PkHomeBrandTest are launched in
 * their own JVM through Programs.run and judged by their printed verdict and the image they write.
 * InterfaceCapture is instead called in-process, so the test can compare its sheet against widget
 * state it works out itself from Widget.interfaceCache. That test boots WidgetRenderer, finds
 * every root container, renders them all onto one sheet, then captures a text dump of one
 * interface by swapping System.out. The placeholder cache is ensured once before any of this.
 */
package com.bribevex.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.graphics.widget.Widget;
import com.bribevex.stubs.PlaceholderCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The offline widget programs, run as the README runs them, on the placeholder cache. */
class WidgetProgramsTest {

    /**
     * One directory is shared by the class; each test writes under a distinct name in it.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void cache() throws Exception {
        PlaceholderCache.ensure();
    }


    @Test
    void voteTestPassesAndWritesThePanel() throws Exception {
        // The written panel must be 512 pixels wide.
        String out = Programs.run(0, VoteTest.class, "--out", dir.resolve("vote").toString());
        assertTrue(out.contains("vote test OK"), out);
        assertEquals(512, ImageIO.read(dir.resolve("vote/vote.png").toFile()).getWidth());
    }

    @Test
    void pkHomeBrandTestPasses() throws Exception {
        // Run with no arguments, so the program writes to its default build/headless path; the
        // child JVM inherits this process's working directory, which the file check below relies
        // on.
        String out = Programs.run(0, PkHomeBrandTest.class);
        assertTrue(out.contains("4/4 checks passed"), out);
        assertTrue(new File("build/headless/pkhome-brand/pk-home-ranked.png").exists());
    }

    /** Every root interface (a shown container no other container holds) renders. */
    @Test
    void interfaceCaptureRendersEveryRootAndDumpsChildren() throws Exception {
        WidgetRenderer.boot();
        // First pass: collect every id that any container (type 0 with a children array) lists as
        // a child, whether that container is visible or not.
        Set<Integer> held = new HashSet<>();
        for (Widget w : Widget.interfaceCache) {
            if (w != null && w.type == 0 && w.children != null) {
                for (int child : w.children) held.add(child);
            }
        }
        // Second pass: a root is a visible container whose id no container holds. Invisible
        // containers still count as holders in the first pass, so their children are never
        // mistaken for roots.
        List<Integer> roots = new ArrayList<>();
        for (int id = 0; id < Widget.interfaceCache.length; id++) {
            Widget w = Widget.interfaceCache[id];
            if (w != null && w.type == 0 && w.children != null && !w.invisible && !held.contains(id)) {
                roots.add(id);
            }
        }
        // At least 52 roots are expected in the loaded cache; on failure the list itself is the
        // message.
        assertTrue(roots.size() >= 52, roots.toString());
        String ids = roots.stream().map(String::valueOf).collect(Collectors.joining(","));
        File sheet = dir.resolve("sheet.png").toFile();
        InterfaceCapture.main(new String[] {"--interface", ids, "--sheet", sheet.getPath()});
        // The sheet stacks the renders vertically, with an 8-pixel gap between neighbours and none
        // after the last, so n roots give n * (HEIGHT + 8) - 8 rows; for 3 roots that is 3 *
        // HEIGHT + 16.
        assertEquals(roots.size() * (WidgetRenderer.HEIGHT + 8) - 8, ImageIO.read(sheet).getHeight());

        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // InterfaceCapture prints the dump to System.out, so the stream is redirected into a
        // buffer; the finally block puts the real stream back even if main throws, so later output
        // is not swallowed.
        System.setOut(new PrintStream(dump));
        try {
            InterfaceCapture.main(new String[] {"--interface", "41000", "--dump"});
        } finally {
            System.setOut(stdout);
        }
        // The dump must open with the interface id, its size and its child count, which is read
        // from the cache so the check follows the loaded data; a line for child id 41003 must
        // appear as well.
        assertTrue(dump.toString().startsWith("interface 41000 512x334 children=" + Widget.interfaceCache[41000].children.length), dump.toString());
        assertTrue(dump.toString().contains(" id=41003 "), dump.toString());
    }
}
