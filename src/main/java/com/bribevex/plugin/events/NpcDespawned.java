package com.bribevex.plugin.events;

import com.bribevex.entity.Npc;

/** An npc left the area. */
public final class NpcDespawned {
    public final Npc npc;
    /**
     * Carries the npc that left; the field is final.
     */
    public NpcDespawned(Npc npc) { this.npc = npc; }
}
