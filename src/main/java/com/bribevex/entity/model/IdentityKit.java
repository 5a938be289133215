package com.bribevex.entity.model;

import com.bribevex.cache.FileArchive;
import com.bribevex.io.Buffer;

/**
 * A body part a player's figure is built from (head, torso, arms, ...),
 * decoded from {@code kits.dat} in the config archive: a 2-byte count, then
 * per kit a run of opcodes ended by 0. Opcode 1: the body models (a byte
 * count, then ints).
 */
public final class IdentityKit {

    /**
     * Indexed by a slot value minus 256.
     */
    public static IdentityKit[] kits;

    /** The models this part is made of. */
    int[] bodyModels = new int[0];

    /**
     * Returns the kit's own array, so changing it changes the kit.
     */
    public int[] bodyModelIds() {
        return bodyModels;
    }

    public static void init(FileArchive archive) {
        Buffer in = new Buffer(archive.readFile("kits.dat"));
        kits = new IdentityKit[in.readUShort()];
        for (int id = 0; id < kits.length; id++) {
            IdentityKit kit = kits[id] = new IdentityKit();
            for (int opcode; (opcode = in.readUnsignedByte()) != 0; ) {
                // Any other opcode throws, since its data length is not known and the decoding
                // could not resume.
                if (opcode != 1) {
                    throw new IllegalStateException("kit opcode " + opcode);
                }
                // A repeated opcode 1 replaces the earlier models.
                kit.bodyModels = new int[in.readUnsignedByte()];
                for (int i = 0; i < kit.bodyModels.length; i++) {
                    kit.bodyModels[i] = in.readInt();
                }
            }
        }
    }
}
