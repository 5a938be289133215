package com.bribevex.cache.def;

import com.bribevex.cache.FileArchive;
import com.bribevex.io.Buffer;

/**
 * A world object's definition, decoded from {@code objects.dat} in the config
 * archive, laid out as {@link ItemDefinition}'s file. Opcodes: 1 models and
 * 3 variant object ids (a byte count, then ints); 2 animation (int); 4 the
 * minimap function as stored (short).
 */
public final class ObjectDefinition {

    private static ObjectDefinition[] cache;

    public int[] modelIds;
    public int animation = -1;
    public int[] childrenIDs;
    public int minimapFunction = -1;

    public static void init(FileArchive archive) {
        Buffer in = new Buffer(archive.readFile("objects.dat"));
        // Records have no lengths, so every id up to the count is decoded in turn, even those with
        // no opcodes.
        cache = new ObjectDefinition[in.readUShort()];
        for (int id = 0; id < cache.length; id++) {
            cache[id] = new ObjectDefinition();
            cache[id].decode(in);
        }
    }

    /** The object's definition, or null for an id outside the table. */
    public static ObjectDefinition lookup(int id) {
        return id < 0 || id >= cache.length ? null : cache[id];
    }

    private void decode(Buffer in) {
        for (int opcode; (opcode = in.readUnsignedByte()) != 0; ) {
            if (opcode == 1) {
                // Same layout as NPC model lists: a byte count, then ints.
                modelIds = NpcDefinition.ints(in);
            } else if (opcode == 2) {
                animation = in.readInt();
            } else if (opcode == 3) {
                childrenIDs = NpcDefinition.ints(in);
            } else if (opcode == 4) {
                // Kept as the raw signed short, so a stored 0xFFFF reads back as -1, the same as
                // absent.
                minimapFunction = in.readShort();
            } else {
                throw new IllegalStateException("object opcode " + opcode);
            }
        }
    }
}
