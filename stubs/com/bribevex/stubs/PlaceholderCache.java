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
        {713, 734}, {736, 745}, {748, 749}, {752, 781}, {783, 787}, {789, 799},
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
        cache.put(0, 3, archive(Map.of("data", interfaces())));
        cache.put(0, 4, archive(runes()));
        for (int archive = 5; archive <= 6; archive++) {
            cache.put(0, archive, archive(new TreeMap<>()));
        }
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
            for (int value : new int[] {1200, 500, 0, 0, 0, 0}) {
                item.writeShort(value);
            }
            for (int gender = 4; gender <= 5; gender++) {
                item.write(gender);
                item.writeInt(2000 + k);
                item.writeInt(-1);
                item.writeInt(-1);
            }
        }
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

        Table underlays = new Table(1), overlays = new Table(1);
        underlays.at(0).write(1);
        underlays.at(0).writeShort(20 << 10 | 4 << 7 | 50);
        overlays.at(0).write(1);
        overlays.at(0).writeShort(8 << 10 | 2 << 7 | 70);
        files.put("underlays.dat", underlays.bytes());
        files.put("overlays.dat", overlays.bytes());
        files.put("objects.dat", new Table(1).bytes());
        return files;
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
