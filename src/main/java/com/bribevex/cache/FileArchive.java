package com.bribevex.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * An archive of named files, stored bzip2-compressed as one entry of the
 * archive store. Inside: a 2-byte file count, then for each file the hash of
 * its name and its 4-byte length, then the files' bytes one after another.
 */
public final class FileArchive {

    private final int[] hashes;
    private final byte[][] files;

    public FileArchive(byte[] stored) {
        try (DataInputStream in = new DataInputStream(
                new BZip2CompressorInputStream(new ByteArrayInputStream(stored)))) {
            // Unsigned: 0 to 65535 files.
            int count = in.readUnsignedShort();
            hashes = new int[count];
            files = new byte[count][];
            // All headers come before any file bytes, and the files follow in header order.
            for (int i = 0; i < count; i++) {
                hashes[i] = in.readInt();
                files[i] = new byte[in.readInt()];
            }
            for (byte[] file : files) {
                // A short archive throws EOFException, which is reported as unreadable.
                in.readFully(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("unreadable archive", e);
        }
    }

    /** The named file's bytes, or null when the archive has none by that name. */
    public byte[] readFile(String name) {
        int hash = hash(name);
        // A linear scan; with two equal hashes, the first wins.
        for (int i = 0; i < hashes.length; i++) {
            if (hashes[i] == hash) {
                return files[i];
            }
        }
        return null;
    }

    /** A file's key in the archive: its name's hash, case-insensitive. */
    public static int hash(String name) {
        // Upper-cased first, so "Data" and "DATA" share a key. Locale.ROOT keeps the case mapping
        // the same on every machine.
        return name.toUpperCase(Locale.ROOT).hashCode();
    }
}
