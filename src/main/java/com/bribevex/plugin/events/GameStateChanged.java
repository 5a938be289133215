package com.bribevex.plugin.events;

/** Login state flipped (loggedIn true = logged in, false = logged out). */
public final class GameStateChanged {
    public final boolean loggedIn;
    /**
     * Carries the new state only; the previous state is not recorded.
     */
    public GameStateChanged(boolean loggedIn) { this.loggedIn = loggedIn; }
}
