package com.bribevex.cache.def;

import com.bribevex.cache.FileArchive;
import com.bribevex.entity.model.Model;
import com.bribevex.io.Buffer;
import com.bribevex.plugin.render.Blend;

/**
 * An NPC's definition, decoded from {@code npcs.dat} in the config archive,
 * laid out as {@link ItemDefinition}'s file. Opcodes: 1 name; 2 world models
 * and 3 head models (a byte count, then ints); 4 stand and walk animations
 * (ints); 5 size in tiles (byte); 6 combat level (short); 7 an action (its
 * slot byte, then the text).
 */
public final class NpcDefinition {

    private static NpcDefinition[] cache;

    public String name;
    public int[] modelId;
    public int[] headModels;
    public int standAnim = -1, walkAnim = -1;
    public int size = 1;
    public int combatLevel = -1;
    /**
     * Opcode 7 writes by slot, so a slot byte of 5 or more throws.
     */
    public String[] actions = new String[5];

    public static void init(FileArchive archive) {
        Buffer in = new Buffer(archive.readFile("npcs.dat"));
        cache = new NpcDefinition[in.readUShort()];
        for (int id = 0; id < cache.length; id++) {
            cache[id] = new NpcDefinition();
            cache[id].decode(in);
        }
    }

    /** The NPC's definition, or null for an id outside the table. */
    public static NpcDefinition lookup(int id) {
        return id < 0 || id >= cache.length ? null : cache[id];
    }

    /** The NPC's head (chathead) model, lit; null when it has none or a part isn't loaded. */
    public Model model() {
        Model head = headModels == null ? null : merge(headModels);
        if (head != null) {
            head.light(64, 768, -50, -10, -50, true);
        }
        return head;
    }

    /**
     * The NPC's body, posed by the frame (-1 none) and then the secondary frame
     * (-1 none) over the whole of it, and lit; null when a part isn't loaded.
     * The stand-in's frames name their labels themselves, so {@code interleave} is not read.
     */
    public Model getAnimatedModel(int secondaryFrame, int frame, int[] interleave) {
        Model body = modelId == null ? null : merge(modelId);
        if (body == null) {
            return null;
        }
        body.skin();
        // The pose is applied before light, so lighting is worked out on the posed model.
        body.applyTransform(frame, secondaryFrame, Blend.NONE);
        body.light(64, 768, -50, -10, -50, true);
        return body;
    }

    /** The models merged into one; null when one isn't loaded. */
    private static Model merge(int[] ids) {
        Model[] parts = new Model[ids.length];
        // Stops at the first model not loaded, so the result is either all parts or null, never
        // missing some.
        for (int i = 0; i < ids.length; i++) {
            parts[i] = Model.getModel(ids[i]);
            if (parts[i] == null) {
                return null;
            }
        }
        // An empty id list (a stored count of 0) still merges, into a Model of no parts.
        return new Model(parts);
    }

    private void decode(Buffer in) {
        for (int opcode; (opcode = in.readUnsignedByte()) != 0; ) {
            if (opcode == 1) {
                name = in.readString();
            } else if (opcode == 2) {
                modelId = ints(in);
            } else if (opcode == 3) {
                headModels = ints(in);
            } else if (opcode == 4) {
                standAnim = in.readInt();
                walkAnim = in.readInt();
            } else if (opcode == 5) {
                // An unsigned byte, so sizes run 0-255; 1 when opcode 5 is absent.
                size = in.readUnsignedByte();
            } else if (opcode == 6) {
                // Read signed, so a stored 0xFFFF gives -1, the same as the default.
                combatLevel = in.readShort();
            } else if (opcode == 7) {
                actions[in.readUnsignedByte()] = in.readString();
            } else {
                throw new IllegalStateException("npc opcode " + opcode);
            }
        }
    }

    /** A byte count, then that many ints. */
    static int[] ints(Buffer in) {
        // A count of 0 gives an empty array, not null; a field stays null only when its opcode is
        // absent.
        int[] values = new int[in.readUnsignedByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
