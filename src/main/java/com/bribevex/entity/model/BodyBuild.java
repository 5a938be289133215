package com.bribevex.entity.model;

/**
 * Body build: lean, medium or thick. Widens the model in X and Z by an amount
 * that depends on each vertex's height, following a gain profile per sex.
 * Lean leaves the model unchanged.
 */
public final class BodyBuild {

    public static final int LEAN = 0;
    public static final int MEDIUM = 1;
    public static final int THICK = 2;
    public static final int COUNT = 3;

    public static final String[] NAMES = {"Lean", "Medium", "Thick"};

    // Gain profiles sampled at the heights in T (t = 0 at the origin, t = 1 at the
    // model's top). Positive gains widen, negative gains slim. Values between the
    // samples are smoothly interpolated.
    private static final float[] T = {0.0f, 0.12f, 0.30f, 0.47f, 0.58f, 0.72f, 0.80f, 0.88f, 1.0f};
    private static final float[] MALE_X = {0.00f, 0.10f, 0.18f, 0.14f, 0.08f, 0.30f, 0.42f, 0.10f, 0.00f};
    private static final float[] MALE_Z = {0.00f, 0.08f, 0.14f, 0.12f, 0.08f, 0.26f, 0.30f, 0.08f, 0.00f};
    private static final float[] FEMALE_X = {0.00f, 0.10f, 0.32f, 0.52f, -0.06f, 0.26f, 0.10f, 0.02f, 0.00f};
    private static final float[] FEMALE_Z = {0.00f, 0.08f, 0.26f, 0.50f, -0.04f, 0.70f, 0.16f, 0.02f, 0.00f};

    /**
     * Any value below LEAN or above THICK becomes the nearest end, so callers may pass unchecked
     * input.
     */
    public static int clamp(int build) {
        return build < LEAN ? LEAN : (build > THICK ? THICK : build);
    }

    public static void apply(Model model, boolean male, int build) {
        build = clamp(build);
        // Lean, a null model or a model with no vertices is left untouched.
        if (build == LEAN || model == null || model.numVertices <= 0) return;
        // Medium gives 0.5 and thick gives 1.0. For example, a male thick vertex at t = 0.80 has
        // its X scaled by 1.42, while medium scales it by 1.21.
        float swing = build * 0.5f;
        // The highest point (most negative Y) maps to t = 1.
        int max = 0;
        // max starts at 0, so only vertices above the origin can set it.
        for (int v = 0; v < model.numVertices; v++) if (model.vertexY[v] < max) max = model.vertexY[v];
        // No vertex lies above the origin, so there is no height to normalise against, and
        // dividing by zero is avoided.
        if (max == 0) return;
        float[] gx = male ? MALE_X : FEMALE_X;
        float[] gz = male ? MALE_Z : FEMALE_Z;
        for (int v = 0; v < model.numVertices; v++) {
            // For example, Y = -50 with max = -200 gives t = 0.25. Vertices below the origin give
            // a negative t, which gain() maps to 0, so they do not move.
            float t = (float) model.vertexY[v] / max;
            // The scaling is about X = 0 and Z = 0, so the widening is centered on the model's
            // axis.
            model.vertexX[v] = Math.round(model.vertexX[v] * (1f + swing * gain(gx, t)));
            model.vertexZ[v] = Math.round(model.vertexZ[v] * (1f + swing * gain(gz, t)));
        }
    }

    private static float gain(float[] table, float t) {
        if (t <= T[0]) return table[0];
        if (t >= T[T.length - 1]) return table[T.length - 1];
        int i = 0;
        while (t > T[i + 1]) i++;
        float span = T[i + 1] - T[i];
        // The guard keeps a zero-width span from dividing by zero.
        float k = span <= 0 ? 0 : (t - T[i]) / span;
        // For example, k = 0.25 becomes 0.15625, while k = 0.5 stays 0.5.
        k = k * k * (3f - 2f * k); // smooth the step between samples
        return table[i] + (table[i + 1] - table[i]) * k;
    }

    private BodyBuild() {
    }
}
