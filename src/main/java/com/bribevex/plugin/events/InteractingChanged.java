package com.bribevex.plugin.events;

import com.bribevex.entity.Mob;

/**
 * A mob's interacting index changed.
 * targetIndex uses the raw client interact convention: value >= 32768 is a
 * player (slot = value - 32768), otherwise an NPC index, -1 = none.
 */
public final class InteractingChanged {
    public final Mob source;
    public final int targetIndex;
    /**
     * Resolve targetIndex with GameApi.mobByInteractionIndex; for example, 32770 is player slot 2.
     */
    public InteractingChanged(Mob source, int targetIndex) {
        this.source = source;
        this.targetIndex = targetIndex;
    }
}
