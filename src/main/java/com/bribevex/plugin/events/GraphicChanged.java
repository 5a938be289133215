/*
 * Carries a mob and its new graphic id to plugins, both fixed at construction.
 */
package com.bribevex.plugin.events;

import com.bribevex.entity.Mob;

/** A mob's spotanim / graphic changed. */
public final class GraphicChanged {
    public final Mob mob;
    public final int graphic;
    public GraphicChanged(Mob mob, int graphic) { this.mob = mob; this.graphic = graphic; }
}
