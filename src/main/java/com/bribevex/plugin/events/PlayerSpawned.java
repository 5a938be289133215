package com.bribevex.plugin.events;

import com.bribevex.entity.Player;

/** A player came into view. */
public final class PlayerSpawned {
    public final Player player;
    /**
     * Carries the player that arrived; the field is final.
     */
    public PlayerSpawned(Player player) { this.player = player; }
}
