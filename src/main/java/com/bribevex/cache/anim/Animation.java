package com.bribevex.cache.anim;

import com.bribevex.cache.FileArchive;
import com.bribevex.io.Buffer;

/**
 * An animation: the frames it steps through and how long each shows, decoded
 * from {@code animations.dat} in the config archive: a 2-byte count, then per
 * animation a run of opcodes ended by 0. 1 frames (a byte count, then per
 * frame its id, {@code group << 16 | file}, as an int and its duration in
 * cycles as an unsigned short); 2 loop offset (short); 3 maximum loops
 * (byte); 4 the items held in the main hand and offhand (ints, 512 + item id).
 */
public final class Animation {

    public static Animation[] animations;

    public int frameCount;
    public int[] primaryFrames;
    private int[] durations;
    /** Frames to step back from the end when the animation loops; negative: it does not loop. */
    public int loopOffset = -1;
    public int maximumLoops = 99;
    public int playerMainhand = -1, playerOffhand = -1;

    /**
     * Records are read back to back with no lengths, so an unknown opcode cannot be skipped and
     * stops the whole load.
     */
    public static void init(FileArchive archive) {
        Buffer in = new Buffer(archive.readFile("animations.dat"));
        animations = new Animation[in.readUShort()];
        for (int id = 0; id < animations.length; id++) {
            Animation animation = animations[id] = new Animation();
            // Opcodes may come in any order, and a later one overwrites an earlier one. A record
            // that is just 0 keeps every default: frameCount 0 and no frame arrays.
            for (int opcode; (opcode = in.readUnsignedByte()) != 0; ) {
                if (opcode == 1) {
                    animation.frameCount = in.readUnsignedByte();
                    animation.primaryFrames = new int[animation.frameCount];
                    animation.durations = new int[animation.frameCount];
                    for (int i = 0; i < animation.frameCount; i++) {
                        // Each id packs the group in the high 16 bits and the file in the low 16,
                        // as Frame.lookup splits it.
                        animation.primaryFrames[i] = in.readInt();
                        animation.durations[i] = in.readUShort();
                    }
                } else if (opcode == 2) {
                    animation.loopOffset = in.readShort();
                } else if (opcode == 3) {
                    animation.maximumLoops = in.readUnsignedByte();
                } else if (opcode == 4) {
                    animation.playerMainhand = in.readInt();
                    animation.playerOffhand = in.readInt();
                } else {
                    throw new IllegalStateException("animation opcode " + opcode);
                }
            }
        }
    }

    /** How many game cycles (20 ms each) a frame shows for; at least 1. */
    public int duration(int frame) {
        // A stored duration of 0 would show the frame for no time; clamping keeps every frame on
        // screen for at least one cycle. frame must be below frameCount.
        return Math.max(1, durations[frame]);
    }
}
