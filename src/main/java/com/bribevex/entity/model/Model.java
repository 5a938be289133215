package com.bribevex.entity.model;

import com.bribevex.plugin.render.Blend;

/**
 * A 3D model: vertices, triangles with HSL16 colours, and the label groups
 * that animation frames move. API skeleton: the bodies come with the models issue.
 */
public class Model {

    /** Sine and cosine of 2048ths of a turn, times 65536. */
    public static int[] SINE, COSINE;
    public static boolean aBoolean1684;

    public int numVertices;
    public int[] vertexX, vertexY, vertexZ;
    public int numTriangles;
    /** Each face's colour, HSL16. */
    public int[] triangleColours;
    /** Each face's transparency, 0 opaque; null when the model has none. */
    public int[] face_alpha;
    /** Vertex and face indices by label, once {@link #skin()} has grouped them; null before. */
    public int[][] vertexGroups, faceGroups;
    /** The model's height: how far its top lies above its origin. */
    public int modelBaseY;

    public static void init() {
    }

    /** Registers a model's (inflated) data under its id. */
    public static void method460(byte[] data, int id) {
    }

    /** A new, unlit model decoded from the data registered under the id; null when there is none. */
    public static Model getModel(int id) {
        return null;
    }

    /** A copy of the model; {@code (false, false, true, src)} gives one whose posing leaves the source untouched. */
    public Model(boolean shareColours, boolean shareAlpha, boolean copyVertices, Model model) {
    }

    /** The models merged into one. */
    public Model(Model[] models) {
    }

    /** Groups the vertices and faces by their labels, for the frames to move. */
    public void skin() {
    }

    /** Poses the model in place by the frame. */
    public void applyTransform(int frameId) {
        applyTransform(frameId, -1, Blend.NONE);
    }

    /**
     * Poses the model in place by the primary frame, blended toward the blend's next primary
     * frame by its weight, then by the secondary frame (-1 none) blended toward its next.
     */
    public void applyTransform(int primary, int secondary, Blend blend) {
    }

    public void translate(int x, int y, int z) {
    }

    /** Scales by x, y, z over 128. */
    public void scale(int x, int y, int z) {
    }

    /** Works out the face colours from the HSL colours and a light. */
    public void light(int ambient, int contrast, int x, int y, int z, boolean flat) {
    }

    /** Draws the lit model, centred on the viewport's origin. */
    public void method482(int yaw, int roll, int pitch, int x, int y, int z) {
    }
}
