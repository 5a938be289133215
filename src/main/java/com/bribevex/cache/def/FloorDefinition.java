package com.bribevex.cache.def;

import com.bribevex.cache.FileArchive;
import com.bribevex.io.Buffer;

/**
 * The ground's colours, decoded from {@code underlays.dat} and
 * {@code overlays.dat} in the config archive, laid out as
 * {@link ItemDefinition}'s file. Floor id n is entry n-1. Opcodes: 1 the
 * colour as a 16-bit HSL index (unsigned short); 2 texture (short).
 */
public final class FloorDefinition {

    public static FloorDefinition[] underlays;
    public static FloorDefinition[] overlays;

    public int hsl16;
    public int texture = -1;

    public static void init(FileArchive archive) {
        // Both files share one record layout and opcode set, so one decoder reads each.
        underlays = decode(new Buffer(archive.readFile("underlays.dat")));
        overlays = decode(new Buffer(archive.readFile("overlays.dat")));
    }

    private static FloorDefinition[] decode(Buffer in) {
        // Entry i is floor id i + 1; floor id 0 has no entry.
        FloorDefinition[] floors = new FloorDefinition[in.readUShort()];
        for (int i = 0; i < floors.length; i++) {
            FloorDefinition floor = floors[i] = new FloorDefinition();
            for (int opcode; (opcode = in.readUnsignedByte()) != 0; ) {
                if (opcode == 1) {
                    floor.hsl16 = in.readUShort();
                } else if (opcode == 2) {
                    // Read signed, so a stored 0xFFFF gives -1, the same as the default.
                    floor.texture = in.readShort();
                } else {
                    throw new IllegalStateException("floor opcode " + opcode);
                }
            }
        }
        return floors;
    }
}
