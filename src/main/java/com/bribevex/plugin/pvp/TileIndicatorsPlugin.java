package com.bribevex.plugin.pvp;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
import com.bribevex.entity.Mob;
import com.bribevex.entity.Player;
import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.api.GameApi;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws your exact (true) tile and your target's tile.
 *
 * A game tile is 128 world units; the tile centre sits at +64 on each axis. We draw
 * by projecting the four corners and connecting them.
 */
@PluginDescriptor(
        name = "Tile Indicators",
        description = "Outline your true tile and your target's tile.",
        tags = {"pvp", "tile", "marker"},
        icon = "T")
public final class TileIndicatorsPlugin extends Plugin {

    private final Overlay overlay;

    public TileIndicatorsPlugin() {
        addConfig(ConfigItem.bool("selfTile", "Highlight own tile", true));
        addConfig(ConfigItem.color("selfColor", "Own tile colour", 0x00FFFF));
        addConfig(ConfigItem.bool("targetTile", "Highlight target tile", true));
        addConfig(ConfigItem.color("targetColor", "Target tile colour", 0xFF3030));

        overlay = new Overlay(OverlayPosition.DYNAMIC) {
            @Override
            public int render(int x, int y) {
                draw();
                return 0;
            }
        };
    }

    private void draw() {
        Client client = Client.instance;
        Player me = GameApi.localPlayer();
        if (client == null || me == null) {
            return;
        }
        if (flag("selfTile")) {
            // The player's x/y is the tile centre in local units.
            outlineTile(client, me.x, me.y, number("selfColor"));
        }
        if (flag("targetTile")) {
            // The target is looked up at draw time, so the outline follows the current interaction
            // only.
            Mob t = GameApi.mobByInteractionIndex(me.interactingEntity);
            if (t != null && t != me) {
                outlineTile(client, t.x, t.y, number("targetColor"));
            }
        }
    }

    /**
     * Projects the 4 corners of the tile centred at (localX, localY) and draws a
     * closed line loop. Height 0 so the outline sits on the ground.
     */
    private void outlineTile(Client client, int localX, int localY, int color) {
        // Half of a 128-unit tile, so the corners lie 64 units from the centre on each axis.
        final int half = 64;
        int[] sx = new int[4];
        int[] sy = new int[4];
        int[][] corners = {
                {localX - half, localY - half},
                {localX + half, localY - half},
                {localX + half, localY + half},
                {localX - half, localY + half}
        };
        for (int i = 0; i < 4; i++) {
            client.calcEntityScreenPos(corners[i][0], 0, corners[i][1]);
            // One unprojectable corner drops the whole tile, so no partial outline is drawn.
            if (client.spriteDrawX == -1) {
                return;                                 // a corner is off-screen; skip the tile
            }
            sx[i] = client.spriteDrawX;
            sy[i] = client.spriteDrawY;
        }
        for (int i = 0; i < 4; i++) {
            // (i + 1) % 4 joins corner 3 back to corner 0, closing the loop.
            line(sx[i], sy[i], sx[(i + 1) % 4], sy[(i + 1) % 4], color);
        }
    }

    /** Bresenham line using single-pixel drawHorizontalLine calls. */
    private void line(int x0, int y0, int x1, int y1, int color) {
        // err tracks the offset from the ideal line. For example, from (0,0) to (3,1) it starts at
        // 3 - 1 = 2.
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sxs = x0 < x1 ? 1 : -1, sys = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int guard = 0;
        // Caps each segment at 4096 plotted pixels. Longer projected segments are cut short.
        while (guard++ < 4096) {
            Rasterizer2D.drawHorizontalLine(x0, y0, 1, color);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            // e2 is twice err. Comparing it to -dy and dx decides whether to step in x, y or both.
            int e2 = err << 1;
            if (e2 > -dy) {
                err -= dy;
                x0 += sxs;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sys;
            }
        }
    }

    @Override
    public List<Overlay> getOverlays() {
        List<Overlay> list = new ArrayList<Overlay>();
        list.add(overlay);
        return Collections.unmodifiableList(list);
    }
}
