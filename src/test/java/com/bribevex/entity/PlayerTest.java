/*
 * Drives a Player's per-cycle animation clock, its hitsplat slots, its appearance decoding and its
 * model assembly over the cache that PlaceholderCache.ensure provides and WidgetRenderer.boot
 * loads. Each test builds its own Player and calls updateAnimation by hand, once per game cycle,
 * reading the frame and cycle counters between calls.
 */
package com.bribevex.entity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.entity.model.IdentityKit;
import com.bribevex.entity.model.Model;
import com.bribevex.headless.WidgetRenderer;
import com.bribevex.io.Buffer;
import com.bribevex.stubs.PlaceholderCache;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The player's animation clock, hitsplats, appearance block and scene figure, over the placeholder cache. */
class PlayerTest {

    @BeforeAll
    static void boot() throws IOException {
        PlaceholderCache.ensure();
        WidgetRenderer.boot();
    }

    @Test
    void anEmoteShowsEachFrameForItsDurationThenEnds() {
        Animation death = Animation.animations[836];
        Player player = new Player();
        player.emoteAnimation = 836;
        // With animationDelay at 2, the first two updates only use up the delay and leave
        // emoteFrameCycle at 1.
        player.emoteFrameCycle = 1;
        player.animationDelay = 2;
        player.updateAnimation();
        player.updateAnimation();
        assertEquals(1, player.emoteFrameCycle, "the delay holds the clock");

        // Each frame shows for duration(frame) cycles: emoteFrameCycle counts from 1 up to that
        // duration, then the frame index advances and the cycle count restarts at 1.
        int cycles = 1;
        for (int frame = 0; frame < death.frameCount; frame++) {
            for (int cycle = 1; cycle <= death.duration(frame); cycle++, cycles++) {
                assertEquals(frame, player.displayedEmoteFrames);
                assertEquals(cycle, player.emoteFrameCycle);
                assertEquals(836, player.emoteAnimation);
                player.updateAnimation();
            }
        }
        // After the last cycle of the last frame, a sequence with a negative loopOffset clears
        // emoteAnimation to -1.
        assertEquals(-1, player.emoteAnimation, "a death does not loop; it ends after " + cycles + " cycles");
    }

    @Test
    void aLoopingEmoteStepsBackByItsLoopOffset() {
        Animation stand = Animation.animations[808];
        Player player = new Player();
        player.emoteAnimation = 808;
        player.emoteFrameCycle = 1;
        // length is the total number of cycles in one pass, so this many updates finish exactly
        // one pass and trigger the loop.
        int length = 0;
        for (int frame = 0; frame < stand.frameCount; frame++)
            length += stand.duration(frame);
        for (int cycle = 0; cycle < length; cycle++)
            player.updateAnimation();
        assertEquals(808, player.emoteAnimation);
        // After the loop the displayed frame lands at frameCount minus loopOffset, and the loop
        // counter records the one completed pass.
        assertEquals(stand.frameCount - stand.loopOffset, player.displayedEmoteFrames);
        assertEquals(1, player.currentAnimationLoops);
    }

    @Test
    void aHitsplatTakesAFreeSlotElseTheOneUpLongest() {
        Player player = new Player();
        // Hits at cycles 100 to 103 fill the four slots in order, and each hit shows until its
        // cycle plus 70.
        for (int hit = 0; hit < 4; hit++)
            player.updateHitData(0, 10 + hit, 100 + hit);
        assertArrayEquals(new int[] {10, 11, 12, 13}, player.hitDamages);
        assertArrayEquals(new int[] {170, 171, 172, 173}, player.hitsLoopCycle);
        // With no slot free, the new hit replaces slot 0, whose end cycle of 170 is the earliest;
        // it now ends at 120 + 70 = 190.
        player.updateHitData(1, 25, 120);
        assertEquals(25, player.hitDamages[0]);
        assertEquals(1, player.hitMarkTypes[0]);
        assertEquals(190, player.hitsLoopCycle[0]);
    }

    @Test
    void anAppearanceBlockSetsTheLook() {
        // The block is two header bytes, then twelve two-byte equipment slots (24 bytes), then
        // five more bytes.
        byte[] block = new byte[2 + 24 + 5];
        block[0] = 1;
        block[1] = 2;
        block[2] = 1;
        block[3] = 2; // slot 0: 258, a kit
        block[4] = (byte) (5220 >> 8);
        block[5] = (byte) 5220; // slot 1: item 4708
        Player player = new Player();
        player.updateAppearance(new Buffer(block));
        assertTrue(player.visible);
        assertEquals(258, player.equipment[0]);
        assertEquals(5220, player.equipment[1]);
        // A slot left as zero in the block stays 0.
        assertEquals(0, player.equipment[11]);
    }

    @Test
    void theSceneFigureCarriesTheGraphicAndFadesToTheGhostAlpha() {
        int[] body = {256, 257, 258, 0, 259, 260, 261, 262, 263, 264, 0, 0};
        // The body models of all nine kits, and the graphic's model, must be in the model cache
        // before the figure is built.
        for (int kit = 0; kit < 9; kit++)
            for (int id : IdentityKit.kits[kit].bodyModelIds())
                WidgetRenderer.ensureModel(id);
        WidgetRenderer.ensureModel(Graphic.cache[0].modelId());
        Player player = new Player();
        player.setAppearance(0, body, new int[5]);
        Model figure = player.getAnimatedModel();
        // When no alpha is set, the figure carries no face_alpha array at all.
        assertEquals(null, figure.face_alpha, "opaque");

        player.graphic = 0;
        // A ghostAlpha of 128 gives a face alpha of 127 on every face, the graphic's merged faces
        // included.
        player.ghostAlpha = 128;
        Model scene = player.getRotatedModel();
        assertTrue(scene.numTriangles > figure.numTriangles, "the graphic's faces are merged in");
        for (int face = 0; face < scene.numTriangles; face++)
            assertEquals(127, scene.face_alpha[face]);
    }
}
