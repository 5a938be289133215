/*
 * Keeps a live snapshot of server population, world spots and an activity feed for the title
 * screen, refreshed by a daemon thread that polls every 8 seconds once start has been called. Each
 * poll fetches title.json over HTTP from the game port plus one, caps the body size and hands the
 * text to a string-scanning parser. The parser builds new collections and then swaps them into
 * volatile fields, so readers only ever see a whole earlier or a whole later snapshot. Any failure
 * leaves the previous snapshot in place.
 */
package com.bribevex.login;

import com.bribevex.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side reader of the live title data ({@code /title.json}, served on the
 * port after the game port). Polls the server's online population, world spots
 * and activity feed and keeps the latest snapshot in static fields for the
 * title screen to draw.
 *
 * Failures are silent: the last snapshot is kept and the next poll retries.
 */
public final class LoginFeed {
    /** world spot as reported by the live feed */
    public static final class Spot {
        public final String id, name;
        public final int players, skulled;
        Spot(String i, String n, int p, int s) { id = i; name = n; players = p; skulled = s; }
    }

    private static final long POLL_MS = 8_000L;
    private static final int TIMEOUT_MS = 2_000;

    /**
     * Replaced as a whole by parse and never modified afterwards, so spot and feed read without
     * locking.
     */
    private static volatile Map<String, Spot> spots = new HashMap<>();
    private static volatile List<String> feed = new ArrayList<>();
    private static volatile int online = -1;   // -1 = unknown, nothing polled yet
    private static volatile boolean started;

    private LoginFeed() {}

    public static void start() {
        // Only the first call starts the polling thread; later calls return here.
        if (started) return;
        started = true;
        Thread t = new Thread(new Runnable() {
            @Override public void run() {
                while (true) {
                    poll();
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "login-feed");
        t.setDaemon(true);   // never blocks shutdown
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public static Spot spot(String id) {
        return id == null ? null : spots.get(id);
    }

    /** live player count; -1 = unknown */
    public static int online() { return online; }

    /** latest activity feed lines */
    public static List<String> feed() { return feed; }

    private static void poll() {
        try {
            String host = Configuration.SERVER_ADDRESS;
            if (host == null || host.isEmpty()) host = "localhost";
            URL url = new URL("http://" + host + ":" + (Configuration.SERVER_PORT + 1) + "/title.json");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestProperty("Accept", "application/json");
            // A non-200 reply is dropped and the previous snapshot stays.
            if (c.getResponseCode() != 200) {
                c.disconnect();
                return;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The size check runs before each write, so the body stops at 32768 bytes or up to
            // 1023 more; with 1024-byte reads, 32 chunks reach 32768 and the loop stops.
            try {
                while ((n = in.read(buf)) > 0 && out.size() < 32_768) out.write(buf, 0, n);
            } finally {
                in.close();
                c.disconnect();
            }
            parse(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            /* offline server / no /title.json: keep last snapshot, retry next cycle */
        }
    }

    private static void parse(String json) {
        Map<String, Spot> ns = new HashMap<>();
        int i = 0;
        // Each "id":"…" match starts a spot. Its name, players and skulled are the first matches
        // after that id's closing quote.
        while ((i = json.indexOf("\"id\":\"", i)) >= 0) {
            int e = json.indexOf('"', i + 6);
            String id = json.substring(i + 6, e);
            String name = value(json, e, "\"name\":\"");
            int p = number(json, e, "\"players\":");
            int s = number(json, e, "\"skulled\":");
            // A repeated id replaces the earlier entry. A missing name falls back to the id.
            ns.put(id, new Spot(id, name == null ? id : name, p, s));
            i = e;
        }
        List<String> fe = new ArrayList<>();
        int f = json.indexOf("\"feed\":[");
        if (f >= 0) {
            int p = f + 8, q;
            // Only quoted strings between "feed":[ and the first ] after it are taken.
            while ((q = json.indexOf('"', p)) >= 0 && q <= json.indexOf(']', f)) {
                int r = json.indexOf('"', q + 1);
                if (r < 0) break;
                fe.add(json.substring(q + 1, r));
                p = r + 1;
            }
        }
        // A missing "online" key gives 0, so -1 lasts only until the first successful parse.
        online = number(json, 0, "\"online\":");
        spots = ns;
        feed = fe;
    }

    private static String value(String json, int from, String key) {
        int i = json.indexOf(key, from);
        if (i < 0) return null;
        int j = json.indexOf('"', i + key.length());
        // Returns the text up to the next quote, or null when the key or the closing quote is
        // absent.
        return j < 0 ? null : json.substring(i + key.length(), j);
    }

    private static int number(String json, int from, String key) {
        int i = json.indexOf(key, from);
        if (i < 0) return 0;
        int j = i + key.length(), k = j;
        while (k < json.length() && (Character.isDigit(json.charAt(k)) || json.charAt(k) == '-')) k++;
        try {
            return Integer.parseInt(json.substring(j, k));
        } catch (Exception x) {
            return 0;
        }
    }
}
