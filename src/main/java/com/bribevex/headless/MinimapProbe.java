/*
 * Loads the world around a tile, 1141,1573 by default or the x,y given after --at, and prints each
 * ground decoration on plane 0 whose object definition has a non-negative minimap function, with
 * its world tile, object id and a sprite index derived from that function. The scene and base
 * coordinates are private to WorldCapture, so they are read by reflection after load.
 */
package com.bribevex.headless;

/** Lists the minimap markers on ground decorations in the window around a tile. */
public final class MinimapProbe {
    public static void main(String[] args) throws Exception {
        int centreX = 1141, centreY = 1573;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--at")) {
                String[] a = args[i + 1].split(",");
                centreX = Integer.parseInt(a[0].trim()); centreY = Integer.parseInt(a[1].trim());
            }
        }
        WorldCapture capture = new WorldCapture(64, 64);
        capture.load(centreX, centreY);
        java.lang.reflect.Field f = WorldCapture.class.getDeclaredField("scene");
        f.setAccessible(true);
        com.bribevex.scene.SceneGraph scene = (com.bribevex.scene.SceneGraph) f.get(capture);

        java.lang.reflect.Field bx = WorldCapture.class.getDeclaredField("baseX");
        java.lang.reflect.Field by = WorldCapture.class.getDeclaredField("baseY");
        bx.setAccessible(true); by.setAccessible(true);
        int baseX = bx.getInt(capture), baseY = by.getInt(capture);
        System.out.println("window base " + baseX + "," + baseY);

        int found = 0;
        // Local tiles 0 to 103 on each axis; the printed world tile is base plus local.
        for (int lx = 0; lx < 104; lx++) {
            for (int ly = 0; ly < 104; ly++) {
                int uid = scene.getGroundDecorationUid(0, lx, ly);
                if (uid == 0) continue;
                // Bits 14 to 29 of the uid hold the object id.
                int id = (uid >> 14) & 0xffff;
                com.bribevex.cache.def.ObjectDefinition def =
                        com.bribevex.cache.def.ObjectDefinition.lookup(id);
                int fn = def.minimapFunction;
                if (fn < 0) continue;
                // For example, stored 20 becomes sprite 18, stored 13 and 70 drop by one to 12 and
                // 69, and 14 or 85 print unchanged.
                int stored = fn;
                // Map the stored function id to its sprite index.
                if (fn >= 15 && fn <= 67) fn -= 2;
                else if (fn == 13 || (fn >= 68 && fn <= 84)) fn -= 1;
                System.out.println("  tile " + (baseX + lx) + "," + (baseY + ly) + "  object " + id + "  stored " + stored + " -> sprite " + fn);
                found++;
            }
        }
        System.out.println(found + " minimap markers in the window");
        System.exit(0);
    }
}
