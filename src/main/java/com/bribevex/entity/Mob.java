package com.bribevex.entity;

/**
 * Anything that moves about the world: a player or an NPC. Positions are
 * local, 128 units a tile, a tile's centre at 64. The animation clock that
 * steps these fields is {@link Player#updateAnimation()}.
 */
public class Mob {

    /**
     * Local position of the mob, 128 units a tile. For example, tile 3 sits at 3 * 128 + 64 = 448.
     */
    public int x, y;
    /** The emote playing, -1 none; its frame, its clock within the frame (1 on the frame's first cycle). */
    public int emoteAnimation = -1, displayedEmoteFrames, emoteFrameCycle;
    /** Cycles before the emote starts; 0 while it plays. */
    public int animationDelay;
    /**
     * Counts how many times the emote has stepped back into its loop. Player#updateAnimation stops
     * the emote once this reaches maximumLoops.
     */
    public int currentAnimationLoops;
    /** The movement animation, -1 none; its frame and its clock within the frame, 1-based. */
    public int movementAnimation = -1, displayedMovementFrames, movementFrameCycle;
    /** The graphic shown on the mob, -1 none. */
    public int graphic = -1;
    /** What the mob faces: a player slot + 32768, else an NPC index; -1 none. */
    public int interactingEntity = -1;
    public int currentHealth, maxHealth;
}
