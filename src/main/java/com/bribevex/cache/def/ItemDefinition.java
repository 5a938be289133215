package com.bribevex.cache.def;

import com.bribevex.cache.FileArchive;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.sprite.Sprite;
import com.bribevex.io.Buffer;

/**
 * An item's definition, decoded from {@code items.dat} in the config archive:
 * a 2-byte count, then one record per item id, each a run of opcodes ended
 * by 0. 1 name; 2 inventory model; 3 icon view (zoom, rotations x/y/z,
 * translations x and yz, as shorts); 4 and 5 the male and female worn models
 * (three ints each); 6 stack variants (a byte count, then per variant its item
 * id and the least amount it shows for, ints); 7 the noted and unnoted item
 * ids; 8 stackable (no data).
 */
public final class ItemDefinition {

    /** How many item ids there are. */
    public static int totalItems;
    private static ItemDefinition[] cache;

    public String name;
    public int inventory_model = -1;
    public int[] stack_variant_id;
    private int[] stack_variant_size;
    private boolean stackable;
    public int equipped_model_male_1 = -1, equipped_model_male_2 = -1;
    public int equipped_model_female_1 = -1, equipped_model_female_2 = -1;
    private int equipped_model_male_3 = -1, equipped_model_female_3 = -1;
    public int modelZoom = 2000, rotation_x, rotation_y, rotation_z, translate_x, translate_yz;
    public int noted_item_id = -1, unnoted_item_id = -1;

    public static void init(FileArchive archive) {
        Buffer in = new Buffer(archive.readFile("items.dat"));
        // lookup bounds ids by totalItems, so it comes from the same count that sizes the array.
        totalItems = in.readUShort();
        cache = new ItemDefinition[totalItems];
        for (int id = 0; id < totalItems; id++) {
            cache[id] = new ItemDefinition();
            // Records have no lengths; each decode must consume exactly its own bytes for the next
            // id to start in the right place.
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
                // rotation_y indexes Rasterizer3D's 2048-entry tables in getSprite, so it must be
                // 0-2047 there; a negative short would throw.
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
                // A repeated opcode 6 replaces any earlier variants.
                stack_variant_id = new int[in.readUnsignedByte()];
                stack_variant_size = new int[stack_variant_id.length];
                for (int i = 0; i < stack_variant_id.length; i++) {
                    stack_variant_id[i] = in.readInt();
                    stack_variant_size[i] = in.readInt();
                }
            } else if (opcode == 7) {
                noted_item_id = in.readInt();
                unnoted_item_id = in.readInt();
            } else if (opcode == 8) {
                stackable = true;
            } else {
                throw new IllegalStateException("item opcode " + opcode);
            }
        }
    }

    /**
     * The item's model for a stack of this many, lit: the model of the last stack
     * variant whose least amount the stack reaches, else the inventory model; null
     * when it has none or the model isn't loaded.
     */
    public Model getModel(int amount) {
        if (stack_variant_id != null) {
            // Scans from the last variant back and takes the first whose amount is reached.
            // Example: amounts 2, 3 and 5 with a stack of 4 pick the second.
            for (int i = stack_variant_id.length - 1; i >= 0; i--) {
                if (amount >= stack_variant_size[i]) {
                    // Asked for amount 1, so the variant's own variants apply only if their least
                    // amount is 1 or below.
                    return lookup(stack_variant_id[i]).getModel(1);
                }
            }
        }
        Model model = Model.getModel(inventory_model);
        if (model != null) {
            model.light(64, 768, -50, -10, -50, true);
        }
        return model;
    }

    /**
     * The item's 32x32 inventory icon for a stack of this many, baked through the
     * stand-in renderer at the item's icon view and outlined in the colour (near-black
     * for 0); a stackable's icon has a {@code maxWidth} of 33. Null when it has no model.
     */
    public static Sprite getSprite(int id, int amount, int outlineColour) {
        ItemDefinition def = lookup(id);
        Model model = def == null ? null : def.getModel(amount);
        if (model == null) {
            return null;
        }
        Sprite icon = new Sprite(32, 32);
        // Saves the shared 2D and 3D drawing state, because baking the icon redirects both into
        // the icon's pixels. The finally block restores it even if rendering throws.
        int[] pixels = Rasterizer2D.pixels;
        int width = Rasterizer2D.width, height = Rasterizer2D.height;
        int left = Rasterizer2D.leftX, top = Rasterizer2D.topY, right = Rasterizer2D.rightX, bottom = Rasterizer2D.bottomY;
        int originX = Rasterizer3D.originViewX, originY = Rasterizer3D.originViewY;
        int[] scanOffsets = Rasterizer3D.scanOffsets;
        try {
            Rasterizer2D.initDrawingArea(32, 32, icon.myPixels);
            Rasterizer3D.useViewport();
            // Camera offset is zoom times the sine or cosine of rotation_y, shifted down 16
            // because the tables are scaled by 65536. Example: rotation_y 512 and zoom 2000 give
            // sine 2000 and cosine 0.
            int sine = Rasterizer3D.SINE[def.rotation_y] * def.modelZoom >> 16;
            int cosine = Rasterizer3D.COSINE[def.rotation_y] * def.modelZoom >> 16;
            model.render(def.rotation_x, def.rotation_z, def.rotation_y, def.translate_x,
                sine + model.modelBaseY / 2 + def.translate_yz, cosine + def.translate_yz);
        } finally {
            // Argument order matters: initDrawingArea takes height before width, and
            // setDrawingArea takes bottom, left, right, top.
            Rasterizer2D.initDrawingArea(height, width, pixels);
            Rasterizer2D.setDrawingArea(bottom, left, right, top);
            Rasterizer3D.originViewX = originX;
            Rasterizer3D.originViewY = originY;
            Rasterizer3D.scanOffsets = scanOffsets;
        }
        // The outline pass reads from a copy, so outline pixels written in this pass don't count
        // as drawn neighbours and thicken the outline.
        int[] drawn = icon.myPixels.clone();
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // A pixel is outlined when it is empty (0) and one of its four direct neighbours
                // inside the icon is drawn.
                if (drawn[y * 32 + x] == 0 && (x > 0 && drawn[y * 32 + x - 1] != 0 || x < 31 && drawn[y * 32 + x + 1] != 0
                        || y > 0 && drawn[y * 32 + x - 32] != 0 || y < 31 && drawn[y * 32 + x + 32] != 0)) {
                    // 0 is the transparent colour, so an outline colour of 0 is drawn as 1:
                    // near-black but visible.
                    icon.myPixels[y * 32 + x] = outlineColour == 0 ? 1 : outlineColour;
                }
            }
        }
        if (def.stackable) {
            // The pixels stay 32 wide; maxWidth 33 only marks the icon as a stackable's.
            icon.maxWidth = 33;
        }
        return icon;
    }

    public int equippedModelMale3() {
        return equipped_model_male_3;
    }

    public int equippedModelFemale3() {
        return equipped_model_female_3;
    }

    /** The worn models for a gender (0 male, 1 female), those that are set. */
    public int[] equippedModelIds(int gender) {
        // Any gender other than 0 gets the female models.
        int[] all = gender == 0
            ? new int[] { equipped_model_male_1, equipped_model_male_2, equipped_model_male_3 }
            : new int[] { equipped_model_female_1, equipped_model_female_2, equipped_model_female_3 };
        // Unset slots hold -1 and are dropped, so the result can be shorter than three or empty.
        return java.util.Arrays.stream(all).filter(id -> id >= 0).toArray();
    }
}
