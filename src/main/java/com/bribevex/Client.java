package com.bribevex;

import com.bribevex.cache.FileArchive;
import com.bribevex.cache.FileStore;
import com.bribevex.cache.anim.Frame;
import com.bribevex.cache.def.FloorDefinition;
import com.bribevex.cache.def.ObjectDefinition;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.entity.Npc;
import com.bribevex.entity.Player;
import com.bribevex.graphics.RSFont;
import com.bribevex.graphics.sprite.SpriteCache;
import com.bribevex.headless.HeadlessClient;
import com.bribevex.headless.WidgetRenderer;
import com.bribevex.login.LoginFeed;
import com.bribevex.login.LoginScreen;
import com.bribevex.login.SplashScreen;
import com.bribevex.plugin.PluginManager;
import com.bribevex.sign.SignLink;
import com.bribevex.util.AppIcon;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * The game client: the state the rest of the program reads, and the start.
 * {@link #main} opens the window and boots the client behind the splash.
 */
public final class Client {

	/** The running client; null until {@link #main} starts it. */
	public static Client instance;

	/** Every sprite of the sprite store, read at boot. */
	public static final SpriteCache spriteCache = new SpriteCache();

	/** How the game view is laid out; FIXED is the 512x334 viewport. */
	public enum ScreenMode {
		FIXED, RESIZABLE
	}

	public static ScreenMode frameMode = ScreenMode.FIXED;
	/** The game view's size outside FIXED mode. */
	public static int frameWidth = GameWindow.WIDTH, frameHeight = GameWindow.HEIGHT;

	public static boolean loggedIn;
	/** The logged-in player; null before login. */
	public static Player localPlayer;
	/** Game ticks (600 ms) since the start. */
	public static int tick;

	/** The players by slot, the slots in use and how many; the local player's slot among them. */
	private final Player[] players = new Player[2048];
	private final int[] playerIndices = new int[2048];
	private int playerCount;
	private int localPlayerIndex = -1;
	private final Npc[] npcs = new Npc[16384];
	private final int[] npcIndices = new int[16384];
	private int npcCount;
	/** The slot the local player takes in the player list. */
	private static final int LOCAL_SLOT = 2047;
	private int plane, regionBaseX, regionBaseY;

	/** Skill levels by skill id (3 Hitpoints, 5 Prayer). */
	public final int[] currentLevels = new int[25], maximumLevels = new int[25];
	/** The walkable interface shown over the game view, -1 none. */
	public int openWalkableInterface = -1;
	/** The mouse, in frame coordinates. */
	public int mouseX = -1, mouseY = -1;
	/** Where {@link #calcEntityScreenPos} put the point on the viewport; -1 when off-screen. */
	public int spriteDrawX = -1, spriteDrawY = -1;

	/** The title archive's fonts; null until they are loaded. */
	public RSFont newSmallFont, newRegularFont, newBoldFont, newFancyFont;

	private final GameWindow window;

	/** The game canvas's pixels, drawn through {@link Rasterizer2D}. */
	private final BufferedImage canvas = new BufferedImage(GameWindow.WIDTH, GameWindow.HEIGHT, BufferedImage.TYPE_INT_RGB);

	Client(GameWindow window) {
		this.window = window;
	}

	public static void main(String[] args) throws Exception {
		AppIcon.applyProcessName("PK League");
		// Set before boot, so code that reaches Client.instance during boot and in the game view
		// finds the client.
		instance = new Client(GameWindow.open());
		// Runs at any normal exit, including closing the window, so the plugin settings are
		// written out.
		Runtime.getRuntime().addShutdownHook(new Thread(PluginManager::flushConfig));
		try {
			instance.boot();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed load leaves the error on the splash at 0% and never reaches login. The open
			// window keeps the process running until it is closed.
			instance.splash(0, e.getMessage());
			return;
		}
		instance.login();
	}

	/** Loads what the client needs, showing each step on the splash. */
	private void boot() throws IOException {
		splash(0, "Loading fonts, sprites, definitions and interfaces");
		// through the renderer the game view draws the interfaces with, so its fonts are theirs
		WidgetRenderer.boot();
		newSmallFont = WidgetRenderer.rsFont("p11");
		newRegularFont = WidgetRenderer.rsFont("p12");
		newBoldFont = WidgetRenderer.rsFont("b12");
		newFancyFont = WidgetRenderer.rsFont("q8");
		// Store index 1 reads index file 0. Its entry 2 is the one archive that both
		// ObjectDefinition and FloorDefinition read from.
		FileArchive config = new FileArchive(new FileStore(SignLink.cache_dat, SignLink.indices[0], 1).decompress(2));
		ObjectDefinition.init(config);
		FloorDefinition.init(config);
		splash(85, "Loading models and animations");
		loadModels();
		splash(100, "Ready");

		// The arguments go height first. From here Rasterizer2D draws straight into the canvas's
		// pixel array, which login hands to the login screen.
		Rasterizer2D.initDrawingArea(GameWindow.HEIGHT, GameWindow.WIDTH,
				((DataBufferInt) canvas.getRaster().getDataBuffer()).getData());

		ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
		// One thread runs every tick, the first one 600 ms after boot, apart from the draw loop.
		// An exception escaping gameTick cancels all later ticks.
		clock.scheduleAtFixedRate(this::gameTick, 600, 600, TimeUnit.MILLISECONDS);
	}

	/**
	 * Shows the login screen until a login succeeds, then the game view, which
	 * keeps the account's look as the server sends it.
	 */
	private void login() throws InterruptedException, IOException {
		LoginFeed.start();
		LoginScreen screen = new LoginScreen(newBoldFont, newSmallFont);
		window.setInput(screen, screen);
		HeadlessClient session;
		do {
			// 20 ms per frame, about 50 frames a second.
			screen.draw(Rasterizer2D.pixels);
			window.draw(canvas);
			Thread.sleep(20);
		} while ((session = screen.process()) == null);
		GameView view = new GameView(session);
		window.setInput(view, view);
		// Taken before the game view first draws, because the view points Rasterizer2D at its own
		// viewport buffer for part of each frame.
		int[] pixels = Rasterizer2D.pixels;
		// Never ends, so login only returns by throwing.
		while (true) {
			view.draw(pixels);
			window.draw(canvas);
			Thread.sleep(20);
		}
	}

	/** A game tick, logged in or not: the player list, then the plugin host's tick. */
	void gameTick() {
		tick++;
		updatePlayers();
		PluginManager.onGameTick();
	}

	/**
	 * The stand-in for the engine's player updating: the list holds the
	 * local player alone, in its slot.
	 */
	private void updatePlayers() {
		// Rebuilt from scratch each tick: the count ends at 1 with a local player and 0 without.
		playerCount = 0;
		localPlayerIndex = -1;
		if (localPlayer != null) {
			// The last of the 2048 slots.
			localPlayerIndex = LOCAL_SLOT;
			players[LOCAL_SLOT] = localPlayer;
			playerIndices[playerCount++] = LOCAL_SLOT;
		}
	}

	public Player[] getPlayers() {
		return players;
	}

	public int[] getPlayerIndices() {
		return playerIndices;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public int getLocalPlayerIndex() {
		return localPlayerIndex;
	}

	public Npc[] getNpcs() {
		return npcs;
	}

	public int[] getNpcIndices() {
		return npcIndices;
	}

	public int getNpcCount() {
		return npcCount;
	}

	public int getPlane() {
		return plane;
	}

	public int getRegionBaseX() {
		return regionBaseX;
	}

	public int getRegionBaseY() {
		return regionBaseY;
	}

	/**
	 * Projects a point given in local coordinates, {@code height} above the ground,
	 * onto the viewport: sets {@link #spriteDrawX}/{@link #spriteDrawY}, -1 when off-screen.
	 * Part of the world-view stand-in: a plain view from above, the local player
	 * at the centre, a tile 32 pixels across, north up, height lifting the point up.
	 */
	public void calcEntityScreenPos(int x, int height, int y) {
		spriteDrawX = -1;
		spriteDrawY = -1;
		if (localPlayer == null)
			return;
		// Four local units to a pixel, so a 32-pixel tile is 128 units, and (256, 167) is the
		// middle of the 512x334 viewport. A point 128 east and 256 south of the player at height 0
		// lands at (288, 231). Division truncates toward zero, so offsets from -3 to 3 stay on the
		// centre.
		int screenX = 256 + (x - localPlayer.x) / 4;
		int screenY = 167 - (y - localPlayer.y) / 4 - height / 4;
		// The bounds are the viewport's own size; a point outside leaves both at -1.
		if (screenX >= 0 && screenX < 512 && screenY >= 0 && screenY < 334) {
			spriteDrawX = screenX;
			spriteDrawY = screenY;
		}
	}

	/** Registers every model of the model store (idx1) and loads every frame group of the frame store (idx2). */
	private static void loadModels() throws IOException {
		// One id per full 6-byte entry in index file 1, and the long product keeps a large id from
		// overflowing. A 60-byte index file gives ids 0 to 9.
		for (int id = 0; (id + 1L) * FileStore.INDEX_SIZE <= SignLink.indices[1].length(); id++)
			WidgetRenderer.ensureModel(id);
		FileStore frames = new FileStore(SignLink.cache_dat, SignLink.indices[2], 3);
		// Stops at whichever runs out first, the frame list or the index entries.
		for (int group = 0; group < Frame.animationlist.length && (group + 1L) * FileStore.INDEX_SIZE <= SignLink.indices[2].length(); group++) {
			byte[] data = frames.decompress(group);
			// Missing entries are skipped. Each stored group is gzip data, unpacked before
			// Frame.load.
			if (data != null)
				Frame.load(group, new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes());
		}
	}

	private void splash(int percent, String stage) {
		// The splash is its own image, not the canvas, so it can show before the drawing area is
		// set up.
		window.draw(SplashScreen.render(GameWindow.WIDTH, GameWindow.HEIGHT, percent, stage));
	}
}
