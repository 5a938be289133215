package com.bribevex.entity;

import com.bribevex.cache.def.NpcDefinition;

/** A non-player character. */
public final class Npc extends Mob {

    /** Its definition; null while not loaded. */
    public NpcDefinition desc;
}
