package com.bribevex.plugin.events;

import com.bribevex.entity.Mob;

/** A hitsplat was applied to a mob. */
public final class HitsplatApplied {
    /** The mob that received the hitsplat. */
    public final Mob target;
    public final int damage;
    /** hitsplat type constant. */
    public final int type;
    /** true if target is the local player. */
    public final boolean onLocalPlayer;

    /**
     * All fields are stored as passed; onLocalPlayer is not derived from target here.
     */
    public HitsplatApplied(Mob target, int damage, int type, boolean onLocalPlayer) {
        this.target = target;
        this.damage = damage;
        this.type = type;
        this.onLocalPlayer = onLocalPlayer;
    }
}
