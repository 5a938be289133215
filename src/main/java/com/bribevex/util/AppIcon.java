package com.bribevex.util;

import java.awt.Image;
import java.awt.Window;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Sets the application window icon and (best-effort) the Dock/Taskbar icon
 * from the bundled PNGs, so the game shows its own icon rather than the
 * default Java one.
 *
 * <p>The Dock/Taskbar icon is set reflectively, through {@code java.awt.Taskbar}
 * or, failing that, {@code com.apple.eawt.Application}, so there is no compile
 * dependency on either API.
 */
public final class AppIcon {
	/**
	 * Must stay ascending. largest() takes the last decoded image, so this order decides which
	 * size becomes the tray and Dock icon.
	 */
	private static final int[] SIZES = { 16, 24, 32, 48, 64, 128, 256, 512 };
	/**
	 * Has to stay below SIZES. Static initializers run in textual order, and load() reading a
	 * still-null SIZES would fail class initialization.
	 */
	private static final List<Image> IMAGES = load();
	private static boolean dockApplied;

	private AppIcon() {
	}

	private static List<Image> load() {
		List<Image> images = new ArrayList<Image>();
		for (int size : SIZES) {
			String path = "/com/bribevex/icons/icon_" + size + ".png";
			// A missing size is skipped, and a failed read is logged and skipped, so the list can
			// hold any subset of SIZES, including none.
			try (InputStream in = AppIcon.class.getResourceAsStream(path)) {
				if (in == null)
					continue;
				Image image = ImageIO.read(in);
				if (image != null)
					images.add(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return images;
	}

	/**
	 * The largest bundled icon, or {@code null} if none decoded. Used for the
	 * system tray icon.
	 */
	public static Image largest() {
		return IMAGES.isEmpty() ? null : IMAGES.get(IMAGES.size() - 1);
	}

	/**
	 * Apply the icons to the given window ({@code null} = Dock only) and the
	 * Dock/Taskbar. Does nothing when no icon could be loaded.
	 */
	public static void apply(Window window) {
		if (IMAGES.isEmpty())
			return;
		if (window != null)
			window.setIconImages(IMAGES);
		applyToDock();
	}

	/**
	 * Synchronized so the check and the set of dockApplied happen together. The Dock icon is
	 * attempted at most once per JVM, even when both APIs fail.
	 */
	public static synchronized void applyToDock() {
		if (dockApplied || IMAGES.isEmpty())
			return;
		dockApplied = true; // set before probe so a missing API isn't retried
		final Image icon = largest();
		try {
			// Java 9+: the supported Taskbar API (incl. macOS Dock).
			Class<?> taskbar = Class.forName("java.awt.Taskbar");
			// An unsupported Taskbar or icon feature also throws here, which drops to the macOS
			// fallback.
			Object instance = taskbar.getMethod("getTaskbar").invoke(null);
			taskbar.getMethod("setIconImage", Image.class).invoke(instance, icon);
		} catch (Throwable t) {
			// Older JDK: com.apple.eawt, which only exists on macOS.
			try {
				Class<?> application = Class.forName("com.apple.eawt.Application");
				Object instance = application.getMethod("getApplication").invoke(null);
				Method setter = application.getMethod("setDockIconImage", Image.class);
				setter.invoke(instance, icon);
			} catch (Throwable ignored) {
				// Not macOS / not applicable, or API unsupported: no Dock icon.
			}
		}
	}

	/**
	 * Sets the macOS application menu name (the bold name in the top-left menu
	 * bar) through the corresponding system properties.
	 */
	public static void applyProcessName(String name) {
		try {
			System.setProperty("apple.awt.application.name", name);
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", name);
		} catch (Throwable ignored) {
			// Properties not writable: keep the default name.
		}
	}
}
