/*
 * Checks FileStore, FileArchive and the client's sprite cache against a placeholder cache that
 * PlaceholderCache.ensure writes into SignLink's directory. title and store also serve other
 * tests: store opens the data file with one index file, and title unpacks file 1 of store 0 into
 * an archive.
 */
package com.bribevex.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.Client;
import com.bribevex.sign.SignLink;
import com.bribevex.stubs.PlaceholderCache;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cache readers over a freshly written placeholder cache. */
public class CacheTest {

    /** Writes the placeholder cache if needed and returns the title archive. */
    public static FileArchive title() throws IOException {
        return new FileArchive(store(0).decompress(1));
    }

    public static FileStore store(int index) throws IOException {
        PlaceholderCache.ensure();
        String dir = SignLink.findcachedir();
        // The third argument is index + 1; the refusal test passes 2 over idx0 and expects reading
        // to throw IOException.
        return new FileStore(new RandomAccessFile(dir + "main_file_cache.dat", "r"),
            new RandomAccessFile(dir + "main_file_cache.idx" + index, "r"), index + 1);
    }

    @BeforeAll
    static void sprites() throws IOException {
        PlaceholderCache.ensure();
        // The sprite cache is initialised once, before any lookup.
        Client.spriteCache.init();
    }

    @Test
    void namedFilesComeOutOfAnArchiveAcrossSectors() throws IOException {
        byte[] stored = store(0).decompress(1);
        // The file is longer than two sectors, so reading it must follow the chain of sectors.
        assertTrue(stored.length > 2 * FileStore.SECTOR_SIZE, "spans a chain of sectors");
        FileArchive title = new FileArchive(stored);
        byte[] font = title.readFile("p12_full.dat");
        assertNotNull(font);
        // Lookups ignore case.
        assertEquals(font.length, title.readFile("P12_FULL.DAT").length);
        assertNull(title.readFile("no_such_file"));
        Locale locale = Locale.getDefault();
        // Under tr-TR, Java's locale-sensitive upper-casing turns 'i' into a dotted capital I, so
        // finding items.dat shows the lookup does not depend on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertNotNull(new FileArchive(store(0).decompress(2)).readFile("items.dat"), "found under a Turkish locale");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void absentFilesAreNullAndForeignSectorsAreRefused() throws IOException {
        // An absent or negative file number gives null rather than throwing.
        assertNull(store(0).decompress(99));
        assertNull(store(0).decompress(-1));
        String dir = SignLink.findcachedir();
        FileStore wrongStore = new FileStore(new RandomAccessFile(dir + "main_file_cache.dat", "r"),
            new RandomAccessFile(dir + "main_file_cache.idx0", "r"), 2);
        assertThrows(IOException.class, () -> wrongStore.decompress(1));
    }

    @Test
    void spritesAreLookedUpByIdFromTheSpriteStore() {
        assertNotNull(Client.spriteCache.lookup(831));
        assertTrue(Client.spriteCache.lookup(831).myWidth > 1);
        assertNull(Client.spriteCache.lookup(5));
    }
}
