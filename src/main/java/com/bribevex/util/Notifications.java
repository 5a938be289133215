package com.bribevex.util;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Taskbar;
import java.awt.TrayIcon;
import java.awt.Window;

/**
 * Desktop notification facade for client events: tray toasts plus taskbar attention
 * requests. Non-urgent events stay quiet while the game window is focused; urgent events
 * always notify. Focus is resolved live from the attached window, and every platform call
 * fails soft: a headless JVM, JVMs without SystemTray or Taskbar support, or a
 * notification error degrade to silence, never an exception.
 */
public final class Notifications {
	private static boolean enabled = true;
	private static boolean whenFocused;
	private static Window window;
	private static TrayIcon tray;
	private static boolean trayFailed;

	private Notifications() {
	}

	/** Attach the client's window so notifications can resolve its focus state. */
	public static void attach(Window frame) {
		window = frame;
	}

	public static boolean enabled() {
		return enabled;
	}

	public static void enabled(boolean value) {
		enabled = value;
	}

	public static void whenFocused(boolean value) {
		whenFocused = value;
	}

	/**
	 * Post a notification. Non-urgent events are suppressed while the game window is
	 * focused unless the whenFocused override is on.
	 */
	public static void show(String title, String body, boolean urgent) {
		if (!enabled || title == null)
			return;
		// Urgent events and the whenFocused override both skip the focus check. Focus is read at
		// call time, not cached.
		if (!urgent && !whenFocused && focused())
			return;
		// Made before the tray lookup, so a platform without a tray still gets the taskbar
		// attention request.
		attention();
		TrayIcon icon = icon();
		if (icon == null)
			return;
		try {
			icon.displayMessage(title, body == null ? "" : body,
					urgent ? TrayIcon.MessageType.WARNING : TrayIcon.MessageType.INFO);
		} catch (RuntimeException bestEffort) {
			// message rejected: the attention request was already made
		}
	}

	private static boolean focused() {
		return window != null && window.isFocused();
	}

	private static void attention() {
		try {
			if (!Taskbar.isTaskbarSupported())
				return;
			Taskbar taskbar = Taskbar.getTaskbar();
			// The app-wide request is preferred. The per-window one needs an attached window;
			// otherwise nothing is requested.
			if (taskbar.isSupported(Taskbar.Feature.USER_ATTENTION))
				taskbar.requestUserAttention(true, false);
			else if (taskbar.isSupported(Taskbar.Feature.USER_ATTENTION_WINDOW) && window != null)
				taskbar.requestWindowUserAttention(window);
		} catch (RuntimeException bestEffort) {
			// taskbar attention is best-effort decoration
		}
	}

	/**
	 * Synchronized so at most one TrayIcon is added. Once tray is set or trayFailed is true, the
	 * result is fixed for the JVM, and a failure is never retried.
	 */
	private static synchronized TrayIcon icon() {
		if (tray != null || trayFailed)
			return tray;
		try {
			if (!SystemTray.isSupported()) {
				trayFailed = true;
				return null;
			}
			Image image = AppIcon.largest();
			if (image == null) {
				trayFailed = true;
				return null;
			}
			TrayIcon created = new TrayIcon(image, "RuneScape PK League");
			created.setImageAutoSize(true);
			SystemTray.getSystemTray().add(created);
			tray = created;
		} catch (AWTException | RuntimeException bestEffort) {
			// tray could not be created: don't try again
			trayFailed = true;
		}
		return tray;
	}
}
