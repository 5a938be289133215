/*
 * Carries a mob and its new animation id to plugins, both fixed at construction.
 */
package com.bribevex.plugin.events;

import com.bribevex.entity.Mob;

/** A mob's animation changed. */
public final class AnimationChanged {
    public final Mob mob;
    public final int animation;
    public AnimationChanged(Mob mob, int animation) { this.mob = mob; this.animation = animation; }
}
