/*
 * Loads two models and the walk's frame group once, then checks how Model copies, poses by frame,
 * blends between frames and lights. The frame test relies on each Model.getModel call returning an
 * independent model, because it poses one and compares it with another of the same id.
 */
package com.bribevex.entity.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.CacheTest;
import com.bribevex.cache.anim.Frame;
import com.bribevex.headless.WidgetRenderer;
import com.bribevex.plugin.render.Blend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Models decoded from the placeholder cache: copies, frames, blends and lighting. */
class ModelTest {

    /** The walk's frame group, and a worn weapon: hilt and blade labelled 2, turned by the frames. */
    private static final int WALK = 2 << 16, WEAPON = 2024, TORSO = 4003;

    @BeforeAll
    static void load() throws IOException {
        WidgetRenderer.boot();
        for (int id : new int[] {WEAPON, TORSO}) {
            WidgetRenderer.ensureModel(id);
        }
        // Frame.load takes the gzip-inflated bytes of group WALK >> 16, which is 2, and the frame
        // ids used below are WALK | index.
        Frame.load(WALK >> 16, inflate(CacheTest.store(2).decompress(WALK >> 16)));
    }

    private static byte[] inflate(byte[] packed) throws IOException {
        return new GZIPInputStream(new ByteArrayInputStream(packed)).readAllBytes();
    }

    @Test
    void posingACopyLeavesItsSourceUntouched() {
        Model source = Model.getModel(WEAPON);
        int[] y = source.vertexY.clone();
        // With these flags the copy owns its vertices and colours, so none of the edits below
        // reach the source's arrays.
        Model copy = new Model(false, false, true, source);
        copy.applyTransform(WALK | 3);
        copy.translate(0, 5, 0);
        copy.scale(256, 256, 256);
        copy.triangleColours[0] = 0;

        assertArrayEquals(y, source.vertexY);
        assertNotEquals(0, source.triangleColours[0]);
        assertFalse(java.util.Arrays.equals(y, copy.vertexY));
    }

    @Test
    void aFrameMovesTheLabelledVerticesAndABlendOfWeightZeroIsTheFrame() {
        Model torso = Model.getModel(TORSO);
        Model posed = Model.getModel(TORSO);
        posed.applyTransform(WALK | 3);
        for (int v = 0; v < torso.numVertices; v++) {
            // At index 3 every torso vertex has shifted by three steps: -18 in y and +30 in z.
            assertEquals(torso.vertexY[v] - 18, posed.vertexY[v], "label 1 moves up 6 a frame");
            assertEquals(torso.vertexZ[v] + 30, posed.vertexZ[v]);
        }

        Model framed = Model.getModel(WEAPON), blended = Model.getModel(WEAPON), halfway = Model.getModel(WEAPON);
        framed.applyTransform(WALK | 3);
        Blend blend = new Blend();
        blend.nextPrimary = WALK | 4;
        // With primaryWeight still zero the blend toward nextPrimary has no effect, so the result
        // matches applyTransform(WALK | 3) on its own.
        blended.applyTransform(WALK | 3, -1, blend);
        assertArrayEquals(framed.vertexY, blended.vertexY);
        assertArrayEquals(framed.vertexZ, blended.vertexZ);

        blend.primaryWeight = 128;
        halfway.applyTransform(WALK | 3, -1, blend);
        Model next = Model.getModel(WEAPON);
        next.applyTransform(WALK | 4);
        for (int v = 0; v < next.numVertices; v++) {
            // Weight 128 puts z halfway between frames 3 and 4, and the tolerance of 2 on 2 ×
            // halfway − frame3 − frame4 allows for integer rounding.
            assertTrue(Math.abs(2 * halfway.vertexZ[v] - framed.vertexZ[v] - next.vertexZ[v]) <= 2, "halfway between");
        }
    }

    @Test
    void lightingAgainGivesTheSameColours() {
        Model once = Model.getModel(TORSO);
        // Lighting works from triangleColours into litColours, so an earlier light call leaves no
        // trace: a repeat with the first call's arguments gives the same colours.
        once.light(64, 768, -50, -10, -50, true);
        Model twice = Model.getModel(TORSO);
        twice.light(64, 850, -30, -50, -30, true);
        twice.light(64, 768, -50, -10, -50, true);

        assertArrayEquals(once.litColours, twice.litColours);
        assertNotEquals(once.litColours[0], once.triangleColours[0], "the light shades the faces");
    }
}
