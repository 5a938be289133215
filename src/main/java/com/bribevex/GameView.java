package com.bribevex;

import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.draw.ScreenFade;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.Model;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.widget.Widget;
import com.bribevex.graphics.widget.boosts.BoostBanner;
import com.bribevex.graphics.widget.killcam.KillcamPlayback;
import com.bribevex.graphics.widget.killcam.KillcamShareCard;
import com.bribevex.graphics.widget.killcam.KillcamWidgets;
import com.bribevex.graphics.widget.killfeed.KillFeed;
import com.bribevex.graphics.widget.killfeed.RankUpCard;
import com.bribevex.headless.HeadlessClient;
import com.bribevex.headless.WidgetRenderer;
import com.bribevex.login.LoginPanel;
import com.bribevex.model.account.AccountPortraits;
import com.bribevex.plugin.PluginManager;
import com.bribevex.util.Notifications;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

/**
 * The game view shown once logged in, 765x503 in FIXED mode: the 512x334 viewport at (4,4)
 * (the world view stand-in, the plugin overlays, the walkable and the open interface, the
 * killcam band and the cards), the chatbox under it and a panel on the right. It follows the
 * session's {@link HeadlessClient.Snapshot}: the interfaces are drawn from the widget tree with
 * the server's state applied by {@link WidgetRenderer#apply}. It takes the canvas's input:
 * clicks on buttons and container slots, the wheel, typing into the chatbox and Escape.
 */
public final class GameView extends MouseAdapter implements KeyListener {

    /** The viewport, inside the frame; the interfaces and overlays draw in its coordinates. */
    private static final int VIEW_X = 4, VIEW_Y = 4, VIEW_W = 512, VIEW_H = 334;
    /** The chatbox under the viewport: messages, then the typed line. */
    private static final int CHAT_X = 4, CHAT_Y = 342, CHAT_W = 512, CHAT_H = 157;
    /**
     * Height of a chat line in pixels; the sidebar rows step by this plus 2.
     */
    private static final int LINE = 14;
    /** The panel right of the viewport. */
    private static final int SIDE_X = 520, SIDE_W = 241;
    /** The world view stand-in: pixels per tile, and where the local player stands. */
    private static final int TILE = 32;
    /**
     * The tile the local player is placed at. The killcam playback is decoded around it too.
     */
    private static final int LOCAL_TILE = 52;
    /** The look of a player the server has sent no design for: the bare body's kits. */
    private static final int[] BARE_BODY = {256, 257, 258, 0, 259, 260, 261, 262, 263, 264, 0, 0};
    /** The stand-in's camera on a player: pitch and zoom. */
    private static final int PITCH = 100, ZOOM = 1300;
    /** How long the view takes to fade in when it first shows. */
    private static final int FADE_IN_MS = 1200;

    private final HeadlessClient session;
    private final WidgetRenderer renderer;
    private final int[] view;
    private final RSFont small, regular, bold;

    /** The client cycle, one per {@link #draw}. */
    private int loopCycle;
    /** The typed chat line. */
    private final StringBuilder typed = new StringBuilder();
    /** How many of the session's messages and notifications have been taken in. */
    private int messagesSeen, killFeedsSeen, rankUpsSeen, sharesSeen;
    /**
     * These keep what the last snapshot sent, so follow acts only on changes.
     */
    private Object[] banner;
    private byte[] killcamRecord;
    private KillcamPlayback killcam;
    /**
     * The snapshot of the last draw. Mouse clicks read it and are ignored until the first draw
     * sets it.
     */
    private HeadlessClient.Snapshot last;
    private int[] figure;

    public GameView(HeadlessClient session) throws IOException {
        this.session = session;
        renderer = new WidgetRenderer();
        // The renderer's image's own pixel array, so drawing into view through Rasterizer2D
        // changes that image.
        view = ((DataBufferInt) renderer.image().getRaster().getDataBuffer()).getData();
        small = WidgetRenderer.rsFont("p11");
        regular = WidgetRenderer.rsFont("p12");
        bold = WidgetRenderer.rsFont("b12");
        // Needs Client.instance and Client.localPlayer to be set before the view is built.
        Client.localPlayer.setPos(LOCAL_TILE, LOCAL_TILE, true);
        Client.localPlayer.setAppearance(0, BARE_BODY, new int[5]);
        // the stand-in server sends no stats: the view shows a maxed fighter's
        Arrays.fill(Client.instance.currentLevels, 99);
        Arrays.fill(Client.instance.maximumLevels, 99);
        ScreenFade.start(ScreenFade.MODE_IN, FADE_IN_MS);
    }

    /** Runs one client cycle (20 ms): takes in what the server sent, then draws the frame into pixels. */
    public void draw(int[] pixels) {
        // One snapshot per frame, so the state taken in and the frame drawn agree.
        HeadlessClient.Snapshot s = session.snapshot();
        last = s;
        follow(s);
        renderer.apply(s);
        // A finished playback returns false and is dropped.
        if (killcam != null && !killcam.tick(loopCycle))
            killcam = null;
        if (killcam != null && killcam.showing()) {
            killcam.killer().updateAnimation();
            killcam.victim().updateAnimation();
        }
        // Counted after the killcam tick, which therefore first sees cycle 0.
        loopCycle++;

        // The viewport is drawn first, into its own 512x334 buffer. Later draws cover earlier
        // ones, so the world is at the bottom and the cards are on top.
        Rasterizer2D.initDrawingArea(VIEW_H, VIEW_W, view);
        Rasterizer3D.useViewport();
        drawWorld();
        PluginManager.renderOverlays();
        drawInterface(s.walkableInterface(), 0, 0);
        // The playback band is drawn from y 294, 40 rows above the viewport's bottom.
        if (killcam != null && killcam.showing())
            drawInterface(KillcamWidgets.PLAYBACK, 0, VIEW_H - 40);
        drawInterface(s.openInterface(), 0, 0);
        KillFeed.draw(VIEW_W, small, bold);
        RankUpCard.draw(VIEW_W, small, bold);
        KillcamShareCard.draw(VIEW_W, VIEW_H, small, bold);

        // Then the whole 765x503 frame, which is cleared before the viewport is copied in.
        Rasterizer2D.initDrawingArea(GameWindow.HEIGHT, GameWindow.WIDTH, pixels);
        Rasterizer3D.useViewport();
        Rasterizer2D.drawBox(0, 0, GameWindow.WIDTH, GameWindow.HEIGHT, LoginPanel.OBSIDIAN);
        // Row y lands at (4 + y) * 765 + 4, so row 0 starts at 3064.
        for (int y = 0; y < VIEW_H; y++)
            System.arraycopy(view, y * VIEW_W, pixels, (VIEW_Y + y) * GameWindow.WIDTH + VIEW_X, VIEW_W);
        drawChat(s);
        BoostBanner.draw(CHAT_X, CHAT_Y, CHAT_W, small);
        drawSide();
        // Last, so the fade covers the entire frame.
        ScreenFade.render();
    }

    /** Takes in what is new in the snapshot: messages, cards, the banner, the killcam and the client's state. */
    private void follow(HeadlessClient.Snapshot s) {
        List<String> messages = s.messages();
        // The counters only grow, so the lists are taken as append-only, and each message reaches
        // the plugins once.
        for (; messagesSeen < messages.size(); messagesSeen++)
            PluginManager.onChatMessage("", messages.get(messagesSeen), 0);
        for (; killFeedsSeen < s.killFeeds().size(); killFeedsSeen++) {
            Object[] k = s.killFeeds().get(killFeedsSeen);
            // A kill feed entry is two names, then six ints; any other types throw here.
            KillFeed.show((String) k[0], (String) k[1], (int) k[2], (int) k[3], (int) k[4], (int) k[5], (int) k[6], (int) k[7]);
            Notifications.show("Kill", k[0] + " killed " + k[1], false);
        }
        for (; rankUpsSeen < s.rankUps().size(); rankUpsSeen++) {
            int[] r = s.rankUps().get(rankUpsSeen);
            RankUpCard.show(r[0], r[1], r[2]);
            Notifications.show("League promotion", "New rating " + r[1], false);
        }
        for (; sharesSeen < s.shareLinks().size(); sharesSeen++)
            KillcamShareCard.show(s.shareLinks().get(sharesSeen));
        Object[] b = s.boostBanner();
        // Shown only when it changes to a non-null banner. A null resets the memory, so the same
        // banner shows again afterwards.
        if (!Arrays.deepEquals(b, banner) && b != null)
            BoostBanner.show((int) b[0], (int) b[1], (String) b[2]);
        banner = b;
        byte[] record = s.killcam();
        // A new record restarts playback, and a null record ends it.
        if (!Arrays.equals(record, killcamRecord)) {
            killcam = record == null ? null : KillcamPlayback.decode(record, LOCAL_TILE, LOCAL_TILE + 2);
            int[] region = s.region();
            // The region base is only set when the snapshot carries one.
            if (killcam != null && region != null)
                killcam.regionBase(region[0], region[1]);
        }
        killcamRecord = record;
        int[] design = s.figure();
        // A design is two values, then twelve kits (entries 2 to 13) and five more (14 to 18).
        // With fewer than 19 entries the missing ones become 0; with fewer than 14, copyOfRange
        // throws.
        if (!Arrays.equals(design, figure)) {
            // Portraits get every change, null included.
            AccountPortraits.update(Client.localPlayer.name, design);
            if (design == null)
                Client.localPlayer.setAppearance(0, BARE_BODY, new int[5]);
            else
                Client.localPlayer.setAppearance(design[0], design[1], Arrays.copyOfRange(design, 2, 14), Arrays.copyOfRange(design, 14, 19));
        }
        figure = design;
        Client.instance.openWalkableInterface = s.walkableInterface();
    }

    /**
     * The world view stand-in: a plain ground of tiles around the local player, and the local
     * player and the killcam's fighters drawn where {@link Client#calcEntityScreenPos} puts them.
     */
    private void drawWorld() {
        Rasterizer2D.drawBox(0, 0, VIEW_W, VIEW_H, 0x4A5A32);
        // The lines are placed so a tile is centred on the viewport's middle. (256 - 16) % 32 =
        // 16, so vertical lines fall at 16, 48, and so on, and the centre tile spans 240 to 272.
        // The rows start at 151 % 32 = 23.
        for (int x = (VIEW_W / 2 - TILE / 2) % TILE; x < VIEW_W; x += TILE)
            Rasterizer2D.drawVerticalLine(x, 0, VIEW_H, 0x56683A);
        for (int y = (VIEW_H / 2 - TILE / 2) % TILE; y < VIEW_H; y += TILE)
            Rasterizer2D.drawHorizontalLine(0, y, VIEW_W, 0x56683A);
        drawPlayer(Client.localPlayer);
        if (killcam != null && killcam.showing()) {
            drawPlayer(killcam.killer());
            drawPlayer(killcam.victim());
        }
    }

    private void drawPlayer(Player player) {
        Client.instance.calcEntityScreenPos(player.x, 0, player.y);
        int x = Client.instance.spriteDrawX, y = Client.instance.spriteDrawY;
        // Off-screen sets both to -1, and the player is then not drawn, name included.
        if (x < 0)
            return;
        Model model = player.getRotatedModel();
        if (model != null) {
            Rasterizer3D.originViewX = x;
            // The model's origin sits one tile above the projected point.
            Rasterizer3D.originViewY = y - TILE;
            // The >> 16 takes the tables' fixed-point scale off sine and cosine times ZOOM. Half
            // the model's base height is added to the first of the two.
            model.render(0, 0, PITCH, 0, (Rasterizer3D.SINE[PITCH] * ZOOM >> 16) + model.modelBaseY / 2,
                    Rasterizer3D.COSINE[PITCH] * ZOOM >> 16);
        }
        if (player.name != null)
            small.drawCenteredString(player.name, x, y - TILE * 2 - 8, 0xFFFF00, 0);
    }

    /** Draws an interface from the widget tree at (x, y) of the current raster; -1 draws nothing. */
    private void drawInterface(int id, int x, int y) {
        // Out-of-range ids and empty entries draw nothing, so -1 draws nothing.
        if (id >= 0 && id < Widget.interfaceCache.length && Widget.interfaceCache[id] != null)
            renderer.draw(Widget.interfaceCache[id], x, y, 0);
    }

    /** The chatbox interface, or the server's messages above the typed line. */
    private void drawChat(HeadlessClient.Snapshot s) {
        Rasterizer2D.drawBox(CHAT_X, CHAT_Y, CHAT_W, CHAT_H, LoginPanel.OBSIDIAN_LIGHT);
        Rasterizer2D.drawBoxOutline(CHAT_X, CHAT_Y, CHAT_W, CHAT_H, LoginPanel.BRONZE_SHADOW);
        // An open chatbox interface takes the whole box, and neither the messages nor the typed
        // line are drawn.
        if (s.chatboxInterface() != -1) {
            drawInterface(s.chatboxInterface(), CHAT_X, CHAT_Y);
            return;
        }
        int inputY = CHAT_Y + CHAT_H - 6;
        Rasterizer2D.drawHorizontalLine(CHAT_X, inputY - LINE, CHAT_W, LoginPanel.BRONZE_SHADOW);
        List<String> messages = s.messages();
        int y = inputY - LINE - 5;
        // Newest first, from the bottom up: the first message is at y 474, above the input line at
        // 493. Older ones drop once the next one would pass the top.
        for (int i = messages.size() - 1; i >= 0 && y > CHAT_Y + 6; i--, y -= LINE)
            regular.drawBasicString(messages.get(i), CHAT_X + 6, y, LoginPanel.BONE, 0);
        // The "*" trails the typed text as a cursor.
        regular.drawBasicString(Client.localPlayer.name + ": " + typed + "*", CHAT_X + 6, inputY, LoginPanel.GOLD, 0);
    }

    /** The local player's name, levels and the players the view shows. */
    private void drawSide() {
        Client client = Client.instance;
        // Runs from the viewport's top to the chatbox's bottom: 495 pixels tall.
        Rasterizer2D.drawBox(SIDE_X, VIEW_Y, SIDE_W, CHAT_Y + CHAT_H - VIEW_Y, LoginPanel.OBSIDIAN_LIGHT);
        Rasterizer2D.drawBoxOutline(SIDE_X, VIEW_Y, SIDE_W, CHAT_Y + CHAT_H - VIEW_Y, LoginPanel.BRONZE_SHADOW);
        int x = SIDE_X + 10, y = VIEW_Y + 20;
        bold.drawBasicString(Client.localPlayer.name, x, y, LoginPanel.GOLD, 0);
        y += 22;
        regular.drawBasicString("Hitpoints  " + client.currentLevels[3] + " / " + client.maximumLevels[3], x, y, LoginPanel.BONE, 0);
        y += LINE + 2;
        regular.drawBasicString("Prayer  " + client.currentLevels[5] + " / " + client.maximumLevels[5], x, y, LoginPanel.BONE, 0);
        y += 28;
        bold.drawBasicString("Players here", x, y, LoginPanel.GOLD, 0);
        for (int i = 0; i < client.getPlayerCount(); i++) {
            y += LINE + 2;
            // Each listed index must point at a filled slot.
            regular.drawBasicString(client.getPlayers()[client.getPlayerIndices()[i]].name, x, y, LoginPanel.BONE, 0);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        boolean right = e.getButton() == MouseEvent.BUTTON3;
        // Plugins see every click first, then the share card in viewport coordinates. Right clicks
        // and clicks before the first snapshot go no further.
        if (PluginManager.onClick(e.getX(), e.getY(), right)
                || KillcamShareCard.click(VIEW_W, VIEW_H, e.getX() - VIEW_X, e.getY() - VIEW_Y) || right || last == null)
            return;
        // The open interface beats the walkable one, which beats the chatbox interface.
        int[] target = targetAt(last.openInterface(), VIEW_X, VIEW_Y, e.getX(), e.getY());
        if (target == null)
            target = targetAt(last.walkableInterface(), VIEW_X, VIEW_Y, e.getX(), e.getY());
        if (target == null && last.chatboxInterface() != -1)
            target = targetAt(last.chatboxInterface(), CHAT_X, CHAT_Y, e.getX(), e.getY());
        int[] clicked = target;
        // One entry means a button; three mean a container slot.
        if (clicked != null && clicked.length == 1)
            send(() -> session.click(clicked[0]));
        else if (clicked != null)
            send(() -> session.containerAction(clicked[0], clicked[1], clicked[2]));
    }

    /**
     * What the last-drawn widget under (px, py) in the interface drawn at (x, y) is: a button
     * (action type 1) as {@code {id}}, a filled slot of an item container as {@code {id, slot, item}}; or null.
     */
    private static int[] targetAt(int id, int x, int y, int px, int py) {
        if (id < 0 || id >= Widget.interfaceCache.length || Widget.interfaceCache[id] == null)
            return null;
        return targetAt(Widget.interfaceCache[id], x, y, 0, px, py);
    }

    /** Walks the tree as {@link WidgetRenderer} draws it: hidden widgets are skipped, containers clip. */
    private static int[] targetAt(Widget tree, int x, int y, int clip, int px, int py) {
        // Only containers with children are walked. A point outside a container misses all its
        // children, as drawing clips them.
        if (tree.type != 0 || tree.children == null || tree.hidden || !inside(px, py, x, y, tree.width, tree.height))
            return null;
        int[] found = null;
        for (int c = 0; c < tree.children.length; c++) {
            Widget child = Widget.interfaceCache[tree.children[c]];
            if (child == null || child.hidden)
                continue;
            int childX = tree.childX[c] + x + child.horizontalOffset;
            // The scroll position shifts the children up.
            int childY = tree.childY[c] + y - clip + child.verticalOffset;
            // Later children replace earlier hits, so the last drawn, the topmost, wins.
            if (child.atActionType == 1 && inside(px, py, childX, childY, child.width, child.height))
                found = new int[] {child.id};
            if (child.type == 2 && child.inventoryItemId != null)
                for (int slot = 0; slot < child.width * child.height && slot < child.inventoryItemId.length; slot++) {
                    int[] at = WidgetRenderer.slotPosition(child, slot, childX, childY);
                    // Stored item ids are one higher than the item, and 0 is empty. Each slot is
                    // 32x32.
                    if (child.inventoryItemId[slot] > 0 && inside(px, py, at[0], at[1], 32, 32))
                        found = new int[] {child.id, slot, child.inventoryItemId[slot] - 1};
                }
            if (child.type == 0 && !child.invisible) {
                // A nested container uses its own scroll position as the clip for its children.
                int[] inner = targetAt(child, childX, childY, child.scrollPosition, px, py);
                if (inner != null)
                    found = inner;
            }
        }
        return found;
    }

    private static boolean inside(int px, int py, int x, int y, int w, int h) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Client.instance.mouseX = e.getX();
        Client.instance.mouseY = e.getY();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        PluginManager.onScroll(e.getX(), e.getY(), e.getWheelRotation());
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            send(session::closeInterface);
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER && typed.length() > 0) {
            String line = typed.toString();
            // Cleared before sending, so the line is gone even if the send throws.
            typed.setLength(0);
            send(() -> session.command(line));
        } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && typed.length() > 0) {
            typed.setLength(typed.length() - 1);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Printable ASCII only, at most 80 characters.
        if (c >= ' ' && c < 127 && typed.length() < 80)
            typed.append(c);
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    private interface Send {
        void run() throws IOException;
    }

    private static void send(Send packet) {
        try {
            packet.run();
        } catch (IOException e) {
            // Listener methods cannot throw IOException, so it escapes unchecked to the event
            // thread.
            throw new UncheckedIOException(e);
        }
    }
}
