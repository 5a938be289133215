package com.bribevex.entity;

import com.bribevex.cache.anim.Animation;
import com.bribevex.cache.anim.Graphic;
import com.bribevex.cache.def.ItemDefinition;
import com.bribevex.entity.model.BodyBuild;
import com.bribevex.entity.model.IdentityKit;
import com.bribevex.entity.model.Model;
import com.bribevex.io.Buffer;
import com.bribevex.plugin.render.AnimationSmoothing;
import com.bribevex.plugin.render.Blend;

import java.util.ArrayList;
import java.util.List;

/**
 * A player: its look (identity kits and worn items), its animations, its
 * graphic and its hitsplats. The figure is built from the look on every
 * {@link #getAnimatedModel()}, posed by the frames the animation clock of
 * {@link #updateAnimation()} has reached.
 *
 * <p>An appearance block ({@link #updateAppearance}) holds the look as the
 * player-design packet carries it: gender and build (bytes), the 12
 * equipment slots (unsigned shorts: 0 empty, 256 + kit, 512 + item), then the
 * five body colours (bytes).
 */
public final class Player extends Mob {

    /** How many cycles a hitsplat stays up. */
    private static final int HIT_CYCLES = 70;

    public String name;
    /** Whether the player has a look to build; false until one is set. */
    public boolean visible;
    public int combatLevel;
    /** The 12 equipment slots: 256 + kit, 512 + item, 0 empty. */
    public int[] equipment = new int[12];
    public int height = 200;
    /** The stand animation, -1 none: a movement animation that gives way to an emote. */
    public int idleAnimation = -1;
    /** The graphic's frame and its clock within the frame (1 on the frame's first cycle). */
    public int graphicFrame, graphicFrameCycle;
    /** Cycles before the graphic shows, and how high above the ground it shows. */
    public int graphicDelay, graphicHeight;
    /** The cycle the health bar shows until. */
    public int loopCycleStatus;
    /** The world point faced, {@code tile * 2 + 1}; 0 unset. */
    public int faceX, faceY;
    /** The local tile the player stands on is {@code [0]}. */
    public int[] pathX = new int[10], pathY = new int[10];
    /** The hitsplats: damage, type and the cycle each stays up until. */
    public int[] hitDamages = new int[4], hitMarkTypes = new int[4], hitsLoopCycle = new int[4];
    /** Opacity of the figure, 1..255; 128 draws a ghost. */
    public int ghostAlpha = 255;

    /** 0 male, 1 female. */
    private int gender;
    private int build = BodyBuild.LEAN;

    /**
     * The figure: the models of every kit and worn item merged, shaped by the
     * build, posed by the emote's frame (the movement's going on under it, when
     * the player moves) or else the movement's, and lit. When
     * {@link AnimationSmoothing} smooths players, each frame is blended toward
     * the next by how far its clock has run. The items an emote holds take the
     * weapon and shield slots while it plays. Null while a part's model isn't
     * loaded or there is no look.
     */
    public Model getAnimatedModel() {
        // A player with no look set yet has no figure to build.
        if (!visible) {
            return null;
        }
        // Works on a copy, so the items an emote holds never overwrite what the player wears.
        int[] slots = equipment.clone();
        // The emote counts only once its delay has run out. Until then, the figure poses as if no
        // emote played.
        boolean emote = emoteAnimation != -1 && animationDelay == 0;
        if (emote) {
            Animation sequence = Animation.animations[emoteAnimation];
            // Slot 3 is the weapon and slot 5 the shield. The emote's value goes in as a slot
            // value, so it shows an item only as 512 + item, and a kit as 256 + kit.
            if (sequence.playerMainhand >= 0) {
                slots[3] = sequence.playerMainhand;
            }
            if (sequence.playerOffhand >= 0) {
                slots[5] = sequence.playerOffhand;
            }
        }
        List<Model> parts = new ArrayList<>();
        for (int value : slots) {
            // Item models depend on gender. Slot values below 256 add no model.
            int[] ids = value >= 512 ? ItemDefinition.lookup(value - 512).equippedModelIds(gender)
                : value >= 256 ? IdentityKit.kits[value - 256].bodyModelIds() : new int[0];
            for (int id : ids) {
                Model part = Model.getModel(id);
                // One part not yet loaded makes the whole figure null, rather than drawing it with
                // a part missing.
                if (part == null) {
                    return null;
                }
                parts.add(part);
            }
        }
        Model model = new Model(parts.toArray(new Model[0]));
        // The merged model has no label groups until skinned, and posing needs them.
        model.skin();
        // The build shapes the figure before it is posed, so the frames move the shaped vertices.
        BodyBuild.apply(model, gender == 0, build);

        boolean smooth = AnimationSmoothing.forPlayers();
        Blend blend = new Blend();
        int primary = -1, secondary = -1;
        // Movement plays unless an emote plays and the movement is only the stand. Walking goes on
        // under an emote, but the stand gives way to it.
        boolean moving = movementAnimation != -1 && (!emote || movementAnimation != idleAnimation);
        if (emote) {
            primary = frame(emoteAnimation, displayedEmoteFrames);
            if (smooth) {
                blend.nextPrimary = AnimationSmoothing.emoteNext(this);
                blend.primaryWeight = AnimationSmoothing.emoteWeight(this);
            }
        }
        if (moving) {
            int frame = frame(movementAnimation, displayedMovementFrames);
            int next = smooth ? AnimationSmoothing.movementNext(this) : -1;
            int weight = smooth ? AnimationSmoothing.movementWeight(this) : 0;
            // With an emote, movement becomes the secondary pose, applied after the emote's frame.
            if (emote) {
                secondary = frame;
                blend.nextSecondary = next;
                blend.secondaryWeight = weight;
            } else {
                primary = frame;
                blend.nextPrimary = next;
                blend.primaryWeight = weight;
            }
        }
        // A primary of -1 leaves the figure unposed.
        model.applyTransform(primary, secondary, blend);
        // Lighting comes after posing because it uses the posed face normals.
        model.light(64, 850, -30, -50, -30, true);
        return model;
    }

    /**
     * The index must lie within the animation's primaryFrames.
     */
    private static int frame(int animation, int index) {
        return Animation.animations[animation].primaryFrames[index];
    }

    /**
     * The figure as the scene draws it: {@link #getAnimatedModel()} with the
     * graphic, posed by its own frame, merged in at its height, and the whole
     * faded by {@link #ghostAlpha}. Null when there is no figure.
     */
    public Model getRotatedModel() {
        Model model = getAnimatedModel();
        if (model == null) {
            return null;
        }
        // An out-of-range graphic, or one still waiting out its delay, adds nothing.
        if (graphic >= 0 && graphic < Graphic.cache.length && graphicDelay == 0) {
            Graphic spot = Graphic.cache[graphic];
            Model effect = spot.getModel();
            if (effect != null) {
                // Y runs down, so a negative shift raises the graphic graphicHeight units above
                // the ground.
                effect.translate(0, -graphicHeight, 0);
                effect.skin();
                Animation sequence = spot.animationSequence;
                // Once the clock has passed the last frame, the graphic is drawn unposed.
                if (sequence != null && graphicFrame < sequence.frameCount) {
                    Blend blend = new Blend();
                    blend.nextPrimary = AnimationSmoothing.graphicNext(sequence, graphicFrame);
                    blend.primaryWeight = AnimationSmoothing.graphicWeight(sequence, graphicFrame, graphicFrameCycle);
                    effect.applyTransform(sequence.primaryFrames[graphicFrame], -1, blend);
                }
                // A resize of 128 means unscaled, so the scale is skipped.
                if (spot.resizeXY != 128 || spot.resizeZ != 128) {
                    effect.scale(spot.resizeXY, spot.resizeXY, spot.resizeZ);
                }
                effect.light(64 + spot.modelShadow, 850 + spot.modelBrightness, -30, -50, -30, true);
                // The figure and the graphic are both lit here, so the merged model keeps lit
                // colours.
                model = new Model(new Model[] {model, effect});
            }
        }
        if (ghostAlpha < 255) {
            // With no transparency array every face is opaque, which the new zero-filled array
            // matches.
            if (model.face_alpha == null) {
                model.face_alpha = new int[model.numTriangles];
            }
            for (int face = 0; face < model.numTriangles; face++) {
                // A face's existing opacity is scaled by ghostAlpha / 255. For example, an opaque
                // face (0) with ghostAlpha 128 becomes 255 - 255 * 128 / 255 = 127.
                model.face_alpha[face] = 255 - (255 - model.face_alpha[face]) * ghostAlpha / 255;
            }
        }
        return model;
    }

    /**
     * Sets the look, lean. The colours are taken as given: the cache has no
     * recolour table, so the models keep their own colours.
     */
    public void setAppearance(int gender, int[] equipment, int[] colours) {
        setAppearance(gender, BodyBuild.LEAN, equipment, colours);
    }

    /** Sets the look: gender (0 male), body build ({@link BodyBuild}), the 12 slots and the colours. */
    public void setAppearance(int gender, int build, int[] equipment, int[] colours) {
        this.gender = gender;
        this.build = BodyBuild.clamp(build);
        // Copies exactly 12 slots. A shorter array throws, and a longer one has its extra entries
        // ignored.
        System.arraycopy(equipment, 0, this.equipment, 0, this.equipment.length);
        visible = true;
    }

    /** Reads an appearance block (see the class comment) and takes its look. */
    public void updateAppearance(Buffer buffer) {
        // These reads follow the block layout in order: gender, build, 12 unsigned shorts, five
        // colours.
        int gender = buffer.readUnsignedByte();
        int build = buffer.readUnsignedByte();
        int[] slots = new int[12];
        for (int slot = 0; slot < slots.length; slot++) {
            slots[slot] = buffer.readUShort();
        }
        int[] colours = new int[5];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = buffer.readUnsignedByte();
        }
        setAppearance(gender, build, slots, colours);
    }

    /**
     * Puts the player on a local tile, at its centre. The engine's walking is
     * not rebuilt, so a step ({@code teleport} false) lands at once as well.
     */
    public void setPos(int x, int y, boolean teleport) {
        pathX[0] = x;
        pathY[0] = y;
        // The mob stands at the tile's centre: tile 10 gives 10 * 128 + 64 = 1344.
        this.x = x * 128 + 64;
        this.y = y * 128 + 64;
    }

    /** Shows a hitsplat for {@link #HIT_CYCLES} from the cycle, in a free slot or else the one up longest. */
    public void updateHitData(int type, int damage, int cycle) {
        // Picks the slot that stays up until the earliest cycle. Unused slots (0) or expired ones
        // come first, and ties go to the lowest index.
        int slot = 0;
        for (int k = 1; k < hitsLoopCycle.length; k++) {
            if (hitsLoopCycle[k] < hitsLoopCycle[slot]) {
                slot = k;
            }
        }
        hitDamages[slot] = damage;
        hitMarkTypes[slot] = type;
        // The hitsplat stays up until this cycle. For example, cycle 500 keeps it until 570.
        hitsLoopCycle[slot] = cycle + HIT_CYCLES;
    }

    /**
     * Steps the animations one cycle. Each clock counts the cycles of its
     * frame, 1 on the frame's first; past the frame's duration the frame
     * advances. The movement loops; the graphic plays once, then is gone; the
     * emote waits out {@link #animationDelay}, then at its end steps back
     * {@code loopOffset} frames while it loops fewer than
     * {@code maximumLoops} times, else stops ({@code emoteAnimation = -1}).
     */
    public void updateAnimation() {
        if (movementAnimation != -1) {
            Animation sequence = Animation.animations[movementAnimation];
            // Guards against a frame index left over from a longer animation.
            if (displayedMovementFrames >= sequence.frameCount) {
                displayedMovementFrames = 0;
            }
            // The clock runs 1..duration on a frame, and the next cycle advances the frame.
            // Subtracting the duration, rather than resetting, makes a frame of duration 4 show
            // for exactly 4 cycles.
            if (++movementFrameCycle > sequence.duration(displayedMovementFrames)) {
                movementFrameCycle -= sequence.duration(displayedMovementFrames);
                if (++displayedMovementFrames >= sequence.frameCount) {
                    displayedMovementFrames = 0;
                }
            }
        }
        if (graphic >= 0 && graphic < Graphic.cache.length) {
            Animation sequence = Graphic.cache[graphic].animationSequence;
            // The delay counts down first. The graphic's clock starts only once the delay reaches
            // 0.
            if (graphicDelay > 0) {
                graphicDelay--;
            } else if (sequence != null && graphicFrame < sequence.frameCount
                    && ++graphicFrameCycle > sequence.duration(graphicFrame)) {
                graphicFrameCycle -= sequence.duration(graphicFrame);
                graphicFrame++;
            }
            // The graphic ends after its last frame. One without a sequence stays until replaced.
            if (sequence != null && graphicFrame >= sequence.frameCount) {
                graphic = -1;
            }
        }
        if (emoteAnimation != -1) {
            // While delayed, the emote's clock does not run.
            if (animationDelay > 0) {
                animationDelay--;
                return;
            }
            Animation sequence = Animation.animations[emoteAnimation];
            if (++emoteFrameCycle > sequence.duration(displayedEmoteFrames)) {
                emoteFrameCycle -= sequence.duration(displayedEmoteFrames);
                displayedEmoteFrames++;
            }
            // Past the last frame the emote steps back loopOffset frames: 10 frames with
            // loopOffset 4 resume at frame 6. It stops on a negative offset, at maximumLoops, or
            // when the step leaves the frames. A loopOffset of 0 stops it at once.
            if (displayedEmoteFrames >= sequence.frameCount) {
                displayedEmoteFrames -= sequence.loopOffset;
                currentAnimationLoops++;
                if (sequence.loopOffset < 0 || currentAnimationLoops >= sequence.maximumLoops
                        || displayedEmoteFrames < 0 || displayedEmoteFrames >= sequence.frameCount) {
                    emoteAnimation = -1;
                }
            }
        }
    }
}
