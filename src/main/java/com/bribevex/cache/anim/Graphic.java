package com.bribevex.cache.anim;

import com.bribevex.cache.FileArchive;
import com.bribevex.entity.model.Model;
import com.bribevex.io.Buffer;

/**
 * A spot graphic (a spell's flash, a hit's splash), decoded from
 * {@code graphics.dat} in the config archive: a 2-byte count, then per
 * graphic a run of opcodes ended by 0. 1 model (int); 2 animation id (int);
 * 3 scale across and up (shorts, 128 = 1.0); 4 the lighting's shadow and
 * brightness offsets (shorts).
 */
public final class Graphic {

    public static Graphic[] cache;

    /**
     * Stays -1 unless opcode 1 sets it.
     */
    private int modelId = -1;
    /** The animation it plays, the same object as in {@link Animation#animations}; null for none. */
    public Animation animationSequence;
    public int resizeXY = 128, resizeZ = 128;
    public int modelShadow, modelBrightness;

    /** After {@link Animation#init}, whose animations the graphics point at. */
    public static void init(FileArchive archive) {
        Buffer in = new Buffer(archive.readFile("graphics.dat"));
        cache = new Graphic[in.readUShort()];
        for (int id = 0; id < cache.length; id++) {
            Graphic graphic = cache[id] = new Graphic();
            for (int opcode; (opcode = in.readUnsignedByte()) != 0; ) {
                if (opcode == 1) {
                    graphic.modelId = in.readInt();
                } else if (opcode == 2) {
                    // Resolves the id to the shared Animation object now, so Animation.animations
                    // must already be filled. An id outside it throws.
                    graphic.animationSequence = Animation.animations[in.readInt()];
                } else if (opcode == 3) {
                    // 128 is full size, so 64 halves the model along that axis and 256 doubles it.
                    graphic.resizeXY = in.readShort();
                    graphic.resizeZ = in.readShort();
                } else if (opcode == 4) {
                    graphic.modelShadow = in.readShort();
                    graphic.modelBrightness = in.readShort();
                } else {
                    throw new IllegalStateException("graphic opcode " + opcode);
                }
            }
        }
    }

    /** The graphic's model, unposed and unlit; null when it isn't loaded. */
    public Model getModel() {
        // Nothing is stored on the graphic; each call looks the model up again.
        return Model.getModel(modelId);
    }

    public int modelId() {
        return modelId;
    }
}
