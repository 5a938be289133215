/*
 * Drives GameView end to end against a local GameServer: keys and mouse presses go into the view,
 * and lines typed in the chatbox reach the server as commands. The test then waits on the
 * HeadlessClient session's snapshot for the server's answer, draws a full frame and counts pixels
 * in fixed areas. One server, one logged-in session and one frame buffer are set up once and
 * shared by all tests. Tests that compare pixels capture their own before-frame first.
 */
package com.bribevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bribevex.draw.ScreenFade;
import com.bribevex.entity.Player;
import com.bribevex.graphics.widget.Widget;
import com.bribevex.headless.HeadlessClient;
import com.bribevex.model.account.AccountPortraits;
import com.bribevex.model.account.SavedAccount;
import com.bribevex.model.account.SavedAccounts;
import com.bribevex.stubs.GameServer;
import com.bribevex.stubs.PlaceholderCache;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game view, logged in to the stand-in server, drawing the client's frame into a raster. */
class GameViewTest {

    /**
     * Row stride of the frame buffer: the pixel at (x, y) is frame[y * W + x].
     */
    private static final int W = GameWindow.WIDTH;
    /** Where the viewport and the chatbox's newest message line are in the frame. */
    private static final int[] VIEW = {4, 4, 512, 334}, NEWEST_LINE = {4, 462, 512, 16};

    /**
     * JUnit creates this temporary directory once for the class, and it becomes the server's
     * folder.
     */
    @TempDir
    static Path dir;
    static GameServer server;
    static HeadlessClient session;
    static GameView view;
    static final JPanel canvas = new JPanel();
    /**
     * One full-window buffer that every draw reuses; tests clone it to compare before and after.
     */
    static final int[] frame = new int[W * GameWindow.HEIGHT];

    @BeforeAll
    static void logIn() throws IOException {
        // The placeholder cache must be on disk before the server and the client read from it.
        PlaceholderCache.ensure();
        server = new GameServer(0, dir.toFile());
        Thread accept = new Thread(server);
        // A daemon accept thread cannot keep the JVM running after the tests end.
        accept.setDaemon(true);
        accept.start();
        // The login uses the port the server reports through server.port().
        session = HeadlessClient.login("127.0.0.1", server.port(), "viewer", "pw");
        // Client's static state is set to a logged-in local player before GameView is built on the
        // session; the design test looks for this player's name, Viewer, among the saved accounts.
        Client.instance = new Client(null);
        Client.localPlayer = new Player();
        Client.localPlayer.name = "Viewer";
        Client.loggedIn = true;
        view = new GameView(session);
        ScreenFade.reset();
    }

    @AfterAll
    static void stop() throws IOException {
        session.close();
        server.close();
    }

    /** Types a line into the chatbox and presses Enter. */
    private static void type(String line) {
        // Each character goes in as a KEY_TYPED event that carries only its char; Enter then
        // arrives as a KEY_PRESSED key code, which sends the line.
        for (char c : line.toCharArray())
            view.keyTyped(new KeyEvent(canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        key(KeyEvent.VK_ENTER);
    }

    private static void key(int code) {
        view.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Waits up to 5000 ms for the snapshot to meet the condition, then redraws the frame so
     * assertions see the view after the answer.
     */
    private static HeadlessClient.Snapshot await(HeadlessClient.Condition condition) throws IOException {
        HeadlessClient.Snapshot s = session.await("the server's answer", 5000, condition);
        view.draw(frame);
        return s;
    }

    /**
     * Counts the pixels of exactly one colour inside an {x, y, width, height} area of the frame.
     */
    private static int count(int[] area, int rgb) {
        int n = 0;
        for (int y = area[1]; y < area[1] + area[3]; y++)
            for (int x = area[0]; x < area[0] + area[2]; x++)
                if (frame[y * W + x] == rgb)
                    n++;
        return n;
    }

    @Test
    void aConsolePacketOpensAnInterfaceTheViewDrawsAndEscapeClosesIt() throws IOException {
        // Widget 41003 gets its text and the colour ff00ff before interface 41000 opens; the
        // assertion expects that colour to be drawn as 0xf800f8.
        type("string 41003 Painted title");
        type("colour 41003 ff00ff");
        type("interface 41000");
        await(s -> s.openInterface() == 41000 && s.colour(41003) != null);
        assertTrue(count(VIEW, 0xf800f8) > 40, "the title's text, in the server's colour");

        // The test expects Escape to close the interface in the snapshot at once, with no wait for
        // the server; the next draw must then show none of the title's colour.
        key(KeyEvent.VK_ESCAPE);
        assertEquals(-1, session.snapshot().openInterface());
        view.draw(frame);
        assertEquals(0, count(VIEW, 0xf800f8));
    }

    @Test
    void aTypedCommandReachesTheServerAndItsReplyShowsInTheChatbox() throws IOException {
        // A first reply fills the newest line, so the frame saved after it lets the second reply
        // be found by what changes on that line.
        type("message first");
        await(s -> s.sawMessage("first"));
        int[] before = frame.clone();
        type("message hello from the stand-in");
        await(s -> s.sawMessage("hello from the stand-in"));
        int changed = 0;
        for (int i = NEWEST_LINE[1] * W; i < (NEWEST_LINE[1] + NEWEST_LINE[3]) * W; i++)
            if (frame[i] != before[i])
                changed++;
        assertTrue(changed > 40 && count(NEWEST_LINE, 0xE8E2D4) > 40, "the reply's text on the chatbox's newest line");
    }

    @Test
    void clickingAButtonSendsItsClickAndOtherPointsSendNothing() throws IOException {
        type("interface 41000");
        await(s -> s.openInterface() == 41000);
        int messages = session.snapshot().messages().size();
        // Presses every 6 pixels across the viewport. Every reply must be a button click for a
        // widget whose atActionType is 1, so presses elsewhere must send nothing.
        for (int y = 8; y < 338; y += 6)
            for (int x = 8; x < 500; x += 6)
                view.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        HeadlessClient.Snapshot s = await(x -> x.messages().size() > messages);
        for (String message : s.messages().subList(messages, s.messages().size())) {
            assertTrue(message.startsWith("Clicked button "), message);
            // substring(15) takes the widget id after the 15-character prefix "Clicked button ".
            assertEquals(1, Widget.interfaceCache[Integer.parseInt(message.substring(15))].atActionType, message);
        }
    }

    @Test
    void everyFilledSlotOfAContainerShowsWithItsAmountAndAPickReachesTheServer() throws IOException {
        type("interface 64000");
        await(s -> s.openInterface() == 64000);
        int[] before = frame.clone();
        // Id and amount pairs for the four slots: 4151 x1, 995 x5000, an empty slot (-1, 0), and
        // 1215 x3.
        type("items 64001 4151 1 995 5000 -1 0 1215 3");
        await(s -> s.container(64001) != null);
        // the rune pouch's four slots, 42 pixels apart, from (182,124) in the frame
        int[] drawn = new int[4], amounts = new int[4];
        // Each slot is a 32 by 32 box starting at x 182 + 42 * slot, y 124. drawn counts pixels
        // that differ from the empty frame; amounts counts yellow pixels of the amount text.
        for (int slot = 0; slot < 4; slot++)
            for (int y = 124; y < 156; y++)
                for (int x = 182 + 42 * slot; x < 214 + 42 * slot; x++) {
                    drawn[slot] += frame[y * W + x] != before[y * W + x] ? 1 : 0;
                    amounts[slot] += frame[y * W + x] == 0xffff00 ? 1 : 0;
                }
        // The empty slot 2 draws nothing, and an amount of 1 draws no number.
        assertTrue(drawn[0] > 50 && drawn[1] > 50 && drawn[2] == 0 && drawn[3] > 50, Arrays.toString(drawn));
        assertTrue(amounts[0] == 0 && amounts[1] > 20 && amounts[3] > 5, "5000 and 3 in yellow, 1 not shown: " + Arrays.toString(amounts));

        int messages = session.snapshot().messages().size();
        // Presses the centres of slot 2 (empty) and slot 3, at x 198 + 42 * slot, y 140; only slot
        // 3's pick may reach the server.
        for (int slot : new int[] {2, 3})
            view.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 198 + 42 * slot, 140, 1, false, MouseEvent.BUTTON1));
        HeadlessClient.Snapshot s = await(x -> x.messages().size() > messages);
        assertEquals(List.of("Picked container 64001 slot 3 item 1215"), s.messages().subList(messages, s.messages().size()));

        // An items line with no pairs clears the container; afterwards the pouch area must match
        // the frame from before the items came.
        type("items 64001");
        await(x -> x.container(64001) == null);
        for (int y = 124; y < 156; y++)
            for (int x = 182; x < 214 + 42 * 3; x++)
                assertEquals(before[y * W + x], frame[y * W + x], "the cleared pouch at " + x + "," + y);
        int after = session.snapshot().messages().size();
        // Presses the cleared slot, then sends a message. Because that message must arrive alone,
        // the test shows the press sent nothing without waiting out a timeout.
        view.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 198 + 42 * 3, 140, 1, false, MouseEvent.BUTTON1));
        type("message done");
        HeadlessClient.Snapshot done = await(x -> x.sawMessage("done"));
        assertEquals(List.of("done"), done.messages().subList(after, done.messages().size()), "no answer for the emptied slot");
    }

    @Test
    void aKillFeedNotificationDrawsItsCard() throws Exception {
        // The card's area is 236 by 66, set 6 pixels in from the viewport's top-right corner,
        // which puts it at x 274, y 10.
        int[] card = {4 + 512 - 236 - 6, 4 + 6, 236, 66};
        view.draw(frame);
        assertEquals(0, count(card, 0xffd98a));
        type("killfeed Zezima Big_Pk 126 98 4151 47 3 12");
        await(s -> s.killFeeds().size() == 1);
        // The card is counted 300 ms after the answer, not at the moment the answer arrives.
        Thread.sleep(300);
        view.draw(frame);
        assertTrue(count(card, 0xffd98a) > 20, "KILL and the killstreak, in gold");
    }

    @Test
    void theBoostBannerOfPacket229SitsAboveTheChatbox() throws IOException {
        type("banner 3 90 Double blood money");
        await(s -> s.boostBanner() != null);
        // The plate's outline and tier 3's stripe are checked at fixed pixels 17 and 10 rows above
        // y 342.
        assertEquals(0x2A2A2A, frame[(342 - 17) * W + 200], "the plate's outline");
        assertEquals(0xF8D050, frame[(342 - 10) * W + 6], "the stripe of tier 3");
    }

    @Test
    void theDesignPacketSavesTheAccountsLookForItsPortrait() throws IOException {
        // Removes any saved Viewer account left from an earlier run, so its portrait starts out
        // absent.
        for (int i = SavedAccounts.size() - 1; i >= 0; i--)
            if (SavedAccounts.get(i).getUsername().equals("Viewer"))
                SavedAccounts.remove(SavedAccounts.get(i));
        SavedAccounts.remember("Viewer", "pw");
        SavedAccount account = SavedAccounts.get(SavedAccounts.size() - 1);
        assertNull(AccountPortraits.portrait(account));
        // The figure from the design packet must give the remembered account, matched by the
        // logged-in name, a portrait.
        type("design 0 0 256 257 258 0 259 260 261 262 263 264 0 0 0 0 0 0 0");
        await(s -> s.figure() != null);
        assertNotNull(AccountPortraits.portrait(account));
    }
}
