package com.bribevex.headless;

import com.bribevex.Configuration;
import com.bribevex.io.Buffer;
import com.bribevex.io.PacketConstants;
import com.bribevex.net.IsaacCipher;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A client with no graphics. It logs in through the normal login protocol and
 * sends the same opcodes a player's client would, but renders nothing: only
 * the interface state the server pushes is tracked.
 */
public final class HeadlessClient implements Closeable {

    private static final int LOGIN_SUCCESSFUL = 2;

    /** Interval between keep-alive bytes. */
    private static final long KEEP_ALIVE_MS = 5000L;

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final IsaacCipher outCipher;
    private final IsaacCipher inCipher;

    /** Everything interface-shaped the server has told us, as of now. */
    public static final class Snapshot {
        private final int openInterface;
        private final int walkableInterface;
        private final int chatboxInterface;
        private final Map<Integer, String> strings;
        private final Map<Integer, int[]> items;
        /** Full contents of a container interface: item+amount per slot. */
        private final Map<Integer, int[]> containers;
        private final Map<Integer, int[]> models;
        /** Current appearance the server sent for the player. */
        private final int[] figure;
        /** Recolour targets, 5 bits per channel expanded to 24-bit RGB. */
        private final Map<Integer, Integer> colours;
        private final Map<Integer, Integer> configs;
        private final Map<Integer, Boolean> hidden;
        private final Map<Integer, int[]> offsets;
        private final List<String> messages;
        /** Last pushed killcam blob, or null. */
        private final byte[] killcam;
        /** Last stand-exhibit snapshot, or null when torn down. */
        private final Object[] standExhibit;
        /** Active boost banner {@code tier,secs,source}, or null when none loaded. */
        private final Object[] boostBanner;
        /** Last world-render region {@code baseX,baseY}, or null until the first region packet. */
        private final int[] region;
        /** Every kill feed, rank-up and share-card notification, oldest first. */
        private final List<Object[]> killFeeds;
        private final List<int[]> rankUps;
        private final List<String> shareLinks;

        private Snapshot(int openInterface, int walkableInterface, int chatboxInterface,
                         Map<Integer, String> strings, Map<Integer, int[]> items,
                         Map<Integer, int[]> containers, Map<Integer, int[]> models,
                         Map<Integer, Integer> colours,
                         int[] figure, Map<Integer, Integer> configs, Map<Integer, Boolean> hidden,
                         Map<Integer, int[]> offsets, List<String> messages, byte[] killcam,
                         Object[] standExhibit, Object[] boostBanner, int[] region,
                         List<Object[]> killFeeds, List<int[]> rankUps, List<String> shareLinks) {
            this.openInterface = openInterface;
            this.walkableInterface = walkableInterface;
            this.chatboxInterface = chatboxInterface;
            this.strings = strings;
            this.items = items;
            this.containers = containers;
            this.models = models;
            this.colours = colours;
            this.figure = figure;
            this.configs = configs;
            this.hidden = hidden;
            this.offsets = offsets;
            this.messages = messages;
            this.killcam = killcam;
            this.standExhibit = standExhibit;
            this.boostBanner = boostBanner;
            this.region = region;
            this.killFeeds = killFeeds;
            this.rankUps = rankUps;
            this.shareLinks = shareLinks;
        }

        /** Kill feeds as {@code {killer, victim, killerCb, victimCb, weapon, finalHit, streak, hpLeft}}. */
        public List<Object[]> killFeeds() { return killFeeds; }
        /** Rank-up cards as {@code {tier, rating, progress}}. */
        public List<int[]> rankUps() { return rankUps; }
        /** Killcam share links. */
        public List<String> shareLinks() { return shareLinks; }

        /** Last world-render region as {@code {baseX,baseY}}, or null. */
        public int[] region() { return region == null ? null : region.clone(); }

        /** Last pushed killcam blob, or null. */
        public byte[] killcam() { return killcam == null ? null : killcam.clone(); }

        /** Stand snapshot, or null when torn down. */
        public Object[] standExhibit() { return standExhibit == null ? null : standExhibit.clone(); }

        /** Active boost banner {@code {tier,secs,source}}, or null when none loaded. */
        public Object[] boostBanner() { return boostBanner == null ? null : boostBanner.clone(); }

        public int openInterface() { return openInterface; }
        public int walkableInterface() { return walkableInterface; }
        public int chatboxInterface() { return chatboxInterface; }

        public String string(int widget) { return strings.get(widget); }
        public Map<Integer, String> strings() { return strings; }
        /** {@code item, amount} for a widget acting as a one-slot item view. */
        public int[] item(int widget) { return items.get(widget); }
        public Map<Integer, int[]> items() { return items; }

        /**
         * Full contents of a container interface, as interleaved
         * {@code item, amount} pairs indexed by slot. The item is the wire id
         * minus one (-1 for empty).
         */
        public int[] container(int widget) { return containers.get(widget); }
        public Map<Integer, int[]> containers() { return containers; }

        /**
         * The slot currently holding {@code itemId} in a container interface,
         * or -1.
         */
        public int slotOf(int widget, int itemId) {
            int[] contents = containers.get(widget);
            if (contents == null) {
                return -1;
            }
            // Each slot is two ints, item then amount, so slot n starts at index 2n. Asking for -1
            // finds the first empty slot.
            for (int slot = 0; slot * 2 < contents.length; slot++) {
                if (contents[slot * 2] == itemId) {
                    return slot;
                }
            }
            return -1;
        }
        /** 24-bit RGB the server repainted a widget to, or null. */
        public Integer colour(int widget) { return colours.get(widget); }
        public Map<Integer, Integer> colours() { return colours; }
        /** Current look (two header bytes, twelve appearance slots, then five colours), or null. */
        public int[] figure() { return figure; }
        /** {@code item, scale} the server put on a model widget. */
        public int[] model(int widget) { return models.get(widget); }
        public Map<Integer, int[]> models() { return models; }
        public Integer config(int id) { return configs.get(id); }
        public Boolean hidden(int widget) { return hidden.get(widget); }
        /** Every widget the server has explicitly hidden or shown. */
        public Map<Integer, Boolean> hiddenWidgets() { return hidden; }

        /** Server-set X/Y offset for a widget. */
        public int[] offset(int widget) { return offsets.get(widget); }
        public Map<Integer, int[]> offsets() { return offsets; }

        /** True when the server has explicitly un-hidden the widget. */
        public boolean showing(int widget) {
            // A widget the server never mentioned gives false here, the same as one it hid.
            return Boolean.FALSE.equals(hidden.get(widget));
        }

        public List<String> messages() { return messages; }

        /**
         * A case-sensitive substring match over every message since login; messages are never
         * cleared. An empty fragment matches as soon as any message exists.
         */
        public boolean sawMessage(String fragment) {
            for (String message : messages) {
                if (message.contains(fragment)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A predicate over interface state, evaluated against a fresh snapshot
     * on each poll.
     */
    public interface Condition {
        boolean test(Snapshot snapshot);
    }

    /**
     * Guards every interface-state field below. Socket writes lock on out instead, so sending
     * never waits on dispatch.
     */
    private final Object lock = new Object();
    private final Map<Integer, String> strings = new LinkedHashMap<>();
    private final Map<Integer, int[]> items = new LinkedHashMap<>();
    private final Map<Integer, int[]> containers = new LinkedHashMap<>();
    private final Map<Integer, int[]> models = new LinkedHashMap<>();
    private final Map<Integer, Integer> colours = new LinkedHashMap<>();
    private final Map<Integer, Integer> configs = new HashMap<>();
    private final Map<Integer, Boolean> hidden = new LinkedHashMap<>();
    private final Map<Integer, int[]> offsets = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Object[]> killFeeds = new ArrayList<>();
    private final List<int[]> rankUps = new ArrayList<>();
    private final List<String> shareLinks = new ArrayList<>();
    private int[] figure;
    private byte[] killcam; // last pushed killcam blob (null until the first, or once cleared)
    private Object[] standExhibit; // last stand snapshot (null when torn down)
    private Object[] boostBanner; // active boost banner {tier,secs,source} (null when none loaded)
    private int[] region; // last world-render region {baseX, baseY} (null until the first region packet)
    /**
     * -1 means no interface of that kind is open.
     */
    private int openInterface = -1;
    private int walkableInterface = -1;
    private int chatboxInterface = -1;

    private volatile boolean running = true;
    private volatile IOException failure;

    /** Rights from the login response. */
    public final int rights;

    private HeadlessClient(Socket socket, DataInputStream in, OutputStream out,
                           IsaacCipher outCipher, IsaacCipher inCipher, int rights) {
        this.socket = socket;
        this.in = in;
        this.out = out;
        this.outCipher = outCipher;
        this.inCipher = inCipher;
        this.rights = rights;
        startReader();
        startKeepAlive();
    }

    /**
     * Connects and logs in, using the {@code headless.host} and
     * {@code headless.port} properties (default: the local server).
     */
    public static HeadlessClient login(String username, String password) throws IOException {
        String host = System.getProperty("headless.host", "127.0.0.1");
        // Integer.getInteger falls back to the default when the property is missing or is not a
        // number.
        int port = Integer.getInteger("headless.port", Configuration.SERVER_PORT);
        return login(host, port, username, password);
    }

    public static HeadlessClient login(String host, int port, String username, String password)
            throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
            // There is no UI and no thread watching the wall clock. A timeout is
            // how a stalled server becomes a loud failure instead of a hang.
            socket.setSoTimeout(30000);
            socket.setTcpNoDelay(true);

            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();

            out.write(14); // LOGIN_REQUEST
            out.flush();

            // Any status other than 0 ends the attempt before a seed is read.
            int status = in.readUnsignedByte();
            if (status != 0) {
                // The catch below closes the socket again; closing an already closed Socket has no
                // effect.
                socket.close();
                throw new IOException("login request refused, status=" + status);
            }

            // The server's half of the session keys.
            long serverSeed = in.readLong();
            // The two client words are random values in 0..99999998; the other two are the
            // server's seed split into its high and low halves.
            SecureRandom random = new SecureRandom();
            int[] seed = new int[4];
            seed[0] = random.nextInt(99999999);
            seed[1] = random.nextInt(99999999);
            seed[2] = (int) (serverSeed >> 32);
            seed[3] = (int) serverSeed;

            Buffer block = new Buffer(new byte[512]);
            block.writeByte(10);
            for (int i = 0; i < 4; i++) {
                block.writeInt(seed[i]);
            }
            block.writeInt(8784521);
            block.writeString(username);
            block.writeString(password);
            block.encryptRSAContent();

            Buffer login = new Buffer(new byte[1024]);
            login.writeByte(16); // NEW_CONNECTION
            // The length covers the block plus the 255 and 0 bytes written next, and is sent as a
            // single byte.
            login.writeByte(block.currentPosition + 2);
            login.writeByte(255);
            login.writeByte(0);
            for (int i = 0; i < block.currentPosition; i++) {
                login.writeByte(block.payload[i]);
            }
            out.write(login.payload, 0, login.currentPosition);
            out.flush();

            int response = in.readUnsignedByte();
            if (response != LOGIN_SUCCESSFUL) {
                socket.close();
                throw new IOException("login rejected, response=" + response);
            }
            // The rights byte follows only a successful response.
            int rights = in.readUnsignedByte();

            // The outbound cipher takes the seed as it is; the inbound one takes each word plus
            // 50. The server builds its pair the same way, so changing either derivation garbles
            // every opcode after login.
            IsaacCipher outCipher = new IsaacCipher(seed);
            int[] inSeed = new int[4];
            for (int i = 0; i < 4; i++) {
                inSeed[i] = seed[i] + 50;
            }
            return new HeadlessClient(socket, in, out, outCipher, new IsaacCipher(inSeed), rights);
        } catch (IOException | RuntimeException e) {
            // a handshake that fails, stalls or is dropped leaves no connection open
            socket.close();
            throw e;
        }
    }

    // --- Outbound: the same packets a clicking player produces ------------

    public void click(int widget) throws IOException {
        synchronized (out) {
            // Every outbound packet, keep-alives included, uses the next outbound key. Drawing the
            // key and writing the bytes must happen inside the same lock on out, or two threads
            // could put opcodes on the wire in a different order from their keys. The sum is
            // masked to one byte: (185 + key) & 0xff.
            out.write(185 + outCipher.getNextKey() & 0xff); // CLICK_BUTTON
            // write(int) sends only the low 8 bits, so these four shifts put the widget id on the
            // wire big-endian.
            out.write(widget >> 24);
            out.write(widget >> 16);
            out.write(widget >> 8);
            out.write(widget);
            out.flush();
        }
    }

    /** Clicks a widget with an action index, as for a dropdown pick. */
    public void clickAction(int widget, int action) throws IOException {
        synchronized (out) {
            out.write(186 + outCipher.getNextKey() & 0xff); // CLICK_BUTTON_ACTION
            out.write(widget >> 24);
            out.write(widget >> 16);
            out.write(widget >> 8);
            out.write(widget);
            out.write(action);
            out.flush();
        }
    }

    /**
     * Equip or wield the item in a slot. Find the slot with
     * {@link Snapshot#slotOf} first.
     */
    public void equip(int itemId, int slot, int interfaceId) throws IOException {
        synchronized (out) {
            out.write(41 + outCipher.getNextKey() & 0xff); // EQUIP_ITEM
            out.write(itemId >> 8);
            out.write(itemId);
            out.write(slot >> 8);
            // A "+128" byte carries the low byte plus 128, wrapped to 8 bits: slot 5 goes out as
            // 133, slot 200 as 328 & 0xff = 72. The high byte before it is plain.
            out.write(slot + 128);
            out.write(interfaceId >> 8);
            out.write(interfaceId + 128);
            out.flush();
        }
    }

    /** An item's first option in an interface. */
    public void itemOption1(int interfaceId, int itemId, int slot) throws IOException {
        synchronized (out) {
            out.write(122 + outCipher.getNextKey() & 0xff); // ITEM_ACTION_1
            out.write(interfaceId >> 8);
            out.write(interfaceId);
            out.write(itemId >> 8);
            out.write(itemId);
            out.write(slot >> 8);
            out.write(slot);
            out.flush();
        }
    }

    /** A menu pick on an item in a container interface. */
    public void containerAction(int containerId, int slot, int itemId) throws IOException {
        synchronized (out) {
            out.write(145 + outCipher.getNextKey() & 0xff); // CONTAINER_ACTION_2
            out.write(containerId >> 24);
            out.write(containerId >> 16);
            out.write(containerId >> 8);
            out.write(containerId);
            out.write(slot >> 8);
            out.write(slot + 128);
            out.write(itemId >> 8);
            out.write(itemId + 128);
            out.flush();
        }
    }

    /** Switches the spellbook. */
    public void swapSpellbook(int spellbookId) throws IOException {
        synchronized (out) {
            out.write(240 + outCipher.getNextKey() & 0xff); // SWITCH_SPELLBOOK
            out.write(spellbookId);
            out.flush();
        }
    }

    /** Casts a spell on an inventory item. */
    public void magicOnItem(int interfaceId, int slot, int itemId, int spellId) throws IOException {
        synchronized (out) {
            out.write(237 + outCipher.getNextKey() & 0xff); // MAGIC_ON_ITEM
            out.write(slot >> 8);
            out.write(slot);
            out.write(itemId >> 8);
            out.write(itemId + 128);
            out.write(interfaceId >> 8);
            out.write(interfaceId);
            out.write(spellId >> 8);
            out.write(spellId + 128);
            out.flush();
        }
    }

    /**
     * Attacks another player. The index is the world index, as in
     * {@link #playerOption1}.
     */
    public void attackPlayer(int index) throws IOException {
        synchronized (out) {
            out.write(153 + outCipher.getNextKey() & 0xff); // ATTACK_PLAYER
            // Low byte first here, unlike playerOption1, which sends the same world index high
            // byte first.
            out.write(index);
            out.write(index >> 8);
            out.flush();
        }
    }

    /** The first option on another player. */
    public void playerOption1(int index) throws IOException {
        synchronized (out) {
            out.write(128 + outCipher.getNextKey() & 0xff); // PLAYER_OPTION_1
            out.write(index >> 8);
            out.write(index);
            out.flush();
        }
    }

    /** Clicks the special attack bar. */
    public void specialAttack() throws IOException {
        synchronized (out) {
            out.write(184 + outCipher.getNextKey() & 0xff); // SPECIAL_CLICK
            // These four writes form the big-endian int 7549: bytes 0, 0, 29, then the low byte of
            // 7549, which is 125.
            out.write(0);
            out.write(0);
            out.write(29);
            out.write(7549);
            out.flush();
        }
    }

    /** Closes the open interface, as "X" or Escape would. */
    public void closeInterface() throws IOException {
        synchronized (out) {
            out.write(130 + outCipher.getNextKey() & 0xff); // CLOSE_INTERFACE
            out.flush();
        }
        // Cleared locally at once, without waiting for the server, so a snapshot taken right after
        // shows no interface open.
        synchronized (lock) {
            openInterface = -1;
        }
    }

    // --- World interaction: clicking things as a player would --------------

    /** The object's first click option. */
    public void objectFirstClick(int id, int x, int y) throws IOException {
        synchronized (out) {
            out.write(132 + outCipher.getNextKey() & 0xff); // OBJECT_FIRST_CLICK
            out.write(x + 128);
            out.write(x >> 8);
            out.write(id >> 8);
            out.write(id);
            out.write(y >> 8);
            out.write(y + 128);
            out.flush();
        }
    }

    /** The object's second click option. */
    public void objectSecondClick(int id, int x, int y) throws IOException {
        synchronized (out) {
            out.write(252 + outCipher.getNextKey() & 0xff); // OBJECT_SECOND_CLICK
            out.write(id + 128);
            out.write(id >> 8);
            out.write(y);
            out.write(y >> 8);
            out.write(x >> 8);
            out.write(x + 128);
            out.flush();
        }
    }

    /** Uses an inventory item on a world object. */
    public void itemOnObject(int itemId, int slot, int objectId, int x, int y) throws IOException {
        synchronized (out) {
            out.write(192 + outCipher.getNextKey() & 0xff); // ITEM_ON_OBJECT
            // Together these two writes are the big-endian short 3214: 12, then 3214 & 0xff = 142.
            out.write(12);
            out.write(3214);
            out.write(objectId >> 8);
            out.write(objectId);
            out.write(y + 128 & 0xff);
            out.write(y >> 8);
            out.write(slot & 0xff);
            out.write(slot >> 8);
            out.write(x + 128 & 0xff);
            out.write(x >> 8);
            out.write(itemId >> 8);
            out.write(itemId);
            out.flush();
        }
    }

    /** Advances a chatbox dialogue. */
    public void dialogueContinue() throws IOException {
        synchronized (out) {
            out.write(40 + outCipher.getNextKey() & 0xff); // CONTINUE_DIALOGUE
            out.write(0);
            out.write(0);
            out.flush();
        }
    }

    /** Walk to a world tile. */
    public void walkTo(int x, int y, int plane) throws IOException {
        synchronized (out) {
            out.write(164 + outCipher.getNextKey() & 0xff); // WALK_ON_COMMAND
            out.write(x >> 8);
            out.write(x);
            out.write(y >> 8);
            out.write(y);
            out.write(plane);
            out.flush();
        }
    }

    /**
     * Sends a chat command: opcode, length, ISO-8859-1 text, then a trailing
     * newline.
     */
    public void command(String command) throws IOException {
        byte[] text = command.getBytes("ISO-8859-1");
        synchronized (out) {
            out.write(103 + outCipher.getNextKey() & 0xff); // CHAT_TYPING (command path)
            // The length byte counts the text plus the trailing newline, and only its low 8 bits
            // go out, so the text must stay within 254 bytes. getBytes turns characters outside
            // ISO-8859-1 into '?'.
            out.write(text.length + 1);
            out.write(text);
            out.write(10);
            out.flush();
        }
    }

    // --- Inbound -----------------------------------------------------------

    /** A copy of current state. Safe to call from any thread. */
    public Snapshot snapshot() {
        // The copies are shallow: arrays held as map values, and the killcam, stand, banner and
        // region arrays, are the same objects dispatch stored. dispatch always stores new arrays
        // rather than writing into old ones, which is what keeps a snapshot fixed at this moment.
        synchronized (lock) {
            return new Snapshot(openInterface, walkableInterface, chatboxInterface,
                new LinkedHashMap<>(strings), new LinkedHashMap<>(items),
                new LinkedHashMap<>(containers), new LinkedHashMap<>(models),
                new LinkedHashMap<>(colours),
                figure == null ? null : figure.clone(), new HashMap<>(configs),
                new LinkedHashMap<>(hidden), new LinkedHashMap<>(offsets),
                new ArrayList<>(messages), killcam, standExhibit, boostBanner, region,
                new ArrayList<>(killFeeds), new ArrayList<>(rankUps), new ArrayList<>(shareLinks));
        }
    }

    public Snapshot await(String what, long timeoutMs, Condition condition) throws IOException {
        // A timeout of zero or less skips the loop and throws at once, without testing the
        // condition.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            // This is checked before the condition, so a dead connection fails the wait within one
            // 25 ms poll instead of at the deadline.
            if (failure != null) {
                throw failure;
            }
            Snapshot snapshot = snapshot();
            if (condition.test(snapshot)) {
                return snapshot;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller before turning the interrupt into an
                // IOException.
                Thread.currentThread().interrupt();
                throw new IOException("interrupted waiting for " + what);
            }
        }
        // Turns "the server did not send what we needed" into a failed step
        // instead of an eternal wait.
        throw new IOException("timed out after " + timeoutMs + "ms waiting for " + what);
    }

    /** Waits for a main-tab interface to open. */
    public Snapshot awaitInterface(final int interfaceId, long timeoutMs) throws IOException {
        return await("interface " + interfaceId, timeoutMs, new Condition() {
            @Override
            public boolean test(Snapshot snapshot) {
                // Returns at once if the interface is already open; it does not wait for a fresh
                // open.
                return snapshot.openInterface() == interfaceId;
            }
        });
    }

    public Snapshot awaitWalkableInterface(final int interfaceId, long timeoutMs) throws IOException {
        return await("walkable interface " + interfaceId, timeoutMs, new Condition() {
            @Override
            public boolean test(Snapshot snapshot) {
                return snapshot.walkableInterface() == interfaceId;
            }
        });
    }

    public Snapshot awaitString(final int widget, long timeoutMs) throws IOException {
        return await("text on widget " + widget, timeoutMs, new Condition() {
            @Override
            public boolean test(Snapshot snapshot) {
                String value = snapshot.string(widget);
                // An empty string counts as not yet sent.
                return value != null && value.length() > 0;
            }
        });
    }

    private void startReader() {
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    readLoop();
                } catch (IOException e) {
                    // close() sets running to false before closing the socket, so the exception
                    // that closing causes here is not recorded as a failure.
                    if (running) {
                        failure = e;
                    }
                }
            }
        }, "headless-reader");
        // Daemon, so a client that is never closed does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    private void startKeepAlive() {
        Thread keepAlive = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(KEEP_ALIVE_MS);
                        synchronized (out) {
                            // A keep-alive is opcode 0, so it still uses a key and needs the same
                            // lock as every other packet.
                            out.write(outCipher.getNextKey() & 0xff);
                            out.flush();
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "headless-keepalive");
        keepAlive.setDaemon(true);
        keepAlive.start();
    }

    private void readLoop() throws IOException {
        boolean trace = Boolean.getBoolean("headless.trace");
        while (running) {
            // Every inbound packet uses exactly one inbound key, in arrival order, so only this
            // thread may read and no packet may be skipped. Subtraction binds tighter than the
            // mask, so this is (byte - key) & 0xff, which keeps the opcode in 0..255.
            int opcode = in.readUnsignedByte() - inCipher.getNextKey() & 0xff;
            // A size of -1 means a one-byte length prefix and -2 means a two-byte one; any other
            // value is a fixed size. A wrong entry here puts every later packet out of step with
            // the cipher.
            int size = PacketConstants.PACKET_SIZES[opcode];
            if (size == -1) {
                size = in.readUnsignedByte();
            } else if (size == -2) {
                size = in.readUnsignedShort();
            }
            // The max keeps any other negative table value from becoming a negative array size.
            byte[] payload = new byte[Math.max(0, size)];
            in.readFully(payload);
            if (trace) {
                StringBuilder hex = new StringBuilder();
                // Trace shows at most the first 24 bytes.
                for (int i = 0; i < Math.min(payload.length, 24); i++) {
                    hex.append(String.format("%02x ", payload[i]));
                }
                System.out.println("  <- opcode " + opcode + " size " + size + "  " + hex);
            }
            // The whole packet has already been read by size, so a misread inside dispatch can
            // only spoil that packet's state, never the stream.
            dispatch(opcode, new Buffer(payload));
        }
    }

    private void dispatch(int opcode, Buffer payload) {
        synchronized (lock) {
            switch (opcode) {
                case 97: // SEND_INTERFACE
                    openInterface = payload.readUShort();
                    break;
                // The second short is read and discarded.
                case 248: { // interface with inventory overlay
                    openInterface = payload.readUShortA();
                    payload.readUShort();
                    break;
                }
                case 208: // SEND_INTERFACE_OVERLAY
                    walkableInterface = payload.readInt();
                    break;
                // The walkable interface is left as it was.
                case 219: // CLOSE_WINDOWS
                    openInterface = -1;
                    chatboxInterface = -1;
                    break;
                case 164: // chatbox interface
                    chatboxInterface = payload.readLEShort();
                    break;
                case 228: // stand exhibit
                    // A stand exhibit begins (flag non-zero) or is torn down (flag 0 or empty payload).
                    if (payload.payload.length == 0 || payload.readUnsignedByte() == 0) {
                        standExhibit = null;
                    } else {
                        int x = payload.readUShort();
                        int y = payload.readUShort();
                        int mirror = payload.readUnsignedByte();
                        String name = payload.readString();
                        String clanName = payload.readString();
                        String clanId = payload.readString();
                        // A two-byte count, then that many raw bytes.
                        byte[] ents = new byte[payload.readUShort()];
                        for (int i = 0; i < ents.length; i++) {
                            ents[i] = (byte) payload.readUnsignedByte();
                        }
                        standExhibit = new Object[] { x, y, mirror, name, clanName, clanId, ents };
                    }
                    break;
                case 225: // clear killcam
                    killcam = null;
                    break;
                case 73: { // region load
                    // Both coordinates -6, then *8, give the region base in tiles.
                    int baseX = (payload.readUShortA() - 6) * 8;
                    int baseY = (payload.readUShort() - 6) * 8;
                    region = new int[] { baseX, baseY };
                    break;
                }
                case 229: { // boost banner
                    int tier = payload.readUnsignedByte();
                    int secs = payload.readUShort();
                    String source = payload.readString();
                    boostBanner = new Object[] { tier, secs, source };
                    break;
                }
                case 224: { // killcam blob
                    // Kept raw; callers unpack it via killcam().
                    byte[] blob = new byte[payload.payload.length];
                    System.arraycopy(payload.payload, 0, blob, 0, blob.length);
                    killcam = blob;
                    break;
                }
                case 53: { // UPDATE_ITEMS
                    int widget = payload.readInt();
                    int count = payload.readShort();
                    int[] contents = new int[count * 2];
                    for (int slot = 0; slot < count; slot++) {
                        int amount = payload.readInt();
                        // An amount of -1 marks an empty slot, and no id follows it. Otherwise the
                        // id is the wire value minus one: wire 1 gives item 0, and wire 0 gives
                        // -1, which is also empty.
                        int id = (amount == -1) ? -1 : payload.readShort() - 1;
                        contents[slot * 2] = id;
                        contents[slot * 2 + 1] = amount;
                        // Slot 0 also serves as the one-slot item view for the same widget.
                        if (slot == 0) {
                            items.put(widget, new int[] { id, amount });
                        }
                    }
                    // An empty update removes the widget from both maps rather than storing an
                    // empty array, so container() then returns null.
                    if (count == 0) {
                        items.remove(widget);
                        containers.remove(widget);
                    } else {
                        containers.put(widget, contents);
                    }
                    break;
                }
                case 126: { // SEND_STRING
                    // The text comes before the widget id on the wire, so it has to be read first.
                    String text = payload.readString();
                    strings.put(payload.readInt(), text);
                    break;
                }
                case 246: { // SEND_MODEL_ON_INTERFACE
                    int widget = payload.readLEUShort();
                    int scale = payload.readUShort();
                    int item = payload.readUShort();
                    // 65535 means no model, so the widget's entry is dropped.
                    if (item == 65535) {
                        models.remove(widget);
                    } else {
                        models.put(widget, new int[] { item, scale });
                    }
                    break;
                }
                case 223: { // UPDATE_PLAYER_DESIGN
                    // A zero first byte clears the look. Otherwise 2 header bytes, twelve two-byte
                    // slots and five colour bytes follow, 19 values in all.
                    if (payload.readUnsignedByte() == 0) {
                        figure = null;
                    } else {
                        int[] described = new int[2 + 12 + 5];
                        int index = 0;
                        described[index++] = payload.readUnsignedByte();
                        described[index++] = payload.readUnsignedByte();
                        for (int slot = 0; slot < 12; slot++) {
                            described[index++] = payload.readUShort();
                        }
                        for (int colour = 0; colour < 5; colour++) {
                            described[index++] = payload.readUnsignedByte();
                        }
                        figure = described;
                    }
                    break;
                }
                case 36: { // SEND_CONFIG
                    int id = payload.readLEUShort();
                    // One raw byte is taken straight from the array, and the position is advanced
                    // by hand. The cast keeps its sign, so 0xFF is stored as -1.
                    configs.put(id, (int) payload.payload[payload.currentPosition++]);
                    break;
                }
                case 87: { // SEND_REGULARCONFIG
                    int id = payload.readLEUShort();
                    configs.put(id, payload.readMEInt());
                    break;
                }
                case 122: { // SET_INTERFACE_COLOR
                    int widget = payload.readLEUShortA();
                    int packed = payload.readLEUShortA();
                    // Three 5-bit channels are widened to the top of each 8-bit channel, leaving
                    // the low 3 bits zero. 0x7FFF becomes 0xF8F8F8, so a channel peaks at 248, not
                    // 255.
                    int expanded = (packed >> 10 & 0x1F) << 19
                        | (packed >> 5 & 0x1F) << 11
                        | (packed & 0x1F) << 3;
                    colours.put(widget, expanded);
                    break;
                }
                case 171: { // HIDE_INTERFACE
                    // Only 1 hides; any other flag value records the widget as shown. The widget
                    // id follows the flag.
                    boolean hide = payload.readUnsignedByte() == 1;
                    hidden.put(payload.readInt(), hide);
                    break;
                }
                case 70: { // SET_INTERFACE_OFFSETS
                    int x = payload.readShort();
                    int y = payload.readShort();
                    int widget = payload.readLEUShort();
                    offsets.put(widget, new int[] { x, y });
                    break;
                }
                // The packet's three ints are read and discarded; nothing is stored.
                case 222:
                    payload.readInt();
                    payload.readInt();
                    payload.readInt();
                    break;
                case 253: // SEND_MESSAGE
                    messages.add(payload.readString());
                    break;
                case 230: // kill feed
                    // Array initialisers are evaluated left to right, so the reads follow wire
                    // order; reordering the elements changes what each field reads.
                    killFeeds.add(new Object[] { payload.readString(), payload.readString(),
                        payload.readUnsignedByte(), payload.readUnsignedByte(), payload.readUShort(),
                        payload.readUShort(), payload.readUnsignedByte(), payload.readUnsignedByte() });
                    break;
                case 231: // rank-up card
                    // Same left-to-right rule: tier byte, then rating and progress as two-byte
                    // values.
                    rankUps.add(new int[] { payload.readUnsignedByte(), payload.readUShort(), payload.readUShort() });
                    break;
                case 232: // killcam share card
                    shareLinks.add(payload.readString());
                    break;
                default:
                    // Everything else is read past by size and ignored.
                    break;
            }
        }
    }

    @Override
    public void close() {
        // Must come before the socket is closed; see the reader's catch.
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already gone.
        }
    }
}
