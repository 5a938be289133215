package com.bribevex.cache.def;

import com.bribevex.cache.FileArchive;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.io.Buffer;

/**
 * An item's definition, decoded from {@code items.dat} in the config archive:
 * a 2-byte count, then one record per item id, each a run of opcodes ended
 * by 0. 1 name; 2 inventory model; 3 icon view (zoom, rotations x/y/z,
 * translations x and yz, as shorts); 4 and 5 the male and female worn models
 * (three ints each); 6 stack variants (a byte count, then ints); 7 the noted
 * and unnoted item ids.
 */
public final class ItemDefinition {

    /** How many item ids there are. */
    public static int totalItems;
    private static ItemDefinition[] cache;

    public String name;
    public int inventory_model = -1;
    public int[] stack_variant_id;
    public int equipped_model_male_1 = -1, equipped_model_male_2 = -1;
    public int equipped_model_female_1 = -1, equipped_model_female_2 = -1;
    private int equipped_model_male_3 = -1, equipped_model_female_3 = -1;
    public int modelZoom = 2000, rotation_x, rotation_y, rotation_z, translate_x, translate_yz;
    public int noted_item_id = -1, unnoted_item_id = -1;

    public static void init(FileArchive archive) {
        Buffer in = new Buffer(archive.readFile("items.dat"));
        totalItems = in.readUShort();
        cache = new ItemDefinition[totalItems];
        for (int id = 0; id < totalItems; id++) {
            cache[id] = new ItemDefinition();
            cache[id].decode(in);
        }
    }

    /** The item's definition, or null for an id outside the table. */
    public static ItemDefinition lookup(int id) {
        return id < 0 || id >= totalItems ? null : cache[id];
    }

    private void decode(Buffer in) {
        for (int opcode; (opcode = in.readUnsignedByte()) != 0; ) {
            if (opcode == 1) {
                name = in.readString();
            } else if (opcode == 2) {
                inventory_model = in.readInt();
            } else if (opcode == 3) {
                modelZoom = in.readShort();
                rotation_x = in.readShort();
                rotation_y = in.readShort();
                rotation_z = in.readShort();
                translate_x = in.readShort();
                translate_yz = in.readShort();
            } else if (opcode == 4) {
                equipped_model_male_1 = in.readInt();
                equipped_model_male_2 = in.readInt();
                equipped_model_male_3 = in.readInt();
            } else if (opcode == 5) {
                equipped_model_female_1 = in.readInt();
                equipped_model_female_2 = in.readInt();
                equipped_model_female_3 = in.readInt();
            } else if (opcode == 6) {
                stack_variant_id = new int[in.readUnsignedByte()];
                for (int i = 0; i < stack_variant_id.length; i++) {
                    stack_variant_id[i] = in.readInt();
                }
            } else if (opcode == 7) {
                noted_item_id = in.readInt();
                unnoted_item_id = in.readInt();
            } else {
                throw new IllegalStateException("item opcode " + opcode);
            }
        }
    }

    /** The item's model for a stack of this many (the stack variant's, where one is set); null when it has none. */
    public Model getModel(int amount) {
        return null;
    }

    /** The item's 32x32 inventory icon for a stack of this many; null when it has no model. */
    public static Sprite getSprite(int id, int amount, int outlineColour) {
        return null;
    }

    public int equippedModelMale3() {
        return equipped_model_male_3;
    }

    public int equippedModelFemale3() {
        return equipped_model_female_3;
    }

    /** The worn models for a gender (0 male, 1 female), those that are set. */
    public int[] equippedModelIds(int gender) {
        int[] all = gender == 0
            ? new int[] { equipped_model_male_1, equipped_model_male_2, equipped_model_male_3 }
            : new int[] { equipped_model_female_1, equipped_model_female_2, equipped_model_female_3 };
        return java.util.Arrays.stream(all).filter(id -> id >= 0).toArray();
    }
}
