package com.bribevex.cache.anim;

import com.bribevex.io.Buffer;

/**
 * One pose of an animation: transforms applied in order to the vertex groups
 * of a model, by their labels. Frames come in groups, one file of the frames
 * store each, and a frame's id is {@code group << 16 | file}.
 *
 * <p>A group file (inflated): a 2-byte frame count, then per frame a byte
 * count of transforms and per transform its type (byte), a byte count of
 * labels and the labels (bytes), then dx, dy, dz (shorts). Types: 0 sets the
 * origin to the centre of the labelled vertices, 1 moves them by (dx, dy, dz),
 * 2 turns them about the origin by (dx, dy, dz) in 2048ths of a turn, 3
 * scales them about the origin by (dx, dy, dz) / 128.
 */
public final class Frame {

    public static final int ORIGIN = 0, TRANSLATE = 1, ROTATE = 2, SCALE = 3;

    /** Every group's frames, by group; an empty row is a group not loaded yet. */
    public static Frame[][] animationlist;

    public final int[] types;
    public final int[][] labels;
    public final int[] dx, dy, dz;

    private Frame(int transforms) {
        types = new int[transforms];
        labels = new int[transforms][];
        dx = new int[transforms];
        dy = new int[transforms];
        dz = new int[transforms];
    }

    /** Decodes a group's frames into {@link #animationlist}. */
    public static void load(int group, byte[] data) {
        Buffer in = new Buffer(data);
        // Frame files are numbered from 0 within the group, matching the low 16 bits of a frame
        // id.
        Frame[] frames = new Frame[in.readUShort()];
        for (int file = 0; file < frames.length; file++) {
            // A transform count of 0 gives a frame that changes nothing.
            Frame frame = frames[file] = new Frame(in.readUnsignedByte());
            for (int i = 0; i < frame.types.length; i++) {
                frame.types[i] = in.readUnsignedByte();
                frame.labels[i] = new int[in.readUnsignedByte()];
                for (int j = 0; j < frame.labels[i].length; j++) {
                    // Labels are single unsigned bytes, so a transform can name labels 0-255 only.
                    frame.labels[i][j] = in.readUnsignedByte();
                }
                frame.dx[i] = in.readShort();
                frame.dy[i] = in.readShort();
                frame.dz[i] = in.readShort();
            }
        }
        // Replaces whatever the group held before; animationlist must already be sized past this
        // group index.
        animationlist[group] = frames;
    }

    /** The frame with this id, or null when its group isn't loaded or has no such frame. */
    public static Frame lookup(int id) {
        // Example: id 0x30005 is file 5 of group 3.
        Frame[] group = animationlist[id >> 16];
        int file = id & 0xFFFF;
        // A file past the group's length gives null rather than an index error.
        return file < group.length ? group[file] : null;
    }
}
