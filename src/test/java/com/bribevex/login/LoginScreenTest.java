/*
 * Drives LoginScreen with synthetic key and mouse events and reads its drawn frame back to check
 * messages and field contents. The login server is a GameServer started on a daemon thread on a
 * free port. Setup moves user.home into the temporary directory, so saved accounts go to a test
 * file, and points Configuration at the local server; teardown closes the server and restores
 * user.home. The helper shows finds rendered text in a frame by matching the font's own glyph
 * pixels. Tests share static state (Configuration, SavedAccounts, Client), and the one test that
 * changes the port sets it back at its end.
 */
package com.bribevex.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.Client;
import com.bribevex.Configuration;
import com.bribevex.GameWindow;
import com.bribevex.cache.CacheTest;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.graphics.RSFont;
import com.bribevex.headless.HeadlessClient;
import com.bribevex.model.account.AccountPortraits;
import com.bribevex.model.account.SavedAccounts;
import com.bribevex.stubs.GameServer;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The login screen against the stand-in server, drawn into the client's frame. */
class LoginScreenTest {

    /**
     * Serves only as the source component for the synthetic events; it is never shown.
     */
    private static final JPanel CANVAS = new JPanel();

    @TempDir
    static Path dir;
    static GameServer server;
    static RSFont bold, small;
    /**
     * The real user.home, restored once all tests have run.
     */
    static String home;

    @BeforeAll
    static void start() throws IOException {
        bold = new RSFont(false, "b12_full", CacheTest.title());
        small = new RSFont(false, "p11_full", CacheTest.title());
        home = System.getProperty("user.home");
        // Set before anything loads saved accounts, so the accounts are read from and written
        // under dir/home.
        System.setProperty("user.home", dir.resolve("home").toString());
        // Port 0 lets the system choose a free port, which is read back through server.port().
        server = new GameServer(0, dir.resolve("saves").toFile());
        Thread accept = new Thread(server);
        // Daemon, so the accept loop never keeps the JVM alive once the tests have finished.
        accept.setDaemon(true);
        accept.start();
        Configuration.SERVER_ADDRESS = "127.0.0.1";
        Configuration.SERVER_PORT = server.port();
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
        System.setProperty("user.home", home);
    }

    /**
     * Sends each character as a KEY_TYPED event with no key code, which is how typed text arrives.
     */
    private static void type(LoginScreen screen, String text) {
        for (char c : text.toCharArray())
            screen.keyTyped(new KeyEvent(CANVAS, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    }

    private static void press(LoginScreen screen, int key) {
        // A KEY_PRESSED event that carries only a key code and no character, used for Enter and
        // Tab.
        screen.keyPressed(new KeyEvent(CANVAS, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    private static void click(LoginScreen screen, int x, int y) {
        screen.mousePressed(new MouseEvent(CANVAS, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
    }

    /**
     * Draws a whole GameWindow-sized frame into a fresh array that starts as all zeros.
     */
    private static int[] frame(LoginScreen screen) {
        int[] pixels = new int[GameWindow.WIDTH * GameWindow.HEIGHT];
        screen.draw(pixels);
        return pixels;
    }

    /**
     * Whether the frame shows the text in the font somewhere: every inked pixel
     * of the text in one colour, and the pixel left of each inked run not.
     */
    private static boolean shows(int[] frame, RSFont font, String text) {
        // Renders the text in white at baseline 18 into a buffer 24 tall and two pixels wider than
        // the text, then records each inked pixel's offset, and the offset of the blank pixel left
        // of each inked run, both in the frame's row width W.
        int w = font.getTextWidth(text) + 2, h = 24, W = GameWindow.WIDTH;
        int[] glyphs = new int[w * h];
        Rasterizer2D.initDrawingArea(h, w, glyphs);
        font.drawBasicString(text, 1, 18, 0xFFFFFF, -1);
        int[] ink = new int[glyphs.length], edge = new int[glyphs.length];
        int n = 0, e = 0;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == 0) continue;
            // i / w is the glyph row and i % w its column, so the offset is row * W + column; for
            // example, i = w + 3 maps to W + 3.
            ink[n++] = i / w * W + i % w;
            // An inked run starts where the glyph pixel to its left is blank; that left
            // neighbour's offset is kept as an edge.
            if (glyphs[i - 1] == 0) edge[e++] = i / w * W + i % w - 1;
        }
        // Tries every start offset at which the pattern's last row still fits in the frame. The
        // first inked pixel sets the colour c; every other inked pixel must equal c and every edge
        // pixel must differ from it, so the text is found in any colour but not inside a solid
        // block of that colour.
        for (int at = 0; at + (h - 1) * W + w <= frame.length; at++) {
            int c = frame[at + ink[0]];
            boolean same = true;
            for (int i = 0; i < e && same; i++) same = frame[at + edge[i]] != c;
            for (int i = 1; i < n && same; i++) same = frame[at + ink[i]] == c;
            if (same) return true;
        }
        return false;
    }

    @Test
    void anEmptyPasswordIsRefusedOnTheScreenKeepingTheUsername() {
        LoginScreen screen = new LoginScreen(bold, small);
        type(screen, "alice");
        press(screen, KeyEvent.VK_ENTER);
        // With the password empty, no session comes back, and the frame must show the prompt while
        // keeping the typed username.
        assertNull(screen.process());
        int[] frame = frame(screen);
        assertTrue(shows(frame, small, "Enter your password."));
        assertTrue(shows(frame, bold, "alice"));
    }

    @Test
    void loggingInToTheStandInSetsTheLocalPlayerAndSavesTheAccount() throws IOException {
        LoginScreen screen = new LoginScreen(bold, small);
        type(screen, "bob");
        // Tab moves the focus from the username field to the password field.
        press(screen, KeyEvent.VK_TAB);
        type(screen, "hunter2");
        // Seven asterisks, one for each character of the seven-character password.
        assertTrue(shows(frame(screen), bold, "*******"), "the password is masked");
        press(screen, KeyEvent.VK_ENTER);
        // try-with-resources closes the session once the checks are done.
        try (HeadlessClient session = screen.process()) {
            assertNotNull(session);
            assertTrue(Client.loggedIn);
            assertEquals("bob", Client.localPlayer.name);
        }
        // Reloading from the file under the redirected home proves the account was written, as the
        // last entry.
        SavedAccounts.load();
        assertEquals("hunter2", SavedAccounts.get(SavedAccounts.size() - 1).getPassword());
    }

    @Test
    void anUnreachableOrRefusingServerSaysSoOnTheScreen() throws Exception {
        LoginScreen screen = new LoginScreen(bold, small);
        type(screen, "carol");
        press(screen, KeyEvent.VK_TAB);
        type(screen, "pw");
        // A one-shot listener on a free port: it answers the client's first byte with nine zero
        // bytes, reads one byte and then a length-prefixed block, and replies with the single byte
        // 3, which the screen must report as a refused login.
        try (ServerSocket refusing = new ServerSocket(0)) {
            Thread answer = new Thread(() -> {
                try (Socket s = refusing.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    in.readUnsignedByte();
                    s.getOutputStream().write(new byte[9]); // status 0, seed 0
                    in.readUnsignedByte();
                    in.readFully(new byte[in.readUnsignedByte()]);
                    s.getOutputStream().write(3);
                } catch (IOException e) {
                    // the test fails on the missing message
                }
            });
            answer.start();
            // The port must be in place before Enter starts the connection.
            Configuration.SERVER_PORT = refusing.getLocalPort();
            press(screen, KeyEvent.VK_ENTER);
            assertNull(screen.process());
            assertTrue(shows(frame(screen), small, "The server refused the login."));
            // Waits for the answering thread to finish before the listener is closed at the end of
            // the block.
            answer.join();
        }
        // The listener is closed by now, so a connection to the same port is refused.
        press(screen, KeyEvent.VK_ENTER);
        assertNull(screen.process()); // nothing listens there now
        int[] frame = frame(screen);
        assertTrue(shows(frame, small, "Could not reach the server."));
        assertTrue(shows(frame, bold, "carol") && shows(frame, bold, "**"), "the fields keep what was typed");
        // Restores the running server's port for the tests that follow.
        Configuration.SERVER_PORT = server.port();
    }

    @Test
    void aSavedAccountOutlivesARestartAndTheLookItWasSentUntilDeletedFromThePanel() throws Exception {
        // remember and update write straight to accounts.txt under the redirected home; the line
        // holds the name, the password, three zero fields, and the 19 look values joined by
        // commas.
        SavedAccounts.remember("dave", "pw");
        AccountPortraits.update("dave", new int[] {1, 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 1, 2, 3, 4, 5});
        String file = Files.readString(dir.resolve("home/.rspk-league/accounts.txt"));
        assertTrue(file.contains("dave\tpw\t0\t0\t0\t1,0,10,11,12,13,14,15,16,17,18,19,20,21,1,2,3,4,5\n"), file);

        LoginScreen screen = new LoginScreen(bold, small); // loads the accounts anew
        // The newest account is last, so its index is also the tile it occupies.
        int tile = SavedAccounts.size() - 1;
        assertEquals("dave", SavedAccounts.get(tile).getUsername());
        assertTrue(tile < 4, "dave's tile shows without scrolling");
        // the panel at (202, 371): tiles from x 38, 62 wide and 74 apart, from y 30; close box in the top right
        int x = 202 + 38 + tile * 74;
        // The tile's left edge is x = 202 + 38 + tile * 74; for tile 0 that is 240, so the click
        // lands at (260, 431), 30 pixels below the tile's top at 401.
        click(screen, x + 20, 371 + 60);
        int[] frame = frame(screen);
        assertTrue(shows(frame, bold, "dave") && shows(frame, bold, "**"), "selecting fills the fields");

        // x + 55 and 371 + 37 fall near the top right of the 62-wide tile, where the close box is;
        // clicking it deletes the account, so a reload shows one fewer.
        click(screen, x + 55, 371 + 37);
        SavedAccounts.load();
        assertEquals(tile, SavedAccounts.size());
    }

    @Test
    void theFeedShowsTheStandInsOnlineCount() throws Exception {
        // Two sessions log in directly, so the server has two players online.
        try (HeadlessClient a = HeadlessClient.login("127.0.0.1", server.port(), "erin", "pw");
             HeadlessClient b = HeadlessClient.login("127.0.0.1", server.port(), "frank", "pw")) {
            LoginFeed.start();
            // The count is checked up to 240 times, 50 ms apart (12 seconds in all), until it
            // reaches 2; the frame is drawn either way, and the assertions decide.
            for (int i = 0; i < 240 && LoginFeed.online() != 2; i++) Thread.sleep(50);
            int[] frame = frame(new LoginScreen(bold, small));
            assertTrue(shows(frame, bold, "2"));
            // The feed line shows the login name with its first letter in capitals.
            assertTrue(shows(frame, small, "Frank logged in"));
        }
    }
}
