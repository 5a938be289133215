package com.bribevex.cache;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One store of the cache: an index file of 6-byte entries (3-byte length,
 * 3-byte first sector) over the shared data file. The data file is cut into
 * 520-byte sectors: an 8-byte header (2-byte file id, 2-byte part number,
 * 3-byte next sector, 1-byte store id) and 512 bytes of the file.
 */
public final class FileStore {

    public static final int SECTOR_SIZE = 520;
    public static final int HEADER_SIZE = 8;
    public static final int INDEX_SIZE = 6;

    private final RandomAccessFile dataFile;
    private final RandomAccessFile indexFile;
    private final int storeIndex;

    /** {@code storeIndex} is the index file's number plus one. */
    public FileStore(RandomAccessFile data, RandomAccessFile index, int storeIndex) {
        this.dataFile = data;
        this.indexFile = index;
        this.storeIndex = storeIndex;
    }

    /** The file's bytes as they were stored, or null when the store has no such file. */
    public synchronized byte[] decompress(int id) throws IOException {
        // Ids past the index file's last full entry have no file.
        if (id < 0 || (long) (id + 1) * INDEX_SIZE > indexFile.length()) {
            return null;
        }
        byte[] entry = new byte[INDEX_SIZE];
        // Entry id sits at byte id * 6, so id 2 is at byte 12.
        indexFile.seek((long) id * INDEX_SIZE);
        indexFile.readFully(entry);
        int length = medium(entry, 0);
        int sector = medium(entry, 3);
        // Sector 0 marks an empty entry.
        if (sector <= 0) {
            return null;
        }
        byte[] file = new byte[length];
        byte[] block = new byte[SECTOR_SIZE];
        // A length of 0 reads no sector and gives an empty array.
        for (int read = 0, part = 0; read < length; part++) {
            dataFile.seek((long) sector * SECTOR_SIZE);
            // Up to 512 bytes per sector: a 1200-byte file takes parts of 512, 512 and 176.
            int chunk = Math.min(length - read, SECTOR_SIZE - HEADER_SIZE);
            // The last sector is read only as far as the file goes.
            dataFile.readFully(block, 0, HEADER_SIZE + chunk);
            int fileId = (block[0] & 0xff) << 8 | block[1] & 0xff;
            int filePart = (block[2] & 0xff) << 8 | block[3] & 0xff;
            // Each sector must name this file, the expected part and this store; otherwise the
            // chain is broken.
            if (fileId != id || filePart != part || (block[7] & 0xff) != storeIndex) {
                throw new IOException("store " + storeIndex + " file " + id + ": sector " + sector + " is not its part " + part);
            }
            System.arraycopy(block, HEADER_SIZE, file, read, chunk);
            read += chunk;
            // The next sector in the chain, from header bytes 4 to 6.
            sector = medium(block, 4);
        }
        return file;
    }

    /**
     * Big-endian, unsigned, 3 bytes: 0 to 16,777,215.
     */
    private static int medium(byte[] b, int at) {
        return (b[at] & 0xff) << 16 | (b[at + 1] & 0xff) << 8 | b[at + 2] & 0xff;
    }
}
