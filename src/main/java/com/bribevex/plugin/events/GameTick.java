package com.bribevex.plugin.events;

/** A client tick, carrying the tick counter. */
public final class GameTick {
    public final int tick;
    /**
     * Carries the tick counter value passed in at construction.
     */
    public GameTick(int tick) { this.tick = tick; }
}
