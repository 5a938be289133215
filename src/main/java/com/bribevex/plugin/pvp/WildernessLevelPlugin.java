/*
 * Each frame, computes the wilderness level from the local player's world Y and, when it is
 * positive, shows a top-right panel with the level. Optional lines show the combat level range the
 * player can fight and the world coordinates. Outside the wilderness, and with no local player,
 * the overlay returns height 0. wildernessLevel is the only calculation; the rest just formats its
 * result.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.entity.Player;
import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.api.GameApi;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayPosition;
import com.bribevex.plugin.overlay.PanelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Computes the wilderness level from your Y position and shows which combat levels
 * you can currently attack (your combat level plus or minus the wilderness level,
 * never below 3).
 */
@PluginDescriptor(
        name = "Wilderness Level",
        description = "Wilderness level and your attackable range.",
        tags = {"pvp", "wilderness", "range"},
        icon = "W")
public final class WildernessLevelPlugin extends Plugin {

    // Surface wilderness: level 1 begins at Y 3520 and each level is 8 tiles
    // northward. Level = (worldY - 3520) / 8 + 1.
    private static final int WILD_BASE_Y = 3520;
    // Underground wilderness uses 9920.
    private static final int WILD_UNDERGROUND_BASE_Y = 9920;

    private final Overlay overlay;

    public WildernessLevelPlugin() {
        addConfig(ConfigItem.bool("showRange", "Show attack range", true));
        addConfig(ConfigItem.bool("showCoords", "Show coordinates", false));

        overlay = new Overlay(OverlayPosition.TOP_RIGHT) {
            @Override
            public int render(int x, int y) {
                Player me = GameApi.localPlayer();
                if (me == null) {
                    return 0;
                }
                // 0 from wildernessLevel means outside the wilderness.
                int level = wildernessLevel(me);
                if (level <= 0) {
                    return 0;                           // not in the wilderness
                }
                PanelComponent panel = new PanelComponent()
                        .title("Wilderness")
                        .line("Level", String.valueOf(level), 0xE05A5A);
                if (flag("showRange")) {
                    int myLvl = me.combatLevel;
                    // For example, combat 100 at level 10 gives 90 - 110, and combat 10 at level
                    // 20 gives 3 - 30 because the low end is floored at 3.
                    int lo = Math.max(3, myLvl - level);
                    int hi = myLvl + level;
                    panel.line("Can fight", lo + " - " + hi);
                }
                if (flag("showCoords")) {
                    panel.line("Coords", GameApi.worldX(me) + ", " + GameApi.worldY(me));
                }
                return panel.render(x, y);
            }
        };
    }

    private int wildernessLevel(Player me) {
        int y = GameApi.worldY(me);
        // Any Y above 6400 is measured from the underground base 9920, and lower values from the
        // surface base 3520.
        int base = (y > 6400) ? WILD_UNDERGROUND_BASE_Y : WILD_BASE_Y;
        // Below the chosen base there is no wilderness level.
        if (y < base) {
            return 0;
        }
        // Each 8 tiles is one level; Y 3520 to 3527 gives 1, 3528 gives 2, and underground Y 9935
        // gives 15 / 8 + 1 = 2.
        int level = (y - base) / 8 + 1;
        // Results above 60 are treated as outside; for example, Y 4000 gives 61 and returns 0.
        return (level <= 0 || level > 60) ? 0 : level;
    }

    @Override
    public List<Overlay> getOverlays() {
        List<Overlay> list = new ArrayList<Overlay>();
        list.add(overlay);
        return Collections.unmodifiableList(list);
    }
}
