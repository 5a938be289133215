/*
 * Plays a task's demonstration animations on one or two player figures inside a panel. Each draw
 * reads the instruction "animA|animB|gapTicks|appearanceA[|appearanceB]" from TaskWidgets.DEMO and
 * reloads all static state through load whenever that string changes. advance moves a four-phase
 * cycle by wall-clock time: animation A, a gap, animation B, an idle rest, then back to A, and the
 * gap and B are skipped when animB is -1. draw then sets the current figure's emote frame and pose
 * renders its model, pointing the shared 2D clip and 3D origin at the panel only for that call.
 */
package com.bribevex.graphics.widget.tasks;

import com.bribevex.cache.anim.Animation;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.entity.Player;
import com.bribevex.entity.model.Model;

/**
 * An on-screen figure performing a task's animations. It is built with
 * {@link Player#setAppearance(int, int[], int[])} and drawn from
 * {@link Player#getAnimatedModel()}.
 * <p>
 * The instruction may name a second animation and a second figure; the figures then
 * play their animations in turn, separated by a gap, followed by an idle rest.
 */
public final class TaskFigure {

    private static final int ZOOM = 1500;
    private static final int ROTATION_Y = 150;
    private static final int ROTATION_X = 0;

    private static final int GAP_MS_PER_TICK = 320;
    private static final int REST_MS = 900;

    private static final int IDLE = 808;

    /**
     * Last instruction loaded; starting at "" means an empty instruction never loads and so draws
     * nothing.
     */
    private static String pushed = "";

    private static int animA = -1;
    private static int animB = -1;
    private static int gapTicks;

    private static Player figureA;
    private static Player figureB;

    /**
     * Set on a bad appearance or a failed model build or render; draw then stops until the
     * instruction changes and load clears it.
     */
    private static boolean failed;

    private static final int PHASE_A = 0;
    private static final int PHASE_GAP = 1;
    private static final int PHASE_B = 2;
    private static final int PHASE_REST = 3;

    private static int phase = PHASE_A;
    private static int frame;
    /**
     * Zero means timing has not started; the first advance seeds both timestamps.
     */
    private static long phaseStartedAt;
    private static long frameAt;

    private TaskFigure() {
    }

    public static void draw(int x, int y, int width, int height) {
        String instruction = TaskWidgets.text(TaskWidgets.DEMO);

        if (!instruction.equals(pushed)) {
            load(instruction);
        }

        if (failed || animA < 0) {
            return;
        }

        advance();

        // B's figure is used only during its own phase; load makes figureB default to figureA.
        Player subject = phase == PHASE_B ? figureB : figureA;

        if (subject == null) {
            subject = figureA;
        }

        if (subject == null) {
            return;
        }

        int emote = emote();

        subject.emoteAnimation = emote;
        // Clamped to the last frame; e.g. frame 7 on a five-frame animation shows frame 4.
        subject.displayedEmoteFrames = emote == -1 ? 0 : Math.min(frame, Animation.animations[emote].frameCount - 1);
        subject.animationDelay = 0;

        Model body;

        try {
            body = subject.getAnimatedModel();
        } catch (Exception e) {
            failed = true;
            return;
        }

        if (body == null) {
            return;
        }

        pose(body, x, y, width, height);
    }

    private static int emote() {
        switch (phase) {
            case PHASE_A:
                return animA;
            case PHASE_B:
                return animB;
            default:
                // The rest phase uses IDLE when that animation exists, otherwise -1.
                return IDLE < Animation.animations.length && Animation.animations[IDLE] != null ? IDLE : -1;
        }
    }

    private static void advance() {
        long now = System.currentTimeMillis();

        if (phaseStartedAt == 0L) {
            phaseStartedAt = now;
            frameAt = now;
        }

        if (phase == PHASE_GAP) {
            // The gap lasts max(1, gapTicks) * 320 ms, e.g. 3 ticks wait 960 ms; once it ends, the
            // checks below run for the new phase in the same call.
            if (now - phaseStartedAt < (long) Math.max(1, gapTicks) * GAP_MS_PER_TICK) {
                return;
            }
            enter(animB == -1 ? PHASE_REST : PHASE_B, now);
        }

        if (phase == PHASE_REST && now - phaseStartedAt >= REST_MS) {
            enter(PHASE_A, now);
        }

        int emote = emote();

        // An animation that is missing or has no frames skips its phase; a missing IDLE therefore
        // skips the rest phase and goes straight back to A.
        if (emote < 0 || emote >= Animation.animations.length || Animation.animations[emote] == null) {
            enter(next(), now);
            return;
        }

        Animation animation = Animation.animations[emote];

        if (animation.frameCount <= 0) {
            enter(next(), now);
            return;
        }

        if (frame >= animation.frameCount) {
            frame = 0;
        }

        // Each frame's duration is multiplied by 20 ms, so a duration of 3 holds the frame for 60
        // ms.
        long due = animation.duration(frame) * 20L;

        if (now - frameAt < due) {
            return;
        }

        frameAt = now;
        frame++;

        // After its last frame, A or B moves on through next; the rest phase loops its idle until
        // REST_MS has passed.
        if (frame >= animation.frameCount) {
            frame = 0;

            if (phase != PHASE_REST) {
                enter(next(), now);
            }
        }
    }

    /**
     * A goes to the gap when B exists and to rest when it does not; B goes to rest; rest (and the
     * gap, though advance handles the gap itself) goes back to A.
     */
    private static int next() {
        switch (phase) {
            case PHASE_A:
                return animB == -1 ? PHASE_REST : PHASE_GAP;
            case PHASE_B:
                return PHASE_REST;
            default:
                return PHASE_A;
        }
    }

    /**
     * Resets the frame and both timestamps, so the new phase starts at frame 0 with its own
     * timing.
     */
    private static void enter(int to, long now) {
        phase = to;
        phaseStartedAt = now;
        frameAt = now;
        frame = 0;
    }

    /**
     * Clears all state before parsing, so a bad instruction leaves nothing from the previous one.
     * Fewer than four fields leaves animA at -1, and draw then shows nothing.
     */
    private static void load(String instruction) {
        pushed = instruction;
        failed = false;
        animA = animB = -1;
        figureA = figureB = null;

        phase = PHASE_A;
        frame = 0;
        phaseStartedAt = 0;

        // A limit of -1 keeps trailing empty fields, so an empty fifth field still counts and
        // makes figure B reuse figure A.
        String[] parts = instruction.split("\\|", -1);

        if (parts.length < 4) {
            return;
        }

        animA = number(parts[0], -1);
        animB = number(parts[1], -1);
        // Missing, non-numeric or non-positive gaps become 1.
        gapTicks = Math.max(1, number(parts[2], 1));

        figureA = figure(parts[3]);
        figureB = parts.length > 4 && !parts[4].isEmpty() ? figure(parts[4]) : figureA;

        if (figureA == null) {
            failed = true;
        }
    }

    /**
     * Builds a fresh player from twelve comma-separated appearance indices, with gender 0
     * and a blank equipment array. Returns null when fewer indices are given or the
     * build fails.
     */
    private static Player figure(String packed) {
        // Slots past the twelfth are ignored; non-numeric slots become 0.
        String[] slots = packed.split(",");

        if (slots.length < 12) {
            return null;
        }

        int[] appearance = new int[12];

        for (int i = 0; i < 12; i++) {
            appearance[i] = number(slots[i], 0);
        }

        try {
            Player subject = new Player();

            subject.visible = true;
            subject.setAppearance(0, appearance, new int[5]);
            return subject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trims surrounding whitespace before parsing; returns fallback when the value is not an
     * integer.
     */
    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void pose(Model body, int x, int y, int width, int height) {
        // The 3D viewport and clip region are pointed at the panel only for this draw and
        // restored in finally, so a model that fails to draw cannot leave them changed.
        int originX = Rasterizer3D.originViewX;
        int originY = Rasterizer3D.originViewY;
        int[] scanX = Rasterizer3D.scanOffsets;
        boolean textured = Rasterizer3D.textured;
        int clipLeft = Rasterizer2D.leftX;
        int clipRight = Rasterizer2D.rightX;
        int clipTop = Rasterizer2D.topY;
        int clipBottom = Rasterizer2D.bottomY;

        try {
            Rasterizer3D.textured = false;
            // Arguments run bottom, left, right, top, clipping drawing to the panel.
            Rasterizer2D.setDrawingArea(y + height, x, x + width, y);
            Rasterizer3D.useViewport();

            // The model is centred on the panel.
            Rasterizer3D.originViewX = x + width / 2;
            Rasterizer3D.originViewY = y + height / 2;

            // Table values scaled by ZOOM and shifted right 16 bits; they set the camera distance
            // for the fixed rotation.
            int sine = (Rasterizer3D.SINE[ROTATION_Y] * ZOOM) >> 16;
            int cosine = (Rasterizer3D.COSINE[ROTATION_Y] * ZOOM) >> 16;

            // Half the model's base height is added to the vertical term.
            body.render(ROTATION_X, 0, ROTATION_Y, 0, sine + body.modelBaseY / 2, cosine);
        } catch (Exception e) {
            // A render failure stops later draws for this instruction; the finally block still
            // restores the saved state.
            failed = true;
        } finally {
            Rasterizer2D.setDrawingArea(clipBottom, clipLeft, clipRight, clipTop);
            Rasterizer3D.originViewX = originX;
            Rasterizer3D.originViewY = originY;
            Rasterizer3D.scanOffsets = scanX;
            Rasterizer3D.textured = textured;
        }
    }
}
