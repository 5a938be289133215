package com.bribevex.plugin.events;

/** The local player died. */
public final class LocalPlayerDeath {
    /**
     * Carries no data; the event type alone signals the death.
     */
    public LocalPlayerDeath() {
    }
}
