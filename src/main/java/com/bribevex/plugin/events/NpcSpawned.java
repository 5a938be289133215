package com.bribevex.plugin.events;

import com.bribevex.entity.Npc;

/** An npc came into view. */
public final class NpcSpawned {
    public final Npc npc;
    /**
     * Carries the npc that arrived; the field is final.
     */
    public NpcSpawned(Npc npc) { this.npc = npc; }
}
