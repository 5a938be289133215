/*
 * Boots every definition table from one archive of CacheTest.store(0), then checks what items,
 * NPCs, floors, identity kits, animations and graphics decode to. The @BeforeAll step fills static
 * tables that both tests read, so it must run first and the tests share that state. The animation
 * test also loads one frame group on demand through Frame.load, and checks that a frame lookup
 * succeeds only after that load.
 */
package com.bribevex.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Frame;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.cache.def.FloorDefinition;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.cache.def.NpcDefinition;
import com.bribevex.entity.model.IdentityKit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The definitions, decoded as the client boots them, from a freshly written placeholder cache. */
class DefinitionsTest {

    @BeforeAll
    static void boot() throws IOException {
        // Entry 2 of store 0, once decompressed, is the single archive that every init call below
        // reads.
        FileArchive config = new FileArchive(CacheTest.store(0).decompress(2));
        // Allocates 3000 empty group slots for Frame.load and Frame.lookup to index by group; it
        // has to be in place before any frame group is loaded.
        Frame.animationlist = new Frame[3000][0];
        ItemDefinition.init(config);
        NpcDefinition.init(config);
        FloorDefinition.init(config);
        Animation.init(config);
        Graphic.init(config);
        IdentityKit.init(config);
    }

    @Test
    void itemsHaveNamesAndModelsAndOtherIdsDecodeEmpty() {
        // 27690 is the last valid id: totalItems is 27691, so item ids run from 0 to 27690.
        ItemDefinition voidwaker = ItemDefinition.lookup(27690);
        assertEquals("Item 27690", voidwaker.name);
        assertTrue(voidwaker.inventory_model >= 0);
        // For this item equippedModelIds(0) holds only the first male model, and an empty third
        // male slot reads as -1.
        assertArrayEquals(new int[] {voidwaker.equipped_model_male_1}, voidwaker.equippedModelIds(0));
        assertEquals(-1, voidwaker.equippedModelMale3());
        assertEquals(27691, ItemDefinition.totalItems);

        // An id inside the range with no stored data still returns a definition, carrying
        // defaults: a null name, model -1 and no equipped ids.
        ItemDefinition unused = ItemDefinition.lookup(5);
        assertNull(unused.name);
        assertEquals(-1, unused.inventory_model);
        assertEquals(0, unused.equippedModelIds(1).length);
        // One past the last id returns null instead of a definition.
        assertNull(ItemDefinition.lookup(ItemDefinition.totalItems));

        NpcDefinition npc = NpcDefinition.lookup(316);
        assertEquals("Npc 316", npc.name);
        assertEquals(808, npc.standAnim);
        assertEquals(1, npc.size);
        assertEquals(3, FloorDefinition.underlays.length);
        assertEquals(-1, FloorDefinition.overlays[0].texture);
        assertEquals(9, IdentityKit.kits.length);
    }

    @Test
    void animationsStepThroughFramesOfTheirGroupAndLoopBack() throws IOException {
        Animation walk = Animation.animations[819];
        assertEquals(6, walk.frameCount);
        // At the end of a pass, playback steps back loopOffset frames; an offset equal to
        // frameCount, as here, returns to frame 0 (6 - 6).
        assertEquals(walk.frameCount, walk.loopOffset);
        // A frame id keeps its group in the upper 16 bits and its index within the group in the
        // lower 16, so frame i of the walk is group << 16 | i.
        int group = walk.primaryFrames[0] >> 16;
        for (int i = 0; i < walk.frameCount; i++) {
            assertEquals(group << 16 | i, walk.primaryFrames[i]);
            assertTrue(walk.duration(i) > 1);
        }
        Animation death = Animation.animations[836];
        assertTrue(death.loopOffset < 0, "death plays once");
        // Ids with no stored sequence still hold an Animation object, with zero frames.
        assertEquals(0, Animation.animations[100].frameCount);

        // Frames are looked up only after their group is loaded, so before Frame.load this lookup
        // gives null.
        assertNull(Frame.lookup(walk.primaryFrames[0]), "group not loaded yet");
        // Store 2 keeps each frame group under its group id as gzip data, and Frame.load expects
        // the inflated bytes.
        byte[] stored = CacheTest.store(2).decompress(group);
        Frame.load(group, new GZIPInputStream(new ByteArrayInputStream(stored)).readAllBytes());
        Frame first = Frame.lookup(walk.primaryFrames[0]);
        Frame last = Frame.lookup(walk.primaryFrames[5]);
        assertNotNull(last);
        // Index 6 is one past the last frame of a six-frame group, so no frame exists there.
        assertNull(Frame.lookup(group << 16 | 6));
        assertEquals(Frame.TRANSLATE, first.types[1]);
        // Transform 1 moves z by different amounts in frames 0 and 5, which shows that the frames
        // really differ.
        assertNotEquals(first.dz[1], last.dz[1], "the frames move the vertices");

        Graphic graphic = Graphic.cache[0];
        // Graphic 0 holds the very Animation object of sequence 1, not a copy of it.
        assertSame(Animation.animations[1], graphic.animationSequence);
        assertEquals(128, graphic.resizeXY);
    }
}
