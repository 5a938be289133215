/*
 * STAND-IN: this is not the game's server, which is not part of this project.
 * It speaks the client's login handshake, keeps each account's rights in a save
 * file, serves /title.json, and treats chat commands as a console that pushes
 * one packet each; a button click or a container pick is answered with a message
 * naming it, and a keep-alive with a keep-alive. It has no game content and sends nothing unasked.
 */
package com.bribevex.stubs;

import com.bribevex.Configuration;
import com.bribevex.io.Buffer;
import com.bribevex.io.PacketConstants;
import com.bribevex.net.IsaacCipher;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer implements Runnable {

    /** Private half of the login key; the public half is in Configuration. */
    private static final BigInteger RSA_PRIVATE_EXPONENT = new BigInteger(
        "36834964345971614791298265577366786549639185317813232417737875321466602946789654841488179361179960441358718718143835366922386105411201019582268134144138885679565057949451049381951667183468382101604815997478728785642960596102862692635209232810197304937395452720120753656632183755533798985864843716988687055701");

    /** Rights names as the save files hold them; the index is the rights byte. */
    private static final List<String> RIGHTS = Arrays.asList("PLAYER", "DEVELOPER", "OWNER");
    private static final Pattern RIGHTS_FIELD = Pattern.compile("\"rights\": \"([A-Z_]+)\"");

    /** Payload size of each client opcode HeadlessClient sends; -1: a length byte first. */
    private static final int[] CLIENT_SIZES = new int[256];

    static {
        CLIENT_SIZES[240] = 1;
        CLIENT_SIZES[40] = 2;
        CLIENT_SIZES[128] = 2;
        CLIENT_SIZES[153] = 2;
        CLIENT_SIZES[184] = 4;
        CLIENT_SIZES[185] = 4;
        CLIENT_SIZES[164] = 5;
        CLIENT_SIZES[186] = 5;
        CLIENT_SIZES[41] = 6;
        CLIENT_SIZES[122] = 6;
        CLIENT_SIZES[132] = 6;
        CLIENT_SIZES[252] = 6;
        CLIENT_SIZES[145] = 8;
        CLIENT_SIZES[237] = 8;
        CLIENT_SIZES[192] = 12;
        CLIENT_SIZES[103] = -1;
    }

    private final ServerSocket listener;
    private final HttpServer http;
    private final File characters;
    /** Recent logins and logouts, newest last. */
    private final List<String> feed = new ArrayList<>();
    private int online;

    public GameServer(int port, File saves) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        characters = new File(saves, "characters");
        characters.mkdirs();
        listener = new ServerSocket(port, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, listener.getLocalPort() + 1), 0);
        http.createContext("/title.json", exchange -> {
            byte[] body = titleJson().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Accepts connections until closed; each session gets its own thread. */
    public void run() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread session = new Thread(() -> session(socket), "session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // Closed.
            }
        }
    }

    public void close() throws IOException {
        listener.close();
        http.stop(0);
    }

    private synchronized String titleJson() {
        StringBuilder json = new StringBuilder("{\"online\":" + online + ",\"feed\":[");
        for (int i = 0; i < feed.size(); i++) {
            json.append(i == 0 ? "\"" : ",\"").append(feed.get(i)).append('"');
        }
        return json.append("]}").toString();
    }

    private synchronized void event(String line, int change) {
        online += change;
        feed.add(line);
        if (feed.size() > 10) {
            feed.remove(0);
        }
        System.out.println(line);
    }

    private void session(Socket socket) {
        String name = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            if (in.readUnsignedByte() != 14) {
                return;
            }
            out.write(0);
            out.writeLong(new SecureRandom().nextLong());
            out.flush();

            in.readUnsignedByte(); // 16
            byte[] block = new byte[in.readUnsignedByte() - 2];
            in.readUnsignedByte(); // 255
            in.readUnsignedByte(); // 0
            in.readFully(block);
            byte[] rsa = Arrays.copyOfRange(block, 1, 1 + (block[0] & 0xff));
            Buffer plain = new Buffer(new BigInteger(rsa)
                .modPow(RSA_PRIVATE_EXPONENT, Configuration.RSA_MODULUS).toByteArray());
            plain.readUnsignedByte(); // 10
            int[] seed = new int[4];
            int[] outSeed = new int[4];
            for (int i = 0; i < 4; i++) {
                seed[i] = plain.readInt();
                outSeed[i] = seed[i] + 50;
            }
            plain.readInt(); // 8784521
            String username = plain.readString();
            String password = plain.readString();
            if (username.isEmpty() || password.isEmpty()) {
                out.write(3); // anything but 2 refuses
                out.flush();
                return;
            }
            name = Character.toUpperCase(username.charAt(0)) + username.substring(1);
            int rights = rights(name);
            out.write(2);
            out.write(rights);
            out.flush();
            event(name + " logged in", 1);

            IsaacCipher inCipher = new IsaacCipher(seed);
            IsaacCipher outCipher = new IsaacCipher(outSeed);
            while (true) {
                int opcode = in.readUnsignedByte() - inCipher.getNextKey() & 0xff;
                int size = CLIENT_SIZES[opcode];
                if (size == -1) {
                    size = in.readUnsignedByte();
                }
                byte[] payload = new byte[size];
                in.readFully(payload);
                if (opcode == 0) {
                    // keeps the client's reader, which gives up after 30 s of silence, alive
                    out.write(outCipher.getNextKey() & 0xff);
                    out.flush();
                } else if (opcode == 103 || opcode == 185 || opcode == 145) {
                    ByteArrayOutputStream packet = new ByteArrayOutputStream();
                    int reply;
                    if (opcode == 103) {
                        String command = new String(payload, 0, Math.max(0, size - 1), StandardCharsets.ISO_8859_1);
                        System.out.println(name + ": ::" + command);
                        reply = console(command.trim().split(" +"), packet);
                    } else {
                        Buffer read = new Buffer(payload);
                        String answer = opcode == 185 ? "Clicked button " + read.readInt()
                            : "Picked container " + read.readInt() + " slot " + read.readUShortA() + " item " + read.readUShortA();
                        System.out.println(name + ": " + answer);
                        text(packet, answer);
                        reply = 253;
                    }
                    out.write(reply + outCipher.getNextKey() & 0xff);
                    int length = PacketConstants.PACKET_SIZES[reply];
                    if (length == -1) {
                        out.write(packet.size());
                    } else if (length == -2) {
                        out.write(packet.size() >> 8);
                        out.write(packet.size());
                    }
                    packet.writeTo(out);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            if (name != null) {
                event(name + " logged out", -1);
            }
        }
    }

    /** Reads the account's rights from its save, writing a PLAYER save for a new account. */
    private int rights(String name) throws IOException {
        File save = new File(characters, name + ".json");
        if (!save.exists()) {
            Files.write(save.toPath(), ("{\n  \"username\": \"" + name + "\",\n  \"rights\": \"PLAYER\"\n}\n")
                .getBytes(StandardCharsets.UTF_8));
        }
        Matcher field = RIGHTS_FIELD.matcher(new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8));
        return field.find() ? Math.max(0, RIGHTS.indexOf(field.group(1))) : 0;
    }

    /** Writes the one packet a console command pushes and returns its opcode. */
    private static int console(String[] a, ByteArrayOutputStream p) {
        try {
            switch (a[0]) {
                case "interface":
                    put(p, 2, num(a[1]));
                    return 97;
                case "walkable":
                    put(p, 4, num(a[1]));
                    return 208;
                case "chatbox":
                    le(p, num(a[1]), 0);
                    return 164;
                case "close":
                    return 219;
                case "string":
                    text(p, rest(a, 2));
                    put(p, 4, num(a[1]));
                    return 126;
                case "message":
                    text(p, rest(a, 1));
                    return 253;
                case "items": {
                    put(p, 4, num(a[1]));
                    put(p, 2, (a.length - 2) / 2);
                    for (int i = 2; i + 1 < a.length; i += 2) {
                        int item = num(a[i]);
                        put(p, 4, item == -1 ? -1 : num(a[i + 1]));
                        if (item != -1) {
                            put(p, 2, item + 1);
                        }
                    }
                    return 53;
                }
                case "model":
                    le(p, num(a[1]), 0);
                    put(p, 2, num(a[3]));
                    put(p, 2, num(a[2]));
                    return 246;
                case "config":
                    le(p, num(a[1]), 0);
                    put(p, 1, num(a[2]));
                    return 36;
                case "hide":
                case "show":
                    put(p, 1, a[0].equals("hide") ? 1 : 0);
                    put(p, 4, num(a[1]));
                    return 171;
                case "offsets":
                    put(p, 2, num(a[2]));
                    put(p, 2, num(a[3]));
                    le(p, num(a[1]), 0);
                    return 70;
                case "colour": {
                    int rgb = Integer.parseInt(a[2], 16);
                    le(p, num(a[1]), 128);
                    le(p, (rgb >> 19 & 0x1f) << 10 | (rgb >> 11 & 0x1f) << 5 | rgb >> 3 & 0x1f, 128);
                    return 122;
                }
                case "design":
                    put(p, 1, a.length == 1 ? 0 : 1);
                    for (int i = 1; i < a.length; i++) {
                        put(p, i > 2 && i < 15 ? 2 : 1, num(a[i]));
                    }
                    return 223;
                case "banner":
                    put(p, 1, num(a[1]));
                    put(p, 2, num(a[2]));
                    text(p, rest(a, 3));
                    return 229;
                case "clearcam":
                    return 225;
                case "killfeed":
                    text(p, a[1]);
                    text(p, a[2]);
                    put(p, 1, num(a[3]));
                    put(p, 1, num(a[4]));
                    put(p, 2, num(a[5]));
                    put(p, 2, num(a[6]));
                    put(p, 1, num(a[7]));
                    put(p, 1, num(a[8]));
                    return 230;
                case "rankup":
                    put(p, 1, num(a[1]));
                    put(p, 2, num(a[2]));
                    put(p, 2, num(a[3]));
                    return 231;
                case "sharecard":
                    text(p, a[1]);
                    return 232;
                case "killcam":
                    killcam(p, a[1], a[2]);
                    return 224;
                case "region":
                    p.write(num(a[1]) / 8 + 6 >> 8);
                    p.write(num(a[1]) / 8 + 6 + 128);
                    put(p, 2, num(a[2]) / 8 + 6);
                    return 73;
                default:
                    text(p, "Unknown command: " + a[0]);
                    return 253;
            }
        } catch (RuntimeException e) {
            p.reset();
            text(p, "Bad arguments for: " + a[0]);
            return 253;
        }
    }

    /**
     * A sample recorded kill, in the layout KillcamPlayback reads: the header, then each
     * fighter's name, look (the bare body) and six frames: two tiles apart, facing each
     * other, the killer swings (emote 808) three times and the victim takes each hit, down
     * to 0 hitpoints.
     */
    private static void killcam(ByteArrayOutputStream p, String killer, String victim) {
        put(p, 4, 0);
        put(p, 4, 0);
        put(p, 2, 0);
        put(p, 2, 0);
        put(p, 1, 0);
        int[] header = {12, 126, 98}; // wilderness level, killer's and victim's combat
        for (int value : header) {
            put(p, 1, value);
        }
        put(p, 2, 0);
        put(p, 1, 38); // the killing blow
        put(p, 1, 0); // hitpoints left, %
        put(p, 1, 6); // frames
        actor(p, killer, -1, 1, new int[] {0, 1, 0, 1, 0, 1}, null, null);
        actor(p, victim, 1, -1, null, new int[] {0, 30, 0, 32, 0, 38}, new int[] {100, 70, 70, 38, 38, 0});
    }

    /** One fighter: name, look, then a frame each: its place, facing (first), swing, the hit it takes, hitpoints. */
    private static void actor(ByteArrayOutputStream p, String name, int x, int facing, int[] swings, int[] hits, int[] hitpoints) {
        long encoded = 0;
        for (char c : name.toLowerCase().toCharArray()) {
            encoded = encoded * 37 + (c >= 'a' && c <= 'z' ? c - 'a' + 1 : c >= '0' && c <= '9' ? c - '0' + 27 : 0);
        }
        put(p, 4, (int) (encoded >> 32));
        put(p, 4, (int) encoded);
        int[] body = {256, 257, 258, 0, 259, 260, 261, 262, 263, 264, 0, 0};
        put(p, 1, 2 + body.length * 2 + 5);
        put(p, 2, 0); // gender, build
        for (int slot : body) {
            put(p, 2, slot);
        }
        put(p, 4, 0);
        put(p, 1, 0); // colours
        for (int frame = 0; frame < 6; frame++) {
            boolean swing = swings != null && swings[frame] == 1;
            boolean hit = hits != null && hits[frame] > 0;
            // each frame places its fighter: a frame without a place stands it on the origin
            int flags = 1 | (frame == 0 ? 32 : 0) | (swing ? 2 : 0) | (hit ? 8 : 0) | (hitpoints != null ? 16 : 0);
            put(p, 1, flags);
            put(p, 1, x);
            put(p, 1, 0);
            if (swing) {
                put(p, 2, 808);
            }
            if (hit) {
                put(p, 1, hits[frame]);
                put(p, 1, 1);
            }
            if (hitpoints != null) {
                put(p, 1, hitpoints[frame]);
            }
            if (frame == 0) {
                put(p, 1, facing);
                put(p, 1, 0);
            }
        }
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    private static String rest(String[] a, int from) {
        return String.join(" ", Arrays.copyOfRange(a, from, a.length));
    }

    /** Big-endian, {@code bytes} long. */
    private static void put(ByteArrayOutputStream p, int bytes, int value) {
        for (int i = bytes - 1; i >= 0; i--) {
            p.write(value >> i * 8);
        }
    }

    /** Two bytes low first, the low byte offset by {@code add}. */
    private static void le(ByteArrayOutputStream p, int value, int add) {
        p.write(value + add);
        p.write(value >> 8);
    }

    private static void text(ByteArrayOutputStream p, String s) {
        p.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
        p.write(10);
    }

    public static void main(String[] args) throws IOException {
        int port = Configuration.SERVER_PORT;
        File saves = new File("../server/data/saves");
        for (int i = 0; i < args.length - 1; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--saves".equals(args[i])) {
                saves = new File(args[i + 1]);
            }
        }
        GameServer server = new GameServer(port, saves);
        System.out.println("stand-in game server on 127.0.0.1:" + server.port()
            + ", /title.json on " + (server.port() + 1) + ", saves in " + saves);
        server.run();
    }
}
