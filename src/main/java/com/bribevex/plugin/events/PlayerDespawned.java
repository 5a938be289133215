package com.bribevex.plugin.events;

import com.bribevex.entity.Player;

/** A player left the area. */
public final class PlayerDespawned {
    public final Player player;
    /**
     * Carries the player that left; the field is final.
     */
    public PlayerDespawned(Player player) { this.player = player; }
}
