/*
 * Produces the ISAAC keystream: the constructor places the seed ints in the results array and init
 * stirs it, with golden-ratio words, into the 256-int memory, then runs the first generation
 * round. getNextKey hands out that round's 256 results from the last index down and calls isaac
 * for a fresh round once they are used up. Two instances seeded with the same ints therefore give
 * the same keys in the same order.
 */
package com.bribevex.net;

/**
 * ISAAC, the keystream that scrambles packet opcodes once the login
 * completes. Both sides seed it with the same four ints, so they draw the
 * same keys in the same order.
 */
public final class IsaacCipher {

    private static final int SIZE = 256;
    private static final int GOLDEN_RATIO = 0x9e3779b9;

    private final int[] results = new int[SIZE];
    private final int[] memory = new int[SIZE];
    private int count;
    private int accumulator;
    private int last;
    private int counter;

    public IsaacCipher(int[] seed) {
        // The seed fills results from index 0; a seed longer than 256 ints throws.
        System.arraycopy(seed, 0, results, 0, seed.length);
        init();
    }

    /** The next key of the stream. */
    public int getNextKey() {
        // After init count is 256, so the first call returns results[255], then 254, down to
        // results[0], and the 257th call generates a new round.
        if (count-- == 0) {
            isaac();
            count = SIZE - 1;
        }
        return results[count];
    }

    private void isaac() {
        // The counter makes each round differ even when memory repeats.
        last += ++counter;
        for (int i = 0; i < SIZE; i++) {
            int x = memory[i];
            // The accumulator's shift alternates by i mod 4: left 13, right 6, left 2, right 16.
            switch (i & 3) {
                case 0:
                    accumulator ^= accumulator << 13;
                    break;
                case 1:
                    accumulator ^= accumulator >>> 6;
                    break;
                case 2:
                    accumulator ^= accumulator << 2;
                    break;
                default:
                    accumulator ^= accumulator >>> 16;
                    break;
            }
            accumulator += memory[(i + SIZE / 2) & (SIZE - 1)];
            int y = memory[(x >>> 2) & (SIZE - 1)] + accumulator + last;
            memory[i] = y;
            last = memory[(y >>> 10) & (SIZE - 1)] + x;
            results[i] = last;
        }
    }

    private void init() {
        int[] m = new int[8];
        // Four mixes of the golden ratio give the eight starting words every block is then added
        // into.
        java.util.Arrays.fill(m, GOLDEN_RATIO);
        for (int i = 0; i < 4; i++) {
            mix(m);
        }
        for (int pass = 0; pass < 2; pass++) {
            // The first pass folds the seed in; the second stirs the first pass's memory again so
            // every seed word reaches all of memory.
            int[] source = pass == 0 ? results : memory;
            for (int i = 0; i < SIZE; i += 8) {
                for (int j = 0; j < 8; j++) {
                    m[j] += source[i + j];
                }
                mix(m);
                System.arraycopy(m, 0, memory, i, 8);
            }
        }
        isaac();
        // Marks the whole round as unused so getNextKey starts at its top.
        count = SIZE;
    }

    private static void mix(int[] m) {
        m[0] ^= m[1] << 11;  m[3] += m[0]; m[1] += m[2];
        m[1] ^= m[2] >>> 2;  m[4] += m[1]; m[2] += m[3];
        m[2] ^= m[3] << 8;   m[5] += m[2]; m[3] += m[4];
        m[3] ^= m[4] >>> 16; m[6] += m[3]; m[4] += m[5];
        m[4] ^= m[5] << 10;  m[7] += m[4]; m[5] += m[6];
        m[5] ^= m[6] >>> 4;  m[0] += m[5]; m[6] += m[7];
        m[6] ^= m[7] << 8;   m[1] += m[6]; m[7] += m[0];
        m[7] ^= m[0] >>> 9;  m[2] += m[7]; m[0] += m[1];
    }
}
