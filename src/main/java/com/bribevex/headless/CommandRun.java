/*
 * Logs in as a given account, or seeds a new one by logging in once, closing, and rewriting the
 * rights field in its save file, then logs in again and sends each comma-separated command as
 * chat, pausing after each. Host and port are static fields that main sets from the arguments
 * before connect reads them, so connect must not run earlier. The last server messages are printed
 * at the end. A missing --command exits with status 2 and a failed grant with status 1.
 */
package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Seeds a throwaway account unless --user is given, grants it Developer
 * rights, and runs one or more staff commands through it as chat commands.
 */
public final class CommandRun {

    private static int port = 43595;
    private static String host = "127.0.0.1";
    /** How long to wait after logging in before acting. */
    private static long settleMs = 12000;

    public static void main(String[] args) throws Exception {
        host = arg(args, "--host", "127.0.0.1");
        port = Integer.parseInt(arg(args, "--port", "43595"));
        settleMs = Long.parseLong(arg(args, "--settle", "12000"));
        String password = arg(args, "--password", "test");
        long postSleep = Long.parseLong(arg(args, "--wait", "6000"));
        String user = arg(args, "--user", null);
        String commands = arg(args, "--command", null);
        if (commands == null) {
            System.err.println("--command is required, comma separated for more than one");
            System.exit(2);
        }

        boolean seeded = (user == null);
        if (seeded) {
            // The clock's milliseconds modulo one million give at most six digits, e.g. 1234567
            // gives cmd234567.
            user = "cmd" + (System.currentTimeMillis() % 1000000L);
            System.out.println("seeding " + user);
            HeadlessClient seed = connect(user, password);
            sleep(settleMs);
            seed.close();
            sleep(2000);
            grant(user);
        }

        HeadlessClient client = connect(user, password);
        try {
            sleep(settleMs);
            // split keeps empty pieces between commas, so "a,,b" yields an empty middle entry that
            // the trim and isEmpty check skip.
            for (String command : commands.split(",")) {
                command = command.trim();
                if (command.isEmpty()) continue;
                System.out.println("::" + command);
                client.command(command);
                sleep(postSleep);
            }
            // Print the last 25 messages the server sent back.
            List<String> messages = client.snapshot().messages();
            // Math.max keeps the start at zero when fewer than 25 messages arrived, e.g. 10
            // messages print from index 0 and 40 from index 15.
            int from = Math.max(0, messages.size() - 25);
            for (int i = from; i < messages.size(); i++) {
                System.out.println("  " + messages.get(i));
            }
        } finally {
            client.close();
        }
        System.out.println("command run OK");
    }

    /** Grants the seeded account Developer rights through its save file. */
    private static void grant(String user) throws Exception {
        for (int attempt = 0; attempt < 8; attempt++) {
            File save = new File("../server/data/saves/characters/" + capitalise(user) + ".json");
            if (!save.exists()) save = new File("../server/data/saves/characters/" + user + ".json");
            if (save.exists()) {
                String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
                // Only the first match of "rights": followed by one space and an upper-case quoted
                // value is replaced. An unchanged result counts as not found, and grant waits 1.5
                // s before the next of eight tries.
                String patched = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"DEVELOPER\"");
                if (!patched.equals(json)) {
                    Files.write(save.toPath(), patched.getBytes("UTF-8"));
                    return;
                }
            }
            sleep(1500);
        }
        System.out.println("could not grant rights to " + user);
        System.exit(1);
    }

    private static HeadlessClient connect(String user, String password) throws IOException {
        IOException last = null;
        // Up to eight attempts two seconds apart, then the last IOException is rethrown.
        for (int attempt = 0; attempt < 8; attempt++) {
            try {
                return HeadlessClient.login(host, port, user, password);
            } catch (IOException e) {
                last = e;
                sleep(2000);
            }
        }
        throw last;
    }

    private static String capitalise(String user) {
        return Character.toUpperCase(user.charAt(0)) + user.substring(1);
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }
    private static String arg(String[] args, String name, String fallback) {
        for (int i = 0; i < args.length - 1; i++) if (name.equals(args[i])) return args[i + 1];
        return fallback;
    }
}
