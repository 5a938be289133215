/*
 * Runs a GameServer that saves accounts under a temporary directory, and drives it with
 * HeadlessClient logins, console commands and a separate CommandRun process. The server is created
 * with port 0 and the actual port is read back through server.port(). Its accept thread starts
 * once and the server closes after all tests, so the tests share it and its save files, and each
 * test uses its own account name. Results come from Snapshots that await takes once a condition
 * holds, waiting up to 5000 ms.
 */
package com.bribevex.headless;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.Configuration;
import com.bribevex.graphics.widget.killcam.KillcamPlayback;
import com.bribevex.login.LoginFeed;
import com.bribevex.stubs.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HeadlessClient and CommandRun against the stand-in server. */
class HeadlessServerTest {

    @TempDir
    static Path dir;
    static GameServer server;

    @BeforeAll
    static void start() throws IOException {
        server = new GameServer(0, dir.resolve("server/data/saves").toFile());
        Thread accept = new Thread(server);
        // A daemon thread, so the accept loop never keeps the JVM alive once the tests end.
        accept.setDaemon(true);
        accept.start();
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
    }

    private static HeadlessClient login(String user, String password) throws IOException {
        return HeadlessClient.login("127.0.0.1", server.port(), user, password);
    }

    private static HeadlessClient.Snapshot await(HeadlessClient c, HeadlessClient.Condition condition) throws IOException {
        return c.await("the console's answers", 5000, condition);
    }

    @Test
    void loginSavesTheAccountReadsItsRightsBackAndFeedsTheTitle() throws Exception {
        HeadlessClient first = login("alice", "pw");
        assertEquals(0, first.rights);
        first.close();
        // The pause gives the server time to write the save after logout, before the file is read.
        Thread.sleep(200);
        Path save = dir.resolve("server/data/saves/characters/Alice.json");
        String json = Files.readString(save);
        assertTrue(json.contains("\"rights\": \"PLAYER\""), json);
        // Rewriting the saved rights as OWNER changes what the next login reports, which is rights
        // 2.
        Files.writeString(save, json.replace("PLAYER", "OWNER"));

        HeadlessClient again = login("alice", "pw");
        assertEquals(2, again.rights);
        // LoginFeed takes its server from Configuration, so address and port are set before start;
        // online() stays negative until an answer arrives, checked for up to 100 × 50 ms.
        Configuration.SERVER_ADDRESS = "127.0.0.1";
        Configuration.SERVER_PORT = server.port();
        LoginFeed.start();
        for (int i = 0; i < 100 && LoginFeed.online() < 0; i++) Thread.sleep(50);
        assertEquals(1, LoginFeed.online());
        List<String> feed = LoginFeed.feed();
        // The last three entries record the first login, its logout and the second login, in that
        // order.
        assertEquals(Arrays.asList("Alice logged in", "Alice logged out", "Alice logged in"), feed.subList(feed.size() - 3, feed.size()));
        again.close();

        // An empty password is refused, and login throws an IOException whose message contains
        // rejected.
        IOException refused = assertThrows(IOException.class, () -> login("bob", ""));
        assertTrue(refused.getMessage().contains("rejected"), refused.getMessage());
    }

    @Test
    void everyConsoleCommandArrivesAsTheClientDecodesIt() throws Exception {
        try (HeadlessClient c = login("carol", "pw")) {
            String[] commands = {"interface 41000", "walkable 68000", "chatbox 4900", "string 41003 hello world",
                "items 3214 995 100 -1 0 4151 1", "model 41010 4151 900", "config 300 -5", "hide 41004",
                "show 41005", "offsets 41006 -12 34", "colour 41007 ff8040",
                "design 1 0 10 11 12 13 14 15 16 17 18 19 20 21 1 2 3 4 5", "banner 2 600 vote boost",
                "region 3200 3520", "clearcam", "killfeed Zezima Big_Pk 126 98 4151 47 3 12", "rankup 6 1820 35",
                "sharecard https://example.org/k/1", "killcam Zezima Big_Pk", "message done", "bogus 1"};
            // Commands go out back to back; only the message command and the unknown command
            // produce messages, hence the wait for two.
            for (String command : commands) c.command(command);
            HeadlessClient.Snapshot s = await(c, x -> x.messages().size() == 2);
            assertEquals(41000, s.openInterface());
            assertEquals(68000, s.walkableInterface());
            assertEquals(4900, s.chatboxInterface());
            assertEquals("hello world", s.string(41003));
            // The items command sends pairs, and the pair -1 0 comes back as -1 -1.
            assertArrayEquals(new int[] {995, 100, -1, -1, 4151, 1}, s.container(3214));
            assertArrayEquals(new int[] {4151, 900}, s.model(41010));
            assertEquals(-5, s.config(300));
            assertTrue(s.hidden(41004) && s.showing(41005));
            assertArrayEquals(new int[] {-12, 34}, s.offset(41006));
            // The colour ff8040 is read back as 0xf88040, its red ff turned into f8, and the test
            // pins that exact value.
            assertEquals(0xf88040, s.colour(41007));
            assertArrayEquals(new int[] {1, 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 1, 2, 3, 4, 5}, s.figure());
            assertArrayEquals(new Object[] {2, 600, "vote boost"}, s.boostBanner());
            assertArrayEquals(new int[] {3200, 3520}, s.region());
            // The kill feed keeps the underscore in the name, while the killcam summary shows it
            // as a space.
            assertArrayEquals(new Object[] {"Zezima", "Big_Pk", 126, 98, 4151, 47, 3, 12}, s.killFeeds().get(0));
            assertArrayEquals(new int[] {6, 1820, 35}, s.rankUps().get(0));
            assertEquals(Arrays.asList("https://example.org/k/1"), s.shareLinks());
            assertEquals("Zezima vs Big Pk, 6 frames; killer hits none; victim hits 1:30/1,3:32/1,5:38/1",
                KillcamPlayback.decode(s.killcam(), 0, 0).summary());
            // The same header and killer (21 and 40 bytes) with no frames, the killer standing in for the victim.
            byte[] bare = new byte[101];
            // Bytes 0 to 60 are the header and the killer, and the killer's 40 bytes are copied
            // again at 61 to take the victim's place.
            System.arraycopy(s.killcam(), 0, bare, 0, 61);
            System.arraycopy(s.killcam(), 21, bare, 61, 40);
            // Zeroing byte 20, the header's last byte, makes the no-frames case, which decode
            // answers with null.
            bare[20] = 0;
            assertNull(KillcamPlayback.decode(bare, 0, 0));
            assertEquals(Arrays.asList("done", "Unknown command: bogus"), s.messages());

            // close, design and items with no values clear what was set, while config x is refused
            // and adds the third message.
            c.command("close");
            c.command("design");
            c.command("items 3214");
            c.command("config x");
            s = await(c, x -> x.messages().size() == 3);
            assertEquals(-1, s.openInterface());
            assertEquals(-1, s.chatboxInterface());
            assertEquals(null, s.figure());
            assertEquals(null, s.container(3214));
            assertEquals("Bad arguments for: config", s.messages().get(2));
        }
    }

    @Test
    void theSessionStaysOpenPastAKeepAlive() throws Exception {
        try (HeadlessClient c = login("dave", "pw")) {
            // Sleeps past five seconds, so the session has to survive an idle span before the
            // command is sent.
            Thread.sleep(5500);
            c.command("message still here");
            await(c, x -> x.sawMessage("still here"));
        }
    }

    @Test
    void commandRunSeedsGrantsAndPrintsTheAnswers() throws Exception {
        File client = dir.resolve("client").toFile();
        client.mkdirs();
        // Runs CommandRun in a fresh JVM on this test's classpath, with dir/client as its working
        // directory and stderr merged into the output read below.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), CommandRun.class.getName(),
            "--port", "" + server.port(), "--settle", "200", "--wait", "300", "--command", "message hi there, nope")
            .directory(client).redirectErrorStream(true).start();
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(0, run.waitFor(), out);
        // The generated user name is read from the first output line, after seeding.
        String user = out.substring(out.indexOf("seeding ") + 8, out.indexOf('\n')).trim();
        // Save files are named with a capital first letter; the generated name starts with c, so
        // the file is C plus the rest of the name.
        String save = Files.readString(dir.resolve("server/data/saves/characters/C" + user.substring(1) + ".json"));
        assertTrue(save.contains("\"rights\": \"DEVELOPER\""), save);
        // The comma split the one command into two: lines starting with :: echo each command sent,
        // indented lines carry the replies, and the success line comes last.
        assertTrue(out.contains("::message hi there\n::nope\n  hi there\n  Unknown command: nope\ncommand run OK"), out);
    }
}
