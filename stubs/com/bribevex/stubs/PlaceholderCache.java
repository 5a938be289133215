package com.bribevex.stubs;

import com.bribevex.cache.FileArchive;
import com.bribevex.cache.FileStore;
import com.bribevex.sign.SignLink;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * STAND-IN for the game's own data cache, which can't be had here. Writes
 * {@code Cache/} in exactly the formats the client's readers read
 * ({@link FileStore}, {@link FileArchive}, the fonts, the sprite store), with
 * plain placeholder content: fonts rendered from a system font, blank
 * sprites, and empty archives where the game's data would be.
 *
 * <p>Run from the client's directory: {@code java -cp ... com.bribevex.stubs.PlaceholderCache}.
 */
public final class PlaceholderCache {

    /** Every sprite id the client's code names; each gets a blank image. */
    private static final int[][] SPRITE_RANGES = {
        {142, 143}, {196, 196}, {644, 647}, {650, 661}, {663, 667}, {669, 669}, {673, 711},
        {713, 745}, {748, 749}, {752, 781}, {783, 787}, {789, 799},
        {801, 803}, {805, 821}, {824, 825}, {829, 831}, {836, 855}, {858, 858},
        {861, 867}, {869, 883},
    };
    private static final int SPRITE_SIZE = 32;

    /**
     * The items the programs and panels use by default: the fighters' gear,
     * the promo weapons, the login panel's stat icons (964, 526, 13307).
     */
    static final int[] ITEMS = {
        526, 964, 1215, 4151, 4675, 4708, 4712, 4714, 6585, 7462, 10370, 10372, 10551,
        10828, 11785, 11802, 11834, 11840, 12002, 13239, 13307, 21006, 21295, 22109, 27690,
    };
    /** Each worn item's slot, which shapes its worn and inventory models; the other items are held in the hand. */
    private static final int HEAD = 0, CAPE = 1, AMULET = 2, WEAPON = 3, BODY = 4, LEGS = 5, HANDS = 6, FEET = 7, HELD = 8;
    private static final int[][] WORN = {
        {HEAD, 4708, 10828}, {CAPE, 21295, 22109}, {AMULET, 6585, 12002},
        {WEAPON, 1215, 4151, 4675, 11785, 11802, 21006, 27690}, {BODY, 4712, 10370, 10551},
        {LEGS, 4714, 10372, 11834}, {HANDS, 7462}, {FEET, 11840, 13239},
    };
    /** A stackable: coins, and its stack variants {item, least amount}, drawn as piles of 2, 3 and 5 coins. */
    static final int COINS = 995;
    static final int[][] COIN_STACKS = {{996, 2}, {997, 100}, {998, 10000}};
    /** The default NPC: NpcCapture's. */
    static final int NPC = 316;
    /** Identity kits 0..8, the bare body's parts. */
    static final int KITS = 9;
    /**
     * The default animations, {id, frame group, frames, cycles per frame, loop offset}:
     * stand 808 and walk 819 loop, death 836 plays once, 1 is the graphic's.
     */
    static final int[][] ANIMATIONS = {
        {808, 1, 4, 6, 4}, {819, 2, 6, 4, 6}, {836, 3, 5, 8, -1}, {1, 4, 3, 5, -1},
    };

    /** Store (index file number) to file id to the file's bytes. */
    private final Map<Integer, TreeMap<Integer, byte[]>> stores = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        write();
        System.out.println("wrote the placeholder cache to " + new File(SignLink.findcachedir()).getAbsolutePath());
    }

    /** Writes the cache unless one is there already. */
    public static synchronized void ensure() throws IOException {
        if (!new File(SignLink.findcachedir(), "main_file_cache.dat").exists()) {
            write();
        }
    }

    public static synchronized void write() throws IOException {
        PlaceholderCache cache = new PlaceholderCache();
        cache.put(0, 1, archive(fonts()));
        cache.put(0, 2, archive(config()));
        for (int[] animation : ANIMATIONS) {
            cache.put(2, animation[1], gzip(frames(animation[2])));
        }
        for (Map.Entry<Integer, Shape> model : models().entrySet()) {
            cache.put(1, model.getKey(), gzip(model.getValue().bytes()));
        }
        cache.put(0, 3, archive(Map.of("data", interfaces())));
        cache.put(0, 4, archive(runes()));
        for (int archive = 5; archive <= 6; archive++) {
            cache.put(0, archive, archive(new TreeMap<>()));
        }
        cache.maps();
        File dir = new File(SignLink.findcachedir());
        cache.save(dir);
        sprites(new File(dir, "sprites"));
    }

    private void put(int store, int id, byte[] data) {
        stores.computeIfAbsent(store, s -> new TreeMap<>()).put(id, data);
    }

    /** The data file and idx0..idx4, each file laid in a chain of sectors. */
    private void save(File dir) throws IOException {
        dir.mkdirs();
        try (RandomAccessFile dat = new RandomAccessFile(new File(dir, "main_file_cache.dat"), "rw")) {
            dat.setLength(0);
            int sector = 1; // sector 0 stays empty: a first sector of 0 means no file
            for (int store = 0; store < 5; store++) {
                TreeMap<Integer, byte[]> files = stores.getOrDefault(store, new TreeMap<>());
                int count = files.isEmpty() ? 0 : files.lastKey() + 1;
                byte[] index = new byte[count * FileStore.INDEX_SIZE];
                for (Map.Entry<Integer, byte[]> file : files.entrySet()) {
                    int id = file.getKey();
                    byte[] data = file.getValue();
                    medium(index, id * FileStore.INDEX_SIZE, data.length);
                    medium(index, id * FileStore.INDEX_SIZE + 3, sector);
                    int chunk = FileStore.SECTOR_SIZE - FileStore.HEADER_SIZE;
                    for (int at = 0, part = 0; at < data.length; at += chunk, part++, sector++) {
                        byte[] block = new byte[FileStore.SECTOR_SIZE];
                        block[0] = (byte) (id >> 8);
                        block[1] = (byte) id;
                        block[2] = (byte) (part >> 8);
                        block[3] = (byte) part;
                        medium(block, 4, at + chunk < data.length ? sector + 1 : 0);
                        block[7] = (byte) (store + 1);
                        System.arraycopy(data, at, block, FileStore.HEADER_SIZE, Math.min(chunk, data.length - at));
                        dat.seek((long) sector * FileStore.SECTOR_SIZE);
                        dat.write(block);
                    }
                }
                try (RandomAccessFile idx = new RandomAccessFile(new File(dir, "main_file_cache.idx" + store), "rw")) {
                    idx.setLength(0);
                    idx.write(index);
                }
            }
        }
    }

    private static void medium(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 16);
        b[at + 1] = (byte) (value >> 8);
        b[at + 2] = (byte) value;
    }

    /** An archive of named files, as {@link FileArchive} reads it. */
    static byte[] archive(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new BZip2CompressorOutputStream(bytes))) {
            out.writeShort(files.size());
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.writeInt(FileArchive.hash(file.getKey()));
                out.writeInt(file.getValue().length);
            }
            for (byte[] file : files.values()) {
                out.write(file);
            }
        }
        return bytes.toByteArray();
    }

    /** The config archive's definitions, for the ids the programs use by default. */
    private static Map<String, byte[]> config() throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        Table items = new Table(ITEMS[ITEMS.length - 1] + 1);
        for (int k = 0; k < ITEMS.length; k++) {
            DataOutputStream item = items.at(ITEMS[k]);
            item.write(1);
            string(item, "Item " + ITEMS[k]);
            item.write(2);
            item.writeInt(1000 + k);
            item.write(3);
            for (int value : new int[] {1200, 400, 160, 0, 0, 0}) {
                item.writeShort(value);
            }
            for (int gender = 4; gender <= 5; gender++) {
                item.write(gender);
                item.writeInt(2000 + k);
                item.writeInt(-1);
                item.writeInt(-1);
            }
        }
        for (int k = 0; k <= COIN_STACKS.length; k++) {
            DataOutputStream item = items.at(k == 0 ? COINS : COIN_STACKS[k - 1][0]);
            item.write(1);
            string(item, "Item " + (k == 0 ? COINS : COIN_STACKS[k - 1][0]));
            item.write(2);
            item.writeInt(1100 + k);
            item.write(3);
            for (int value : new int[] {1000, 500, 300, 0, 0, 0}) {
                item.writeShort(value);
            }
        }
        DataOutputStream coins = items.at(COINS);
        coins.write(6);
        coins.write(COIN_STACKS.length);
        for (int[] stack : COIN_STACKS) {
            coins.writeInt(stack[0]);
            coins.writeInt(stack[1]);
        }
        coins.write(8);
        files.put("items.dat", items.bytes());

        Table npcs = new Table(NPC + 1);
        DataOutputStream npc = npcs.at(NPC);
        npc.write(1);
        string(npc, "Npc " + NPC);
        npc.write(2);
        npc.write(1);
        npc.writeInt(3000);
        npc.write(3);
        npc.write(1);
        npc.writeInt(3001);
        npc.write(4);
        npc.writeInt(808);
        npc.writeInt(819);
        files.put("npcs.dat", npcs.bytes());

        Table kits = new Table(KITS);
        for (int kit = 0; kit < KITS; kit++) {
            kits.at(kit).write(1);
            kits.at(kit).write(1);
            kits.at(kit).writeInt(4000 + kit);
        }
        files.put("kits.dat", kits.bytes());

        Table animations = new Table(836 + 1); // up to death 836, the highest id
        for (int[] a : ANIMATIONS) {
            DataOutputStream animation = animations.at(a[0]);
            animation.write(1);
            animation.write(a[2]);
            for (int frame = 0; frame < a[2]; frame++) {
                animation.writeInt(a[1] << 16 | frame);
                animation.writeShort(a[3]);
            }
            animation.write(2);
            animation.writeShort(a[4]);
        }
        files.put("animations.dat", animations.bytes());

        Table graphics = new Table(1);
        graphics.at(0).write(1);
        graphics.at(0).writeInt(5000);
        graphics.at(0).write(2);
        graphics.at(0).writeInt(1);
        files.put("graphics.dat", graphics.bytes());

        files.put("underlays.dat", floors(UNDERLAYS));
        files.put("overlays.dat", floors(OVERLAYS));
        files.put("objects.dat", objects());
        return files;
    }

    /** The floors, HSL16, floor id n at n-1: underlays grass, sand, earth; overlays path, water, vault stone. */
    static final int[] UNDERLAYS = {20 << 10 | 4 << 7 | 50, 9 << 10 | 3 << 7 | 80, 6 << 10 | 2 << 7 | 30};
    static final int[] OVERLAYS = {8 << 10 | 2 << 7 | 70, 42 << 10 | 5 << 7 | 55, 0 << 10 | 0 << 7 | 40};
    private static final int GRASS = 1, SAND = 2, EARTH = 3, PATH = 1, WATER = 2, VAULT = 3;

    private static byte[] floors(int[] colours) throws IOException {
        Table floors = new Table(colours.length);
        for (int i = 0; i < colours.length; i++) {
            floors.at(i).write(1);
            floors.at(i).writeShort(colours[i]);
        }
        return floors.bytes();
    }

    /**
     * The objects, {id, model}: a tree, a rock and a pillar stand on their tiles; flowers and
     * the markers are ground decorations, each marker with its minimap function as stored.
     */
    private static final int TREE = 1, ROCK = 2, PILLAR = 3, FLOWERS = 4;
    private static final int[][] OBJECTS = {{TREE, 6000}, {ROCK, 6001}, {PILLAR, 6002}, {FLOWERS, 6003},
        {5, 6004}, {6, 6004}, {7, 6004}, {8, 6004}};
    /** The minimap markers, {object, stored function, x, y}: four by the default place, one in the Vault. */
    static final int[][] MARKERS = {{5, 5, 1141, 1573}, {6, 13, 1146, 1578}, {7, 20, 1136, 1568},
        {8, 70, 1152, 1566}, {5, 5, 1066, 1550}};
    /** The landscape's placement types: standing on the tile, and ground decoration. */
    private static final int STANDING = 10, DECORATION = 22;

    private static byte[] objects() throws IOException {
        Table objects = new Table(OBJECTS.length + 1);
        for (int[] object : OBJECTS) {
            DataOutputStream out = objects.at(object[0]);
            out.write(1);
            out.write(1);
            out.writeInt(object[1]);
        }
        for (int k = 0; k < 4; k++) {
            objects.at(MARKERS[k][0]).write(4);
            objects.at(MARKERS[k][0]).writeShort(MARKERS[k][1]);
        }
        return objects.bytes();
    }

    /**
     * The map regions, {x, y}: the lobby island's six around the default place (1141,1573)
     * and the Vault's one around (1068,1548), whose neighbours to the west have no map.
     * Each region's terrain and landscape go to idx4 as files 2i and 2i + 1, listed in
     * {@code map_index} of the versionlist archive, in the layouts
     * {@link com.bribevex.scene.MapRegion} reads.
     */
    static final int[][] REGIONS = {{16, 24}, {17, 23}, {17, 24}, {17, 25}, {18, 23}, {18, 24}, {18, 25}};

    private void maps() throws IOException {
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(index);
        out.writeShort(REGIONS.length);
        List<int[]> placed = placements();
        for (int i = 0; i < REGIONS.length; i++) {
            int rx = REGIONS[i][0], ry = REGIONS[i][1];
            out.writeShort(rx << 8 | ry);
            out.writeShort(2 * i);
            out.writeShort(2 * i + 1);
            ByteArrayOutputStream terrain = new ByteArrayOutputStream();
            for (int z = 0; z < 4; z++) {
                for (int x = rx * 64; x < rx * 64 + 64; x++) {
                    for (int y = ry * 64; y < ry * 64 + 64; y++) {
                        for (int value : z == 0 ? ground(x, y) : new int[4]) {
                            terrain.write(value);
                        }
                    }
                }
            }
            put(4, 2 * i, gzip(terrain.toByteArray()));
            List<int[]> inRegion = new ArrayList<>();
            for (int[] p : placed) {
                if (p[1] >> 6 == rx && p[2] >> 6 == ry) {
                    inRegion.add(new int[] {p[0], (p[1] & 63) << 6 | p[2] & 63, p[3] << 2 | p[4]});
                }
            }
            put(4, 2 * i + 1, gzip(landscape(inRegion)));
        }
        put(0, 5, archive(Map.of("map_index", index.toByteArray())));
    }

    /** Plane 0 of a map tile: {height in steps of 8, underlay, overlay, flags (1 blocked)}. */
    private static int[] ground(int x, int y) {
        if (x < 17 * 64) {
            boolean room = Math.abs(x - 1068) <= 6 && Math.abs(y - 1548) <= 6;
            return new int[] {0, EARTH, room ? VAULT : 0, 0};
        }
        // The island: a dome of grass ringed with sand in the water, the dais by the spawn
        // tile (1152,1560) level, and a causeway running north across the water.
        double d = Math.hypot(x - 1150, y - 1572);
        boolean dais = Math.abs(x - 1152) <= 3 && Math.abs(y - 1560) <= 3;
        boolean causeway = Math.abs(x - 1152) <= 1 && y > 1572;
        if (d > 34) {
            return causeway ? new int[] {0, SAND, PATH, 0} : new int[] {0, SAND, WATER, 1};
        }
        int height = (int) (34 - (dais ? Math.hypot(1152 - 1150, 1560 - 1572) : d));
        return new int[] {height, d > 30 ? SAND : GRASS, dais || causeway ? PATH : 0, 0};
    }

    /** Every object placed, {id, x, y, type, rotation}. */
    private static List<int[]> placements() {
        List<int[]> placed = new ArrayList<>();
        for (int x = 1120; x < 1180; x++) {
            for (int y = 1540; y < 1604; y++) {
                // Trees and rocks on the island, clear of the dais and causeway's strip.
                boolean clear = Math.hypot(x - 1150, y - 1572) < 28 && Math.abs(x - 1152) > 4;
                if (clear && (x * 7 + y * 11 ^ x * y) % 29 == 0) {
                    placed.add(new int[] {TREE, x, y, STANDING, (x + y) & 3});
                } else if (clear && (x * 7 + y * 11 ^ x * y) % 29 == 9) {
                    placed.add(new int[] {ROCK, x, y, STANDING, x & 3});
                }
            }
        }
        for (int[] corner : new int[][] {{1148, 1556}, {1156, 1556}, {1148, 1564}, {1156, 1564},
                {1062, 1542}, {1074, 1542}, {1062, 1554}, {1074, 1554}}) {
            placed.add(new int[] {PILLAR, corner[0], corner[1], STANDING, 0});
        }
        placed.add(new int[] {FLOWERS, 1143, 1571, DECORATION, 0});
        placed.add(new int[] {FLOWERS, 1139, 1575, DECORATION, 1});
        for (int[] marker : MARKERS) {
            placed.add(new int[] {marker[0], marker[2], marker[3], DECORATION, 0});
        }
        return placed;
    }

    /** A landscape file of placements {id, position, type << 2 | rotation}. */
    private static byte[] landscape(List<int[]> placements) {
        placements.sort((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int id = -1, position = 0;
        for (int[] p : placements) {
            if (p[0] != id) {
                if (id != -1) {
                    out.write(0);
                }
                smart(out, p[0] - id);
                id = p[0];
                position = 0;
            }
            smart(out, p[1] - position + 1);
            position = p[1];
            out.write(p[2]);
        }
        if (id != -1) {
            out.write(0);
        }
        out.write(0);
        return out.toByteArray();
    }

    private static void smart(ByteArrayOutputStream out, int value) {
        if (value < 128) {
            out.write(value);
        } else {
            out.write(value + 32768 >> 8);
            out.write(value & 0xFF);
        }
    }

    /**
     * A frame group, as {@link com.bribevex.cache.anim.Frame} reads it: each frame sets
     * the origin on vertex group 1, moves group 1 and turns group 2, a step further
     * than the frame before.
     */
    private static byte[] frames(int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        for (int frame = 0; frame < count; frame++) {
            out.write(3);
            int[][] transforms = {{0, 1, 0, 0, 0}, {1, 1, 0, -6 * frame, 10 * frame}, {2, 2, 96 * frame, 0, 0}};
            for (int[] t : transforms) {
                out.write(t[0]);
                out.write(1);
                out.write(t[1]);
                out.writeShort(t[2]);
                out.writeShort(t[3]);
                out.writeShort(t[4]);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The models the definitions name, by id: 1000 + k each item's inventory model
     * and 2000 + k its worn one (k its place in ITEMS), 1100.. the coin piles, 3000
     * and 3001 the NPC's body and head, 4000 + n identity kit n's body part, 5000
     * the graphic's, 6000.. the objects'. A figure stands 200 high facing -Z; the frames move label 1
     * (head and trunk, and what is worn on them) and turn label 2 (arms, hands and
     * what they hold) about label 1's centre, and leave label 0 (legs, feet).
     */
    private static Map<Integer, Shape> models() {
        Map<Integer, Shape> models = new TreeMap<>();
        for (int k = 0; k < ITEMS.length; k++) {
            int colour = (k * 11 % 64) << 10 | 5 << 7 | 70;
            models.put(1000 + k, worn(kind(ITEMS[k]), colour).fit(60));
            models.put(2000 + k, worn(kind(ITEMS[k]), colour));
        }
        int[] piles = {1, 2, 3, 5};
        for (int k = 0; k < piles.length; k++) {
            Shape pile = new Shape();
            for (int i = 0; i < piles[k]; i++) {
                pile.box(-20 + i * 5, -6 * i - 6, -20 + i * 3, 20 + i * 5, -6 * i, 20 + i * 3, 8 << 10 | 6 << 7 | 80, 0);
            }
            models.put(1100 + k, pile);
        }
        Shape npc = new Shape();
        for (int kit = 0; kit < KITS; kit++) {
            Shape part = new Shape();
            models.put(4000 + kit, kit(part, kit, 4 << 10 | 3 << 7 | 80, 40 << 10 | 4 << 7 | 55));
            kit(npc, kit, 16 << 10 | 4 << 7 | 60, 52 << 10 | 3 << 7 | 45);
        }
        models.put(3000, npc);
        models.put(3001, new Shape().box(-30, -70, -30, 30, 0, 30, 16 << 10 | 4 << 7 | 60, 0)
            .box(-18, -50, -34, -6, -40, -30, 10, 0).box(6, -50, -34, 18, -40, -30, 10, 0)
            .box(-12, -22, -34, 12, -16, -30, 0 << 10 | 6 << 7 | 40, 0));
        Shape burst = new Shape().box(-10, -60, -10, 10, -40, 10, 10 << 10 | 7 << 7 | 100, 1);
        for (int side = -1; side <= 1; side += 2) {
            burst.wedge(side * 40 - 6, -80, -4, side * 40 + 6, -20, 4, 6 << 10 | 7 << 7 | 80, 2);
            burst.wedge(-4, -80, side * 40 - 6, 4, -20, side * 40 + 6, 6 << 10 | 7 << 7 | 80, 2);
        }
        models.put(5000, burst);
        objectModels(models);
        return models;
    }

    /** The objects' models: 6000 a tree, 6001 a rock, 6002 a pillar, 6003 flowers, 6004 a marker's plate. */
    private static void objectModels(Map<Integer, Shape> models) {
        models.put(6000, new Shape().box(-12, -110, -12, 12, 0, 12, 6 << 10 | 4 << 7 | 35, 0)
            .wedge(-70, -300, -70, 70, -100, 70, 24 << 10 | 4 << 7 | 26, 0));
        models.put(6001, new Shape().wedge(-45, -60, -40, 45, 0, 40, 0 << 10 | 0 << 7 | 60, 0));
        models.put(6002, new Shape().box(-18, -320, -18, 18, 0, 18, 8 << 10 | 1 << 7 | 90, 0)
            .box(-26, -344, -26, 26, -320, 26, 8 << 10 | 1 << 7 | 75, 0));
        Shape flowers = new Shape();
        for (int i = 0; i < 4; i++) {
            int x = (i & 1) * 50 - 35, z = (i >> 1) * 50 - 35;
            flowers.box(x, -18, z, x + 20, 0, z + 20, (i * 16) << 10 | 6 << 7 | 70, 0);
        }
        models.put(6003, flowers);
        models.put(6004, new Shape().box(-48, -6, -48, 48, 0, 48, 11 << 10 | 7 << 7 | 70, 0));
    }

    private static int kind(int item) {
        for (int[] slot : WORN) {
            for (int i = 1; i < slot.length; i++) {
                if (slot[i] == item) {
                    return slot[0];
                }
            }
        }
        return HELD;
    }

    /** An item's worn model, placed on the figure. */
    private static Shape worn(int kind, int colour) {
        int dark = colour & ~127 | 30;
        switch (kind) {
            case HEAD: return new Shape().wedge(-17, -216, -17, 17, -168, 17, colour, 1);
            case CAPE: return new Shape().box(-20, -152, 12, 20, -50, 17, colour, 1);
            case AMULET: return new Shape().wedge(-7, -152, -16, 7, -136, -12, colour, 1);
            case WEAPON: return new Shape().box(24, -96, -4, 30, -84, 4, dark, 2).box(23, -100, -12, 31, -96, 12, dark, 2)
                .box(25, -170, -7, 29, -100, 7, colour, 2).wedge(25, -186, -7, 29, -170, 7, colour, 2);
            case BODY: return new Shape().box(-24, -154, -14, 24, -92, 14, colour, 1)
                .box(-34, -154, -10, -22, -100, 10, colour, 2).box(22, -154, -10, 34, -100, 10, colour, 2);
            case LEGS: return new Shape().box(-20, -98, -12, -2, -14, 12, colour, 0).box(2, -98, -12, 20, -14, 12, colour, 0);
            case HANDS: return new Shape().box(-34, -100, -9, -21, -82, 9, colour, 2).box(21, -100, -9, 34, -82, 9, colour, 2);
            case FEET: return new Shape().box(-19, -14, -18, -2, 0, 12, colour, 0).box(2, -14, -18, 19, 0, 12, colour, 0);
            default: return new Shape().box(22, -100, -8, 34, -84, 8, colour, 2);
        }
    }

    /** Identity kit n's body part, added to the shape: head, neck, shoulders, torso, arms, legs, belt, hands, feet. */
    private static Shape kit(Shape shape, int kit, int skin, int cloth) {
        int dark = cloth & ~127 | 25;
        switch (kit) {
            case 0: return shape.box(-14, -200, -14, 14, -166, 14, skin, 1).box(-15, -206, -15, 15, -198, 15, dark, 1);
            case 1: return shape.box(-6, -168, -6, 6, -152, 6, skin, 1);
            case 2: return shape.wedge(-28, -162, -12, 28, -150, 12, cloth, 1);
            case 3: return shape.box(-22, -152, -12, 22, -96, 12, cloth, 1);
            case 4: return shape.box(-32, -150, -8, -22, -98, 8, cloth, 2).box(22, -150, -8, 32, -98, 8, cloth, 2);
            case 5: return shape.box(-18, -98, -10, -3, -12, 10, dark, 0).box(3, -98, -10, 18, -12, 10, dark, 0);
            case 6: return shape.box(-23, -102, -13, 23, -94, 13, dark, 1);
            case 7: return shape.box(-31, -98, -7, -23, -86, 7, skin, 2).box(23, -98, -7, 31, -86, 7, skin, 2);
            default: return shape.box(-17, -12, -16, -4, 0, 10, dark, 0).box(4, -12, -16, 17, 0, 10, dark, 0);
        }
    }

    /**
     * A placeholder model in the layout {@link com.bribevex.entity.model.Model} reads, made of
     * boxes and wedges, each face wound so that (b - a) x (c - a) points out of its solid.
     */
    private static final class Shape {
        /** x, y, z, label; and a, b, c, colour, label. */
        private final List<int[]> vertices = new ArrayList<>(), faces = new ArrayList<>();

        Shape box(int x0, int y0, int z0, int x1, int y1, int z1, int colour, int label) {
            return solid(x0, y0, z0, x1, y1, z1, colour, label, false);
        }

        /** A box whose top (y0) narrows to a ridge along Z. */
        Shape wedge(int x0, int y0, int z0, int x1, int y1, int z1, int colour, int label) {
            return solid(x0, y0, z0, x1, y1, z1, colour, label, true);
        }

        private Shape solid(int x0, int y0, int z0, int x1, int y1, int z1, int colour, int label, boolean ridge) {
            int first = vertices.size();
            for (int i = 0; i < 8; i++) {
                int x = ridge && (i & 2) == 0 ? (x0 + x1) / 2 : (i & 1) == 0 ? x0 : x1;
                vertices.add(new int[] {x, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1, label});
            }
            int[] centre = {(x0 + x1) / 2, (y0 + y1) / 2, (z0 + z1) / 2};
            for (int[] q : new int[][] {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}}) {
                for (int[] t : new int[][] {{q[0], q[1], q[2]}, {q[0], q[2], q[3]}}) {
                    int[] a = vertices.get(first + t[0]), b = vertices.get(first + t[1]), c = vertices.get(first + t[2]);
                    long[] n = cross(a, b, c);
                    long out = 0;
                    for (int axis = 0; axis < 3; axis++) {
                        out += n[axis] * ((a[axis] + b[axis] + c[axis]) / 3 - centre[axis]);
                    }
                    if (n[0] != 0 || n[1] != 0 || n[2] != 0) {
                        faces.add(out > 0 ? new int[] {first + t[0], first + t[1], first + t[2], colour, label}
                            : new int[] {first + t[0], first + t[2], first + t[1], colour, label});
                    }
                }
            }
            return this;
        }

        private static long[] cross(int[] a, int[] b, int[] c) {
            long ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
            long vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
            return new long[] {uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
        }

        /** Stands the shape on the origin, centred, its longest side scaled to {@code size}. */
        Shape fit(int size) {
            int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
            int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            for (int[] v : vertices) {
                for (int axis = 0; axis < 3; axis++) {
                    min[axis] = Math.min(min[axis], v[axis]);
                    max[axis] = Math.max(max[axis], v[axis]);
                }
            }
            int longest = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
            for (int[] v : vertices) {
                v[0] = (v[0] - (min[0] + max[0]) / 2) * size / longest;
                v[1] = (v[1] - max[1]) * size / longest;
                v[2] = (v[2] - (min[2] + max[2]) / 2) * size / longest;
            }
            return this;
        }

        byte[] bytes() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(vertices.size());
            out.writeShort(faces.size());
            for (int[] v : vertices) {
                out.writeShort(v[0]);
                out.writeShort(v[1]);
                out.writeShort(v[2]);
                out.write(v[3]);
            }
            for (int[] f : faces) {
                for (int value : Arrays.copyOf(f, 4)) {
                    out.writeShort(value);
                }
                out.write(f[4]);
            }
            return bytes.toByteArray();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static void string(DataOutputStream out, String text) throws IOException {
        out.writeBytes(text);
        out.write(10);
    }

    /** A definitions file: a 2-byte count, then each id's opcodes ended by 0 (an empty record is just the 0). */
    private static final class Table {
        private final ByteArrayOutputStream[] records;

        Table(int count) {
            records = new ByteArrayOutputStream[count];
        }

        DataOutputStream at(int id) {
            if (records[id] == null) {
                records[id] = new ByteArrayOutputStream();
            }
            return new DataOutputStream(records[id]);
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(records.length >> 8);
            out.write(records.length);
            for (ByteArrayOutputStream record : records) {
                if (record != null) {
                    out.writeBytes(record.toByteArray());
                }
                out.write(0);
            }
            return out.toByteArray();
        }
    }

    /**
     * The base interfaces the builders extend, as {@link com.bribevex.graphics.widget.Widget}
     * reads them: the spellbook 1151 and autocast tab 1829 (sixteen stock buttons), the skull
     * tab 32000 with its title bar and footer, the rune icons 30003-30006 (fire, water, air,
     * earth), and the quest journal 8134 with its lines 8144-8194 in a scrolling list.
     */
    private static byte[] interfaces() throws IOException {
        Interfaces w = new Interfaces();
        w.container(1151, 190, 261, 0, new int[][] {{1152, 0, 0}});
        w.box(1152, 1151, 190, 261, 0x3e3529, true);

        int[][] stock = new int[16][];
        for (int i = 0; i < 16; i++) {
            stock[i] = new int[] {1830 + i, 24 + i % 4 * 40, 0};
        }
        w.container(1829, 190, 261, 0, stock);
        for (int i = 0; i < 16; i++) {
            w.box(1830 + i, 1829, 20, 20, 0x9a8d72, false);
        }

        w.container(32000, 190, 261, 0, new int[][] {{32001, 0, 0}, {32002, 95, 4}, {32003, 95, 246}});
        w.box(32001, 32000, 190, 261, 0x3e3529, true);
        w.text(32002, 32000, 2, 0xff981f, true, true);
        w.text(32003, 32000, 0, 0x9a8d72, true, true);

        String[] runes = {"fire", "water", "air", "earth"};
        for (int i = 0; i < runes.length; i++) {
            w.header(30003 + i, 30003 + i, 5, 24, 24);
            string(w.out, "rune_" + runes[i]);
        }

        int lines = 8194 - 8144 + 1;
        w.container(8134, 512, 334, 0, new int[][] {{8135, 0, 0}, {8136, 16, 16}});
        w.box(8135, 8134, 512, 334, 0xd8c9a8, true);
        int[][] rows = new int[lines][];
        for (int i = 0; i < lines; i++) {
            rows[i] = new int[] {8144 + i, 0, i * 14};
        }
        w.container(8136, 480, 302, lines * 14, rows);
        for (int i = 0; i < lines; i++) {
            w.text(8144 + i, 8136, 1, 0x000000, false, false);
        }
        return w.bytes();
    }

    /** The interface archive's {@code data}: a 2-byte count, then the widget records. */
    private static final class Interfaces {
        private final ByteArrayOutputStream records = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(records);
        private int count;

        void header(int id, int parent, int type, int width, int height) throws IOException {
            count++;
            out.writeInt(id);
            out.writeInt(parent);
            out.write(type);
            out.writeShort(width);
            out.writeShort(height);
        }

        /** A container; each child is {id, x, y}. */
        void container(int id, int width, int height, int scrollMax, int[][] children) throws IOException {
            header(id, id, 0, width, height);
            out.writeShort(scrollMax);
            out.writeShort(children.length);
            for (int[] child : children) {
                out.writeInt(child[0]);
                out.writeShort(child[1]);
                out.writeShort(child[2]);
            }
        }

        void box(int id, int parent, int width, int height, int colour, boolean filled) throws IOException {
            header(id, parent, 3, width, height);
            out.writeInt(colour);
            out.write(filled ? 1 : 0);
        }

        /** Empty text, which the server fills in, in font 0 small, 1 regular or 2 bold. */
        void text(int id, int parent, int font, int colour, boolean centred, boolean shadow) throws IOException {
            header(id, parent, 4, 0, 0);
            string(out, "");
            out.write(font);
            out.writeInt(colour);
            out.write(centred ? 1 : 0);
            out.write(shadow ? 1 : 0);
        }

        byte[] bytes() {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(count >> 8);
            file.write(count);
            file.writeBytes(records.toByteArray());
            return file.toByteArray();
        }
    }

    /** The media archive: a disc in each rune's colour, the image of its icon. */
    private static Map<String, byte[]> runes() throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        String[] names = {"fire", "water", "air", "earth"};
        int[] colours = {0xd8401c, 0x2f62d0, 0xe8e8e8, 0x7a5a2c};
        for (int i = 0; i < names.length; i++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(24);
            out.writeShort(24);
            for (int y = 0; y < 24; y++) {
                for (int x = 0; x < 24; x++) {
                    int dx = x - 12, dy = y - 12;
                    out.writeInt(dx * dx + dy * dy < 100 ? colours[i] : 0);
                }
            }
            files.put("rune_" + names[i] + ".dat", bytes.toByteArray());
        }
        return files;
    }

    /** The title archive's fonts, their glyphs rendered from a system font. */
    private static Map<String, byte[]> fonts() {
        Map<String, byte[]> files = new TreeMap<>();
        files.put("p11_full.dat", font(new Font(Font.SANS_SERIF, Font.PLAIN, 11)));
        files.put("p12_full.dat", font(new Font(Font.SANS_SERIF, Font.PLAIN, 12)));
        files.put("b12_full.dat", font(new Font(Font.SANS_SERIF, Font.BOLD, 12)));
        files.put("q8_full.dat", font(new Font(Font.SERIF, Font.BOLD, 16)));
        return files;
    }

    /** One font file in the layout {@link com.bribevex.graphics.GameFont} reads. */
    private static byte[] font(Font font) {
        int cell = font.getSize() * 2;
        BufferedImage image = new BufferedImage(cell, cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(Color.BLACK);
        g.setColor(Color.WHITE);
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();
        int baseline = metrics.getAscent() + 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(metrics.getAscent() + metrics.getDescent());
        for (int c = 0; c < 256; c++) {
            g.clearRect(0, 0, cell, cell);
            boolean printable = c >= 32 && c != 127 && (c < 128 || c >= 160) && font.canDisplay(c);
            if (printable) {
                g.drawString(String.valueOf((char) c), 2, baseline);
            }
            int x0 = cell, y0 = cell, x1 = -1, y1 = -1;
            for (int y = 0; y < cell; y++) {
                for (int x = 0; x < cell; x++) {
                    if ((image.getRGB(x, y) & 0xFF) >= 128) {
                        x0 = Math.min(x0, x);
                        y0 = Math.min(y0, y);
                        x1 = Math.max(x1, x);
                        y1 = Math.max(y1, y);
                    }
                }
            }
            int w = x1 < 0 ? 0 : x1 - x0 + 1, h = x1 < 0 ? 0 : y1 - y0 + 1;
            out.write(printable ? metrics.charWidth(c) : 0);
            out.write(w);
            out.write(h);
            out.write(x1 < 0 ? 0 : x0 - 2);
            out.write(x1 < 0 ? 0 : y0 - baseline);
            for (int y = y0; y < y0 + h; y++) {
                for (int x = x0; x < x0 + w; x++) {
                    out.write((image.getRGB(x, y) & 0xFF) >= 128 ? 1 : 0);
                }
            }
        }
        g.dispose();
        return out.toByteArray();
    }

    /** A blank placeholder PNG for every sprite id the code names. */
    private static void sprites(File dir) throws IOException {
        dir.mkdirs();
        BufferedImage blank = new BufferedImage(SPRITE_SIZE, SPRITE_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int[] range : SPRITE_RANGES) {
            for (int id = range[0]; id <= range[1]; id++) {
                ImageIO.write(blank, "png", new File(dir, id + ".png"));
            }
        }
    }
}
