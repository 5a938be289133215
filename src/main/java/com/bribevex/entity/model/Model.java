package com.bribevex.entity.model;

import com.bribevex.cache.anim.Frame;
import com.bribevex.draw.Rasterizer3D;
import com.bribevex.io.Buffer;
import com.bribevex.plugin.render.Blend;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A 3D model: vertices, triangles with HSL16 colours, and the label groups
 * that animation frames move. X runs right, Y down (a model stands on its
 * origin and rises to negative Y) and Z away from the viewer; 128 units are
 * a tile. Each face is wound so that {@code (b - a) x (c - a)} points out of
 * the model. Drawing ({@link #render}) goes through the stand-in renderer
 * of {@link Rasterizer3D}: flat-shaded faces sorted far to near.
 *
 * <p>A model file of idx1 (inflated): the vertex count and the face count
 * (unsigned shorts); per vertex x, y, z (shorts) and its label (byte); per
 * face its three vertex indices and its HSL16 colour (unsigned shorts) and
 * its label (byte).
 */
public class Model {

    /** Sine and cosine of 2048ths of a turn, times 65536. */
    public static int[] SINE = Rasterizer3D.SINE, COSINE = Rasterizer3D.COSINE;
    public static boolean aBoolean1684;

    /** The models registered by {@link #register}, by id, as decoded. */
    private static Map<Integer, Model> decoded;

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

    /** Each face's vertices, and each vertex's and face's label; never changed once made. */
    private int[] faceA, faceB, faceC;
    private int[] vertexLabels, faceLabels;
    /** Each face's colour as {@link #light} worked it out, HSL16; null before. */
    int[] litColours;
    /**
     * Stands in for labels past the last group, so they move nothing.
     */
    private static final int[] NO_VERTICES = {};
    /** Where the frame's origin transform put the centre its rotations and scales turn about. */
    private int originX, originY, originZ;

    public static void init() {
        decoded = new HashMap<>();
    }

    /** Registers a model's (inflated) data under its id. */
    public static void register(byte[] data, int id) {
        // Decoded once here. getModel hands out copies of it.
        decoded.put(id, new Model(new Buffer(data)));
    }

    /** A new, unlit model decoded from the data registered under the id; null when there is none. */
    public static Model getModel(int id) {
        Model model = decoded.get(id);
        // The registered model was skinned when decoded, so the copy keeps its groups and can be
        // posed at once.
        return model == null ? null : new Model(false, false, true, model);
    }

    private Model(Buffer in) {
        numVertices = in.readUShort();
        numTriangles = in.readUShort();
        vertexX = new int[numVertices];
        vertexY = new int[numVertices];
        vertexZ = new int[numVertices];
        vertexLabels = new int[numVertices];
        for (int v = 0; v < numVertices; v++) {
            vertexX[v] = in.readShort();
            vertexY[v] = in.readShort();
            vertexZ[v] = in.readShort();
            vertexLabels[v] = in.readUnsignedByte();
        }
        faceA = new int[numTriangles];
        faceB = new int[numTriangles];
        faceC = new int[numTriangles];
        triangleColours = new int[numTriangles];
        faceLabels = new int[numTriangles];
        for (int f = 0; f < numTriangles; f++) {
            faceA[f] = in.readUShort();
            faceB[f] = in.readUShort();
            faceC[f] = in.readUShort();
            triangleColours[f] = in.readUShort();
            faceLabels[f] = in.readUnsignedByte();
        }
        // The decoded model is skinned and measured straight away.
        skin();
        measure();
    }

    /**
     * A copy of the model with vertex positions of its own, so posing,
     * moving or scaling it leaves the source untouched. The copy shares the
     * source's HSL colours or its transparencies when asked (a recolour then
     * shows in both), else has its own; it keeps the source's label groups
     * when asked, else it has none until {@link #skin()}.
     * {@code (false, false, true, src)} gives a copy ready to pose.
     */
    public Model(boolean shareColours, boolean shareAlpha, boolean keepGroups, Model model) {
        numVertices = model.numVertices;
        vertexX = model.vertexX.clone();
        vertexY = model.vertexY.clone();
        vertexZ = model.vertexZ.clone();
        numTriangles = model.numTriangles;
        // Face vertices and labels never change, so copies share them.
        faceA = model.faceA;
        faceB = model.faceB;
        faceC = model.faceC;
        vertexLabels = model.vertexLabels;
        faceLabels = model.faceLabels;
        triangleColours = shareColours ? model.triangleColours : model.triangleColours.clone();
        face_alpha = shareAlpha || model.face_alpha == null ? model.face_alpha : model.face_alpha.clone();
        if (keepGroups) {
            vertexGroups = model.vertexGroups;
            faceGroups = model.faceGroups;
        }
        // Shared as is. light assigns a new array, so lighting the copy leaves the source's lit
        // colours as they were.
        litColours = model.litColours;
        modelBaseY = model.modelBaseY;
    }

    /**
     * The models merged into one (null entries are skipped). It is lit where
     * every part was lit, and has no label groups until {@link #skin()}.
     */
    public Model(Model[] models) {
        // The result is lit only if every part is lit, and has transparency if any part has.
        boolean alpha = false, lit = true;
        for (Model model : models) {
            if (model != null) {
                numVertices += model.numVertices;
                numTriangles += model.numTriangles;
                alpha |= model.face_alpha != null;
                lit &= model.litColours != null;
            }
        }
        vertexX = new int[numVertices];
        vertexY = new int[numVertices];
        vertexZ = new int[numVertices];
        vertexLabels = new int[numVertices];
        faceA = new int[numTriangles];
        faceB = new int[numTriangles];
        faceC = new int[numTriangles];
        triangleColours = new int[numTriangles];
        faceLabels = new int[numTriangles];
        // Faces of parts without transparency keep 0, meaning opaque.
        face_alpha = alpha ? new int[numTriangles] : null;
        litColours = lit ? new int[numTriangles] : null;
        int vertices = 0, faces = 0;
        for (Model model : models) {
            if (model == null) {
                continue;
            }
            System.arraycopy(model.vertexX, 0, vertexX, vertices, model.numVertices);
            System.arraycopy(model.vertexY, 0, vertexY, vertices, model.numVertices);
            System.arraycopy(model.vertexZ, 0, vertexZ, vertices, model.numVertices);
            System.arraycopy(model.vertexLabels, 0, vertexLabels, vertices, model.numVertices);
            for (int f = 0; f < model.numTriangles; f++) {
                // A part's face indices move past the vertices of the parts before it. After 100
                // vertices, vertex 3 becomes 103.
                faceA[faces + f] = model.faceA[f] + vertices;
                faceB[faces + f] = model.faceB[f] + vertices;
                faceC[faces + f] = model.faceC[f] + vertices;
            }
            System.arraycopy(model.triangleColours, 0, triangleColours, faces, model.numTriangles);
            System.arraycopy(model.faceLabels, 0, faceLabels, faces, model.numTriangles);
            if (alpha && model.face_alpha != null) {
                System.arraycopy(model.face_alpha, 0, face_alpha, faces, model.numTriangles);
            }
            if (lit) {
                System.arraycopy(model.litColours, 0, litColours, faces, model.numTriangles);
            }
            vertices += model.numVertices;
            faces += model.numTriangles;
        }
        measure();
    }

    /** Groups the vertices and faces by their labels, for the frames to move. */
    public void skin() {
        vertexGroups = group(vertexLabels, numVertices);
        faceGroups = group(faceLabels, numTriangles);
    }

    private static int[][] group(int[] labels, int count) {
        // Sized by the highest label. No vertices gives no groups, since orElse(-1) + 1 = 0.
        int[] sizes = new int[Arrays.stream(labels, 0, count).max().orElse(-1) + 1];
        for (int i = 0; i < count; i++) {
            sizes[labels[i]]++;
        }
        int[][] groups = new int[sizes.length][];
        for (int label = 0; label < sizes.length; label++) {
            groups[label] = new int[sizes[label]];
            // The sizes reset to 0 to act as fill positions in the next pass.
            sizes[label] = 0;
        }
        for (int i = 0; i < count; i++) {
            groups[labels[i]][sizes[labels[i]]++] = i;
        }
        return groups;
    }

    /** Poses the model in place by the frame. */
    public void applyTransform(int frameId) {
        applyTransform(frameId, -1, Blend.NONE);
    }

    /**
     * Poses the model in place by the primary frame, blended toward the blend's next primary
     * frame by its weight, then by the secondary frame (-1 none) blended toward its next.
     * A weight of 0 or a next frame of -1 gives the frame's pose exactly; a model without
     * label groups stays as it is.
     */
    public void applyTransform(int primary, int secondary, Blend blend) {
        // Without label groups or a primary frame, the model stays as it is.
        if (vertexGroups == null || primary == -1) {
            return;
        }
        blend = Blend.or(blend);
        pose(primary, blend.nextPrimary, blend.primaryWeight);
        if (secondary != -1) {
            pose(secondary, blend.nextSecondary, blend.secondaryWeight);
        }
    }

    /** Poses by the frame, and moves each vertex toward where the next frame puts it by weight / 256. */
    private void pose(int frameId, int next, int weight) {
        if (next == -1 || weight == 0) {
            transform(Frame.lookup(frameId));
            return;
        }
        // Poses a copy by the next frame, restores the vertices, then poses by the current frame.
        // This gives both poses from the same start.
        int[] x = vertexX.clone(), y = vertexY.clone(), z = vertexZ.clone();
        transform(Frame.lookup(next));
        int[] nextX = vertexX, nextY = vertexY, nextZ = vertexZ;
        vertexX = x;
        vertexY = y;
        vertexZ = z;
        transform(Frame.lookup(frameId));
        for (int v = 0; v < numVertices; v++) {
            // The multiply happens before the shift, so this moves weight / 256 of the way. A gap
            // of 100 with weight 128 moves 50.
            vertexX[v] += (nextX[v] - vertexX[v]) * weight >> 8;
            vertexY[v] += (nextY[v] - vertexY[v]) * weight >> 8;
            vertexZ[v] += (nextZ[v] - vertexZ[v]) * weight >> 8;
        }
    }

    /** Applies a frame's transforms in order; a missing frame leaves the model as it is. */
    private void transform(Frame frame) {
        if (frame == null) {
            return;
        }
        for (int t = 0; t < frame.types.length; t++) {
            transform(frame.types[t], frame.labels[t], frame.dx[t], frame.dy[t], frame.dz[t]);
        }
    }

    /**
     * One transform over the vertices of the labels (see {@link Frame}). A turn goes
     * about Z by dz, then about X by dx, then about Y by dy.
     */
    private void transform(int type, int[] labels, int dx, int dy, int dz) {
        if (type == Frame.ORIGIN) {
            long x = 0, y = 0, z = 0;
            int count = 0;
            for (int label : labels) {
                for (int v : label < vertexGroups.length ? vertexGroups[label] : NO_VERTICES) {
                    x += vertexX[v];
                    y += vertexY[v];
                    z += vertexZ[v];
                    count++;
                }
            }
            // The centre is the truncated mean of the labelled vertices. With no vertices it is 0.
            originX = count == 0 ? 0 : (int) (x / count);
            originY = count == 0 ? 0 : (int) (y / count);
            originZ = count == 0 ? 0 : (int) (z / count);
            return;
        }
        for (int label : labels) {
            for (int v : label < vertexGroups.length ? vertexGroups[label] : NO_VERTICES) {
                if (type == Frame.TRANSLATE) {
                    vertexX[v] += dx;
                    vertexY[v] += dy;
                    vertexZ[v] += dz;
                } else if (type == Frame.ROTATE) {
                    int x = vertexX[v] - originX, y = vertexY[v] - originY, z = vertexZ[v] - originZ;
                    // The & 2047 wraps any angle, negative ones too, into one turn.
                    int sin = SINE[dz & 2047], cos = COSINE[dz & 2047];
                    // Long products, since a vertex times 65536 overflows an int beyond 32767.
                    int t = (int) (((long) y * sin + (long) x * cos) >> 16);
                    y = (int) (((long) y * cos - (long) x * sin) >> 16);
                    x = t;
                    sin = SINE[dx & 2047];
                    cos = COSINE[dx & 2047];
                    t = (int) (((long) y * cos - (long) z * sin) >> 16);
                    z = (int) (((long) y * sin + (long) z * cos) >> 16);
                    y = t;
                    sin = SINE[dy & 2047];
                    cos = COSINE[dy & 2047];
                    t = (int) (((long) z * sin + (long) x * cos) >> 16);
                    z = (int) (((long) z * cos - (long) x * sin) >> 16);
                    x = t;
                    vertexX[v] = x + originX;
                    vertexY[v] = y + originY;
                    vertexZ[v] = z + originZ;
                } else if (type == Frame.SCALE) {
                    // 128 leaves the distance from the origin unchanged, and 256 doubles it.
                    vertexX[v] = (vertexX[v] - originX) * dx / 128 + originX;
                    vertexY[v] = (vertexY[v] - originY) * dy / 128 + originY;
                    vertexZ[v] = (vertexZ[v] - originZ) * dz / 128 + originZ;
                }
            }
        }
    }

    public void translate(int x, int y, int z) {
        for (int v = 0; v < numVertices; v++) {
            vertexX[v] += x;
            vertexY[v] += y;
            vertexZ[v] += z;
        }
    }

    /** Scales by x, y, z over 128. */
    public void scale(int x, int y, int z) {
        for (int v = 0; v < numVertices; v++) {
            // Scales about the model's own origin, not the frame's centre.
            vertexX[v] = vertexX[v] * x / 128;
            vertexY[v] = vertexY[v] * y / 128;
            vertexZ[v] = vertexZ[v] * z / 128;
        }
    }

    /**
     * Works out the face colours from the HSL colours and a light shining from
     * (x, y, z), for the model as it is posed now; lighting again starts afresh
     * from the HSL colours. A face's lightness is scaled by
     * {@code (ambient + contrast * (1 + cos) / 16) / 128}, cos the cosine
     * between its normal and the light. The stand-in shades each face flat.
     */
    public void light(int ambient, int contrast, int x, int y, int z, boolean flat) {
        double length = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        litColours = new int[numTriangles];
        for (int f = 0; f < numTriangles; f++) {
            long[] n = normal(f);
            double size = Math.sqrt((double) n[0] * n[0] + (double) n[1] * n[1] + (double) n[2] * n[2]);
            // A degenerate face, or a light of zero length, gets cos 0.
            double cos = size == 0 || length == 0 ? 0 : (n[0] * x + n[1] * y + n[2] * z) / (size * length);
            // With ambient 64 and contrast 850, cos 1 gives 64 + 106 = 170, cos 0 gives 117, and
            // cos -1 gives 64.
            int shade = ambient + (int) (contrast * (1 + cos) / 16);
            int hsl = triangleColours[f] & 0xFFFF;
            // Keeps hue and saturation (the bits above the low 7) and scales the 7-bit lightness
            // by shade / 128, clamped to 0..127. Lightness 60 at shade 170 becomes 79.
            litColours[f] = hsl & ~127 | Math.max(0, Math.min(127, (hsl & 127) * shade >> 7));
        }
        // Measured again, so modelBaseY matches the pose just lit.
        measure();
    }

    /** The face's normal, {@code (b - a) x (c - a)}. */
    private long[] normal(int f) {
        // The cross products are taken in long so large coordinates cannot overflow.
        long ux = vertexX[faceB[f]] - vertexX[faceA[f]], uy = vertexY[faceB[f]] - vertexY[faceA[f]];
        long uz = vertexZ[faceB[f]] - vertexZ[faceA[f]];
        long vx = vertexX[faceC[f]] - vertexX[faceA[f]], vy = vertexY[faceC[f]] - vertexY[faceA[f]];
        long vz = vertexZ[faceC[f]] - vertexZ[faceA[f]];
        return new long[] {uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
    }

    /** Sets {@link #modelBaseY} from the highest vertex. */
    private void measure() {
        // Y runs down, so the lowest Y is the top. An empty model measures 0.
        modelBaseY = -Arrays.stream(vertexY, 0, numVertices).min().orElse(0);
    }

    /**
     * Draws the lit model through the viewport's origin, its faces far to near: turned by roll about
     * Z and yaw about Y (2048ths of a turn), moved by (x, y, z) from the camera,
     * then seen by a camera pitched down by {@code pitch}, so a model moved by
     * {@code (0, sin[pitch] * zoom >> 16, cos[pitch] * zoom >> 16)} has its
     * origin on the origin, {@code zoom} away. Faces facing away or reaching
     * closer than 50 units to the camera are left out.
     */
    public void render(int yaw, int roll, int pitch, int x, int y, int z) {
        int[] screenX = new int[numVertices], screenY = new int[numVertices], depth = new int[numVertices];
        for (int v = 0; v < numVertices; v++) {
            long px = vertexX[v], py = vertexY[v], pz = vertexZ[v];
            // Roll turns first, then yaw. The shift applies to the whole sum.
            long t = py * SINE[roll] + px * COSINE[roll] >> 16;
            py = py * COSINE[roll] - px * SINE[roll] >> 16;
            px = t;
            t = pz * SINE[yaw] + px * COSINE[yaw] >> 16;
            pz = pz * COSINE[yaw] - px * SINE[yaw] >> 16;
            px = t;
            px += x;
            py += y;
            pz += z;
            t = py * COSINE[pitch] - pz * SINE[pitch] >> 16;
            pz = py * SINE[pitch] + pz * COSINE[pitch] >> 16;
            py = t;
            depth[v] = (int) pz;
            // Vertices nearer than 50 get no screen position. Their faces are dropped below.
            if (depth[v] >= 50) {
                // Projects with a focal length of 512: x 100 at depth 512 lands 100 pixels right
                // of the origin.
                screenX[v] = Rasterizer3D.originViewX + (int) (px * 512 / pz);
                screenY[v] = Rasterizer3D.originViewY + (int) (py * 512 / pz);
            }
        }
        long[] order = new long[numTriangles];
        int drawn = 0;
        for (int f = 0; f < numTriangles; f++) {
            int a = faceA[f], b = faceB[f], c = faceC[f];
            // A face with any vertex nearer than 50 is left out whole.
            if (depth[a] < 50 || depth[b] < 50 || depth[c] < 50) {
                continue;
            }
            long facing = (long) (screenX[b] - screenX[a]) * (screenY[c] - screenY[a])
                - (long) (screenY[b] - screenY[a]) * (screenX[c] - screenX[a]);
            // Front faces wind this way on screen. Faces wound the other way face away.
            if (facing < 0) {
                // The depth sum goes in the high bits and the face index in the low 20, so indices
                // must stay below 1048576.
                order[drawn++] = (long) (depth[a] + depth[b] + depth[c]) << 20 | f;
            }
        }
        Arrays.sort(order, 0, drawn);
        Rasterizer3D.clearDepth();
        // Draws from the largest depth sum down, so nearer faces paint over farther ones.
        for (int i = drawn - 1; i >= 0; i--) {
            int f = (int) (order[i] & 0xFFFFF), a = faceA[f], b = faceB[f], c = faceC[f];
            // Needs litColours, so the model must be lit before it is drawn.
            Rasterizer3D.drawFlatTriangle(screenX[a], screenY[a], depth[a], screenX[b], screenY[b], depth[b],
                screenX[c], screenY[c], depth[c], Rasterizer3D.hslToRgb[litColours[f]],
                face_alpha == null ? 0 : face_alpha[f] & 255);
        }
    }
}
