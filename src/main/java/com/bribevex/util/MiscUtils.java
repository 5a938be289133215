package com.bribevex.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Small desktop helpers.
 */
public final class MiscUtils {

	private MiscUtils() {
	}

	/** Opens a link in the system browser; does nothing where there is none. */
	public static void launchURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			// Any failure, a malformed link included, is only printed; the caller is never told.
			e.printStackTrace();
		}
	}
}
