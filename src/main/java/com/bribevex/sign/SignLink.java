package com.bribevex.sign;

import java.io.RandomAccessFile;

/**
 * Where the client keeps its files on this machine, and the open cache files.
 * Programs run from the client's directory, so the cache is {@code Cache/}.
 */
public final class SignLink {

    /** The cache data file, once opened. */
    public static RandomAccessFile cache_dat;

    /** The cache index files idx0..idx4, once opened. */
    public static final RandomAccessFile[] indices = new RandomAccessFile[5];

    /**
     * A relative path, so the cache is found under whatever directory the program is started from.
     */
    public static String findcachedir() {
        return "Cache/";
    }

    private SignLink() {
    }
}
