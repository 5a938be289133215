/*
 * Draws the login screen into the frame's pixel array and turns mouse and key events into focus
 * changes, typed text and login requests. A submit only sets a flag; the client's thread then
 * calls process, which copies the typed credentials under the screen's lock and runs the network
 * login outside it, so drawing and input go on while it connects. On success it saves the account
 * and sets the client's player state; on failure it leaves a message and clears the flag. The
 * saved-accounts strip is drawn into its own buffer and copied onto the frame.
 */
package com.bribevex.login;

import com.bribevex.Client;
import com.bribevex.Configuration;
import com.bribevex.GameWindow;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.entity.Player;
import com.bribevex.graphics.RSFont;
import com.bribevex.headless.HeadlessClient;
import com.bribevex.model.account.SavedAccounts;
import com.bribevex.model.account.SavedAccountsPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

/**
 * The login screen, drawn with the {@link LoginPanel} toolkit: the skull crest
 * over a card with the username and password fields and the login button, the
 * live {@link LoginFeed} on cards either side, and the saved accounts along
 * the bottom. Tab or a click moves the focus; Enter or the button logs in.
 * A login that fails leaves its message on the card and the fields as typed.
 *
 * <p>Input arrives on the event thread, while the client's thread draws and
 * logs in; the screen's state is guarded by the screen itself.
 */
public final class LoginScreen extends MouseAdapter implements KeyListener {

    private static final int W = GameWindow.WIDTH, H = GameWindow.HEIGHT;

    private static final int CARD_X = 262, CARD_Y = 108, CARD_W = 240, CARD_H = 250;
    private static final int FIELD_X = CARD_X + 20, FIELD_W = CARD_W - 40, FIELD_H = 24;
    private static final int USERNAME_Y = CARD_Y + 62, PASSWORD_Y = CARD_Y + 110;
    private static final int BUTTON_X = CARD_X + 60, BUTTON_Y = CARD_Y + 180, BUTTON_W = 120, BUTTON_H = 30;
    /**
     * The feed card sits as far in from the right edge as the online card does from the left, both
     * 24 pixels.
     */
    private static final int SIDE_W = 214, ONLINE_X = 24, FEED_X = W - 24 - SIDE_W;
    /**
     * Only the newest this many feed lines are drawn, at 18 pixels apart.
     */
    private static final int FEED_LINES = 10;

    /**
     * keyTyped silently drops characters past these lengths.
     */
    private static final int MAX_USERNAME = 12, MAX_PASSWORD = 20;

    /** The world spots the feed reports on: id, label. */
    private static final String[][] SPOTS = {
        {"edgeville", "Edgeville"}, {"wilderness", "Wilderness"}, {"pkisland", "PK Island"}};

    private static final int MUTED = 0x8A847A;
    private static final int ERROR = 0xE0604A;

    private final RSFont bold, small;
    /** The saved-accounts panel draws in its own coordinates, into this, then onto the frame. */
    private final int[] panel = new int[SavedAccountsPanel.PANEL_W * SavedAccountsPanel.PANEL_H];

    private String username = "", password = "";
    /**
     * One flag covers both fields: false gives the username field the focus, true the password
     * field.
     */
    private boolean passwordFocused;
    private String message = "";
    /**
     * Only picks the message's colour, red-orange when set.
     */
    private boolean error;
    /** Set by a submit; the client's thread then logs in. */
    private boolean connecting;
    /**
     * Starts off the frame, so nothing shows as hovered before the first mouse move.
     */
    private int mouseX = -1, mouseY = -1;

    public LoginScreen(RSFont bold, RSFont small) {
        this.bold = bold;
        this.small = small;
        // Reads the saved accounts from disk before the first draw needs them.
        SavedAccounts.load();
    }

    /** Draws the screen into the frame's pixels ({@link GameWindow#WIDTH} by {@link GameWindow#HEIGHT}). */
    public synchronized void draw(int[] pixels) {
        LoginPanel.gradient(pixels, W, H, 0, 0, W, H, 0x07070A, LoginPanel.OBSIDIAN);
        // The crest is drawn at three times its size when it loaded, and its bottom sits 6 pixels
        // above the card, with its top kept at 0 or lower on the screen.
        LoginArt.Raster skull = LoginPanel.skull(3);
        if (skull != null)
            blit(pixels, skull, (W - skull.width) / 2, Math.max(0, CARD_Y - 6 - skull.height));
        // Points Rasterizer2D at the frame so the text and lines drawn next land in it.
        Rasterizer2D.initDrawingArea(H, W, pixels);

        LoginPanel.card(pixels, W, H, CARD_X, CARD_Y, CARD_W, CARD_H);
        bold.drawCenteredString("Welcome to PK League", CARD_X + CARD_W / 2, CARD_Y + 26, LoginPanel.GOLD, 0);
        LoginPanel.rule(pixels, W, H, CARD_X + 20, CARD_Y + 36, CARD_W - 40);
        field(pixels, "Username", username, USERNAME_Y, !passwordFocused);
        // One asterisk per typed character, so the caret lines up with the masked text.
        field(pixels, "Password", "*".repeat(password.length()), PASSWORD_Y, passwordFocused);
        small.drawCenteredString(message, CARD_X + CARD_W / 2, CARD_Y + 162, error ? ERROR : LoginPanel.BONE, 0);
        LoginPanel.button(pixels, W, H, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H, true,
                inside(mouseX, mouseY, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H));
        bold.drawCenteredString("Log in", BUTTON_X + BUTTON_W / 2, BUTTON_Y + 20, LoginPanel.OBSIDIAN, -1);
        small.drawCenteredString("Tab: next field   Enter: log in", CARD_X + CARD_W / 2, CARD_Y + 236, MUTED, 0);

        LoginPanel.card(pixels, W, H, ONLINE_X, CARD_Y, SIDE_W, CARD_H);
        bold.drawCenteredString("PLAYERS ONLINE", ONLINE_X + SIDE_W / 2, CARD_Y + 26, LoginPanel.GOLD, 0);
        int online = LoginFeed.online();
        // A negative count means none is known yet and shows as a dash.
        bold.drawCenteredString(online < 0 ? "-" : Integer.toString(online), ONLINE_X + SIDE_W / 2, CARD_Y + 52,
                LoginPanel.BONE, 0);
        LoginPanel.rule(pixels, W, H, ONLINE_X + 20, CARD_Y + 66, SIDE_W - 40);
        bold.drawCenteredString("SPOTS", ONLINE_X + SIDE_W / 2, CARD_Y + 90, LoginPanel.GOLD, 0);
        for (int i = 0; i < SPOTS.length; i++) {
            LoginFeed.Spot spot = LoginFeed.spot(SPOTS[i][0]);
            int y = CARD_Y + 112 + i * 18;
            // Without feed data for a spot, its own label and a dash are shown.
            small.drawBasicString(spot == null ? SPOTS[i][1] : spot.name, ONLINE_X + 20, y, LoginPanel.BONE, 0);
            small.drawRightAlignedString(spot == null ? "-" : spot.players + " (" + spot.skulled + " skulled)",
                    ONLINE_X + SIDE_W - 20, y, MUTED, 0);
        }

        LoginPanel.card(pixels, W, H, FEED_X, CARD_Y, SIDE_W, CARD_H);
        bold.drawCenteredString("LIVE FEED", FEED_X + SIDE_W / 2, CARD_Y + 26, LoginPanel.GOLD, 0);
        LoginPanel.rule(pixels, W, H, FEED_X + 20, CARD_Y + 36, SIDE_W - 40);
        List<String> feed = LoginFeed.feed();
        // Keeps the last FEED_LINES entries; with 25 lines this is indices 15 to 24, and with
        // fewer than 10 it is all of them.
        List<String> latest = feed.subList(Math.max(0, feed.size() - FEED_LINES), feed.size());
        for (int i = 0; i < latest.size(); i++)
            small.drawBasicString(latest.get(i), FEED_X + 14, CARD_Y + 58 + i * 18, LoginPanel.BONE, 0);

        // Retargets drawing at the panel's buffer, since the panel draws in its own coordinates
        // from 0,0.
        Rasterizer2D.initDrawingArea(SavedAccountsPanel.PANEL_H, SavedAccountsPanel.PANEL_W, panel);
        SavedAccountsPanel.draw(bold, small, mouseX, mouseY);
        // Copies the buffer row by row to PANEL_X, PANEL_Y on the frame; the panel must fit inside
        // the frame.
        for (int row = 0; row < SavedAccountsPanel.PANEL_H; row++)
            System.arraycopy(panel, row * SavedAccountsPanel.PANEL_W, pixels,
                    (SavedAccountsPanel.PANEL_Y + row) * W + SavedAccountsPanel.PANEL_X, SavedAccountsPanel.PANEL_W);
        // Restores the frame as the drawing target so later drawing does not go into the panel
        // buffer.
        Rasterizer2D.initDrawingArea(H, W, pixels);
    }

    private void field(int[] pixels, String label, String text, int y, boolean focused) {
        small.drawBasicString(label, FIELD_X, y - 6, MUTED, 0);
        LoginPanel.field(pixels, W, H, FIELD_X, y, FIELD_W, FIELD_H, focused);
        bold.drawBasicString(text, FIELD_X + 6, y + 17, LoginPanel.BONE, 0);
        // The caret follows the text's measured width and is only drawn in the focused field.
        if (focused)
            Rasterizer2D.drawVerticalLine(FIELD_X + 7 + bold.getTextWidth(text), y + 5, FIELD_H - 10, LoginPanel.GOLD);
    }

    /** Draws an ARGB raster over the pixels, blending by its alpha. */
    private static void blit(int[] pixels, LoginArt.Raster art, int x, int y) {
        // No clipping is done: the raster must lie wholly within the frame.
        for (int row = 0; row < art.height; row++) {
            for (int col = 0; col < art.width; col++) {
                int argb = art.pixels[row * art.width + col];
                int at = (y + row) * W + x + col;
                // The pixel's alpha is the blend weight: 0 leaves the frame pixel, 255 replaces
                // it, and 128 gives roughly an even mix.
                pixels[at] = LoginArt.mix(pixels[at], argb & 0xFFFFFF, argb >>> 24);
            }
        }
    }

    private static boolean inside(int px, int py, int x, int y, int w, int h) {
        // Half-open bounds: a 120-wide button at x 322 takes clicks from 322 to 441.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    private void submit() {
        // A second Enter or click while a login is under way changes nothing.
        if (connecting)
            return;
        // With username "bob" and an empty password, this sets error, the message becomes "Enter
        // your password." and connecting stays false.
        error = username.isEmpty() || password.isEmpty();
        if (username.isEmpty())
            message = "Enter your username.";
        else if (password.isEmpty())
            message = "Enter your password.";
        else
            message = "Connecting to server...";
        connecting = !error;
    }

    /**
     * Logs in when the player asked to, to {@link Configuration#SERVER_ADDRESS}
     * and {@link Configuration#SERVER_PORT}. On success remembers the account,
     * sets {@link Client#loggedIn} and {@link Client#localPlayer} and returns
     * the session; otherwise returns null.
     */
    public HeadlessClient process() {
        String user, pass;
        // Copies the credentials under the lock so later typing cannot change them mid-login.
        synchronized (this) {
            if (!connecting)
                return null;
            user = username;
            pass = password;
        }
        String host = Configuration.SERVER_ADDRESS;
        // An empty or null address falls back to the local machine.
        if (host == null || host.isEmpty())
            host = "localhost";
        try {
            HeadlessClient session = HeadlessClient.login(host, Configuration.SERVER_PORT, user, pass);
            // The account is stored only once the server has accepted the login.
            SavedAccounts.remember(user, pass);
            Player player = new Player();
            player.name = user;
            Client.localPlayer = player;
            Client.loggedIn = true;
            return session;
        } catch (IOException e) {
            synchronized (this) {
                // HeadlessClient's own refusals read "login ...": anything else is the connection.
                String why = e.getMessage();
                message = why != null && why.startsWith("login ") ? "The server refused the login."
                        : "Could not reach the server.";
                error = true;
                // Clearing the flag lets the next submit start a new attempt with the fields as
                // typed.
                connecting = false;
            }
            return null;
        }
    }

    @Override
    public synchronized void mouseMoved(MouseEvent e) {
        mouseX = e.getX();
        mouseY = e.getY();
    }

    @Override
    public synchronized void mousePressed(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        // Clicks are checked against the fields, then the button, and only then passed to the
        // saved-accounts panel.
        if (inside(x, y, FIELD_X, USERNAME_Y, FIELD_W, FIELD_H)) {
            passwordFocused = false;
        } else if (inside(x, y, FIELD_X, PASSWORD_Y, FIELD_W, FIELD_H)) {
            passwordFocused = true;
        } else if (inside(x, y, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
            submit();
        } else {
            SavedAccountsPanel.Hit hit = SavedAccountsPanel.click(x, y);
            switch (hit.action) {
                case SELECT:
                    username = hit.account.getUsername();
                    password = hit.account.getPassword();
                    // Filling both fields and focusing the password lets Enter log straight in.
                    passwordFocused = true;
                    break;
                case DELETE:
                    SavedAccounts.remove(hit.account);
                    // The list has just shrunk, so the panel's scroll may need pulling back.
                    SavedAccountsPanel.resetScrollIfNeeded();
                    break;
                case NEW:
                    username = "";
                    password = "";
                    passwordFocused = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_TAB:
                // Tab toggles between the two fields, so it wraps from password back to username.
                passwordFocused = !passwordFocused;
                break;
            case KeyEvent.VK_ENTER:
                submit();
                break;
            case KeyEvent.VK_BACK_SPACE:
                // Backspace trims only the focused field and does nothing on an empty one.
                if (passwordFocused && !password.isEmpty())
                    password = password.substring(0, password.length() - 1);
                else if (!passwordFocused && !username.isEmpty())
                    username = username.substring(0, username.length() - 1);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Only printable ASCII from space to tilde is kept; Enter, Tab and Backspace also arrive
        // here as control characters and are dropped, since keyPressed handles them.
        if (c < ' ' || c > '~')
            return;
        if (passwordFocused && password.length() < MAX_PASSWORD)
            password += c;
        else if (!passwordFocused && username.length() < MAX_USERNAME)
            username += c;
    }

    /**
     * Releases carry nothing the screen acts on.
     */
    @Override
    public void keyReleased(KeyEvent e) {
    }
}
