package com.bribevex.plugin.api;

import com.bribevex.Client;
import com.bribevex.entity.Mob;
import com.bribevex.entity.Npc;
import com.bribevex.entity.Player;
import com.bribevex.graphics.widget.bountyhunter.TargetWidgets;

import java.util.ArrayList;
import java.util.List;

/**
 * Small facade over the game client internals, so plugins read game state
 * through one place instead of touching client fields directly.
 */
public final class GameApi {

    private GameApi() {
    }

    /** Stat indices into currentLevels / maximumLevels. */
    public static final int HITPOINTS = 3;
    public static final int PRAYER = 5;

    /**
     * Returns null until the client exists. The accessors below that use it then return null, an
     * empty list or 0.
     */
    public static Client client() {
        return Client.instance;
    }

    /**
     * True only when the flag is set and a local player exists, so localPlayer() is non-null at
     * the time of the check.
     */
    public static boolean loggedIn() {
        return Client.loggedIn && Client.localPlayer != null;
    }

    public static Player localPlayer() {
        return Client.localPlayer;
    }

    public static int tick() {
        return Client.tick;
    }

    /**
     * Never returns null. With no client or no index table it returns an empty list. Players whose
     * name is not yet set are left out.
     */
    public static List<Player> players() {
        List<Player> out = new ArrayList<Player>();
        Client c = client();
        if (c == null) {
            return out;
        }
        Player[] arr = c.getPlayers();
        int[] idx = c.getPlayerIndices();
        int count = c.getPlayerCount();
        if (arr == null || idx == null) {
            return out;
        }
        // The loop stops at both the count and the end of the index table, so a count larger than
        // the table cannot read past it.
        for (int i = 0; i < count && i < idx.length; i++) {
            Player p = arr[idx[i]];
            if (p != null && p.name != null) {
                out.add(p);
            }
        }
        return out;
    }

    /** Every tracked Npc that has a loaded definition. */
    public static List<Npc> npcs() {
        List<Npc> out = new ArrayList<Npc>();
        Client c = client();
        if (c == null) {
            return out;
        }
        Npc[] arr = c.getNpcs();
        int[] idx = c.getNpcIndices();
        int count = c.getNpcCount();
        if (arr == null || idx == null) {
            return out;
        }
        for (int i = 0; i < count && i < idx.length; i++) {
            Npc n = arr[idx[i]];
            if (n != null && n.desc != null) {
                out.add(n);
            }
        }
        return out;
    }

    /**
     * Resolves a raw interacting-index to its Mob: values >= 32768 are
     * player slots (value - 32768), smaller values are NPC indices. Unset
     * (-1) and out-of-range both map to null.
     */
    public static Mob mobByInteractionIndex(int index) {
        Client c = client();
        if (c == null || index == -1) {
            return null;
        }
        // Example: 32770 is player slot 2.
        if (index >= 32768) {
            int id = index - 32768;
            Player[] arr = c.getPlayers();
            // The local player's own slot resolves to Client.localPlayer, not to the players array
            // entry.
            if (id == c.getLocalPlayerIndex()) {
                return Client.localPlayer;
            }
            return (arr != null && id >= 0 && id < arr.length) ? arr[id] : null;
        }
        Npc[] arr = c.getNpcs();
        return (arr != null && index >= 0 && index < arr.length) ? arr[index] : null;
    }

    /** Name of a player or NPC; empty string if neither / not yet loaded. */
    public static String nameOf(Mob mob) {
        if (mob instanceof Player) {
            return ((Player) mob).name;
        }
        if (mob instanceof Npc && ((Npc) mob).desc != null) {
            return ((Npc) mob).desc.name;
        }
        return "";
    }

    public static int plane() {
        Client c = client();
        return c == null ? 0 : c.getPlane();
    }

    /**
     * World tile of a mob. Mob.x/y are local coords at 128 units per tile,
     * so (coord - 6) >> 7 gives the tile offset within the loaded region.
     */
    public static int worldX(Mob mob) {
        // Example: x = 646 gives 640 >> 7 = 5 tiles past the region base. Returns 0 without a
        // client.
        Client c = client();
        return c == null ? 0 : c.getRegionBaseX() + ((mob.x - 6) >> 7);
    }

    public static int worldY(Mob mob) {
        Client c = client();
        return c == null ? 0 : c.getRegionBaseY() + ((mob.y - 6) >> 7);
    }

    /** Chebyshev distance in tiles to a mob; huge if either is null. */
    public static int distanceTo(Mob mob) {
        Player local = localPlayer();
        if (local == null || mob == null) {
            return Integer.MAX_VALUE;
        }
        // Diagonal steps count as one tile: dx 3 and dy 5 give 5.
        int dx = Math.abs(worldX(local) - worldX(mob));
        int dy = Math.abs(worldY(local) - worldY(mob));
        return Math.max(dx, dy);
    }

    public static int currentLevel(int skill) {
        Client c = client();
        // With no client, or a skill of 24 or more, this reads 0 rather than indexing the level
        // arrays.
        return c == null || skill >= 24 ? 0 : c.currentLevels[skill];
    }

    public static int maxLevel(int skill) {
        Client c = client();
        return c == null || skill >= 24 ? 0 : c.maximumLevels[skill];
    }

    /** Fixed-mode viewport is 512 wide; otherwise the frame width. */
    public static int viewportWidth() {
        return Client.frameMode == Client.ScreenMode.FIXED ? 512 : Client.frameWidth;
    }

    public static int viewportHeight() {
        return Client.frameMode == Client.ScreenMode.FIXED ? 334 : Client.frameHeight;
    }

    /**
     * Pixel height taken at the top-left of the viewport by the bounty
     * hunter target widgets while walkable interface 66000 is open; 0
     * otherwise.
     */
    public static int topLeftReserved() {
        Client c = client();
        if (c != null && c.openWalkableInterface == 66000) {
            return TargetWidgets.occupiedTopLeftHeight();
        }
        return 0;
    }

    public static boolean isFixed() {
        return Client.frameMode == Client.ScreenMode.FIXED;
    }
}
