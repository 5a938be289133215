package com.bribevex.plugin.ui;

import com.bribevex.Client;
import com.bribevex.GameWindow;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.plugin.PluginManager;
import com.bribevex.plugin.api.GameApi;

/**
 * Screen-space plugin menu toggle button, rendered directly onto the framebuffer with the
 * {@link Rasterizer2D} primitives.
 *
 * <p>The button is anchored to the viewport's top-right corner; the anchor is re-read each frame, so it
 * holds position when the viewport is resized. Clicking it shows or hides the sidebar of the
 * {@link GameWindow}. {@link #getPanelWidth} is zero so the viewport keeps its full width.
 *
 * <p>{@link #render} and {@link #handleClick} share one mouse frame of reference, converted against
 * {@link #offsetX}/{@link #offsetY}, the in-frame shift applied in fixed mode, so the click hitbox
 * matches where the button is drawn.
 */
public final class PluginSidebar {

	/**
	 * The button occupies viewportWidth - 17 to viewportWidth - 4 horizontally.
	 */
	private static final int TOGGLE_SIZE = 14; // square footprint of the menu toggle button
	private static final int MARGIN = 3; // inset from the viewport's top-right corner

	// Toggle button colours
	private static final int COL_BORDER = 0x3C3C3C;
	private static final int COL_TEXT = 0xC8C8C8;
	private static final int COL_ACCENT = 0xE87B26;

	private final PluginManager manager;

	/** viewport rectangle, valid after {@link #render} (-1 while the toggle is not shown) */
	private int toggleX = -1, toggleY = -1;

	public PluginSidebar(PluginManager manager) {
		this.manager = manager;
	}

	/** Width reported to the viewport-sizing code; zero so the toggle never reserves canvas room. */
	public int getPanelWidth() {
		return 0;
	}

	/** Whether the sidebar is currently shown. */
	public boolean isOpen() {
		GameWindow window = GameWindow.getInstance();
		return window != null && window.isSidebarVisible();
	}

	private static int offsetX() {
		// In fixed mode the viewport sits 4px into the frame. Mouse positions are frame
		// coordinates, so they are shifted by this before being tested against toggleX/toggleY.
		return GameApi.isFixed() ? 4 : 0;
	}

	private static int offsetY() {
		return GameApi.isFixed() ? 4 : 0;
	}

	/** Draws the menu toggle button in the viewport's top-right corner. No-op until logged in. */
	public void render() {
		if (!GameApi.loggedIn()) {
			// -1 marks the button as not shown, so handleClick ignores presses until the next
			// logged-in render.
			toggleX = -1;
			return;
		}
		int screenWidth = GameApi.viewportWidth();
		// With a 512-wide viewport, toggleX is 512 - 14 - 3 = 495.
		toggleX = screenWidth - TOGGLE_SIZE - MARGIN;
		toggleY = MARGIN;

		Client client = Client.instance;
		boolean hover = client != null && inside(client.mouseX - offsetX(), client.mouseY - offsetY(),
				toggleX, toggleY, TOGGLE_SIZE, TOGGLE_SIZE);
		// The glyph is highlighted while hovered or while the sidebar is open.
		boolean active = hover || isOpen();
		int glyph = active ? COL_ACCENT : COL_TEXT;
		Rasterizer2D.drawTransparentBox(toggleX, toggleY, TOGGLE_SIZE, TOGGLE_SIZE, 0x000000, 140);
		Rasterizer2D.drawBoxOutline(toggleX, toggleY, TOGGLE_SIZE, TOGGLE_SIZE, COL_BORDER);

		// hamburger lines
		int lineX = toggleX + 3, lineW = TOGGLE_SIZE - 6;
		// Three 8px lines at rows 4, 7 and 10, inset 3px on each side.
		Rasterizer2D.drawHorizontalLine(lineX, toggleY + 4, lineW, glyph);
		Rasterizer2D.drawHorizontalLine(lineX, toggleY + 7, lineW, glyph);
		Rasterizer2D.drawHorizontalLine(lineX, toggleY + 10, lineW, glyph);
	}

	private static boolean inside(int px, int py, int x, int y, int w, int h) {
		// The right and bottom edges are exclusive, so a 14px button covers exactly 14 pixels.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/**
	 * Opens or closes the menu when the cursor is over the toggle button. Returns {@code true} once the
	 * click has been consumed so it doesn't reach the rest of the game.
	 *
	 * @param frameX cursor x in the framebuffer, the same space {@link #render} draws into
	 * @param frameY cursor y in the framebuffer
	 */
	public boolean handleClick(int frameX, int frameY, boolean rightClick) {
		// Clicks before the first logged-in render are never consumed.
		if (toggleX < 0 || !GameApi.loggedIn())
			return false;
		// undo the in-frame shift render() drew at, so the press lands on what was drawn
		int localX = frameX - offsetX();
		int localY = frameY - offsetY();

		if (!inside(localX, localY, toggleX, toggleY, TOGGLE_SIZE, TOGGLE_SIZE))
			return false;

		GameWindow window = GameWindow.getInstance();
		if (window != null)
			window.toggleSidebar();
		// The click is consumed even when no window exists to toggle.
		return true;
	}

	/** Scrolling is never consumed here. */
	public boolean handleScroll(int frameX, int frameY, int rotation) {
		return false;
	}
}
