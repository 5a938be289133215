package com.bribevex;

import com.bribevex.plugin.PluginManager;
import com.bribevex.plugin.ui.SidebarPanel;
import com.bribevex.util.AppIcon;
import com.bribevex.util.Notifications;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The client's window: the 765x503 game canvas, which shows whatever frame
 * the client last drew, and a sidebar beside it that can be shown or hidden.
 */
public final class GameWindow extends JFrame {

	public static final int WIDTH = 765;
	public static final int HEIGHT = 503;

	private static GameWindow instance;

	/**
	 * Written by the client's draw loop and read by paint on the Swing thread.
	 */
	private volatile BufferedImage frame;
	private boolean sidebarVisible = true;
	private final SidebarPanel sidebar = new SidebarPanel(PluginManager.get());
	private MouseAdapter mouse;
	private KeyListener keys;

	private final JPanel canvas = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Read once, so a frame swapped in mid-paint is not half used.
			BufferedImage image = frame;
			if (image != null)
				g.drawImage(image, 0, 0, null);
		}
	};

	private GameWindow() {
		super("PK League");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		canvas.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		canvas.setBackground(java.awt.Color.BLACK);
		canvas.setFocusable(true);
		canvas.setFocusTraversalKeysEnabled(false); // Tab reaches the client
		getContentPane().add(canvas, BorderLayout.CENTER);
		getContentPane().add(sidebar, BorderLayout.EAST);
		pack();
		// After pack, so the window keeps the size fitted to the canvas and sidebar.
		setResizable(false);
		setLocationRelativeTo(null);
		AppIcon.apply(this);
		Notifications.attach(this);
	}

	/** Opens the window, once. */
	public static GameWindow open() throws Exception {
		// Built on the Swing thread. invokeAndWait returns only once the window exists and is
		// visible, so instance is set on return.
		SwingUtilities.invokeAndWait(() -> {
			instance = new GameWindow();
			instance.setVisible(true);
		});
		return instance;
	}

	/** The open window, or null before {@link #open}. */
	public static GameWindow getInstance() {
		return instance;
	}

	/** Shows a frame on the game canvas. */
	public void draw(BufferedImage image) {
		frame = image;
		canvas.repaint();
	}

	/** Sends the game canvas's mouse and key input to these, in place of the last ones; null: nowhere. */
	public void setInput(MouseAdapter mouse, KeyListener keys) {
		// Removing or adding a null listener does nothing in AWT, so both the first call and a
		// null argument work.
		canvas.removeMouseListener(this.mouse);
		canvas.removeMouseMotionListener(this.mouse);
		canvas.removeMouseWheelListener(this.mouse);
		canvas.removeKeyListener(this.keys);
		this.mouse = mouse;
		this.keys = keys;
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		canvas.addMouseWheelListener(mouse);
		canvas.addKeyListener(keys);
		// Keys reach only the focused component.
		canvas.requestFocusInWindow();
	}

	public boolean isSidebarVisible() {
		return sidebarVisible;
	}

	/** Shows or hides the plugin sidebar beside the canvas. */
	public void toggleSidebar() {
		sidebarVisible = !sidebarVisible;
		SwingUtilities.invokeLater(() -> {
			sidebar.setVisible(sidebarVisible);
			// Refits the window to the canvas, with or without the sidebar.
			pack();
		});
	}
}
