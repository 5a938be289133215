package com.bribevex;

import com.bribevex.login.SplashScreen;
import com.bribevex.util.AppIcon;

/**
 * The game client: the state the rest of the program reads, and the start.
 * {@link #main} opens the window and boots the client behind the splash.
 */
public final class Client {

	/** The running client; null until {@link #main} starts it. */
	public static Client instance;

	private final GameWindow window;

	private Client(GameWindow window) {
		this.window = window;
	}

	public static void main(String[] args) throws Exception {
		AppIcon.applyProcessName("PK League");
		instance = new Client(GameWindow.open());
		instance.boot();
	}

	/** Loads what the client needs, showing each step on the splash. */
	private void boot() {
		splash(0, "Starting");
	}

	private void splash(int percent, String stage) {
		window.draw(SplashScreen.render(GameWindow.WIDTH, GameWindow.HEIGHT, percent, stage));
	}
}
