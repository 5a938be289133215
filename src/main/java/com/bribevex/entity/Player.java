package com.bribevex.entity;

import com.bribevex.entity.model.Model;
import com.bribevex.io.Buffer;

/**
 * A player: its look (identity kits and worn items), its animations and
 * hitsplats. API skeleton: the model build comes with the players issue.
 */
public final class Player extends Mob {

    public String name;
    public boolean visible;
    public int combatLevel;
    /** The 12 equipment slots: 256 + kit, 512 + item, 0 empty. */
    public int[] equipment = new int[12];
    public int height = 200;
    public int idleAnimation = -1;
    public int currentAnimation, anInt1522, graphicDelay, graphicHeight;
    public int loopCycleStatus;
    public int faceX, faceY;
    public int[] pathX = new int[10], pathY = new int[10];
    public int[] hitDamages = new int[4], hitsLoopCycle = new int[4];
    /** Opacity of the figure, 1..255; 128 draws a ghost. */
    public int ghostAlpha = 255;

    public Model getAnimatedModel() {
        return null;
    }

    public Model getRotatedModel() {
        return null;
    }

    public void setAppearance(int gender, int[] equipment, int[] colours) {
    }

    public void setAppearance(int gender, int build, int[] equipment, int[] colours) {
    }

    public void updateAppearance(Buffer buffer) {
    }

    public void setPos(int x, int y, boolean teleport) {
    }

    public void updateHitData(int type, int damage, int cycle) {
    }

    /** Steps the animations one cycle. */
    public void updateAnimation() {
    }
}
