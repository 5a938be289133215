/*
 * Shows a top-left warning panel only while logged in and while current Prayer or Hitpoints is at
 * or below its configured threshold. Each stat that is low adds a line with its current and max
 * level; HP comes first when both are low. Every value is read fresh each frame, so the plugin
 * keeps no state of its own.
 */
package com.bribevex.plugin.pvp;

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
 * Warns when your prayer is low or HP is low.
 */
@PluginDescriptor(
        name = "Prayer & HP Alert",
        description = "Warns when prayer or health drops below a threshold.",
        tags = {"pvp", "prayer", "hp", "alert"},
        icon = "!")
public final class PrayerAlertPlugin extends Plugin {

    private final Overlay overlay;

    public PrayerAlertPlugin() {
        addConfig(ConfigItem.number("prayerThreshold", "Prayer warn at", 20, 1, 99));
        addConfig(ConfigItem.number("hpThreshold", "HP warn at", 40, 1, 99));

        overlay = new Overlay(OverlayPosition.TOP_LEFT) {
            @Override
            public int render(int x, int y) {
                // Returning 0 reserves no space while logged out.
                if (!GameApi.loggedIn()) {
                    return 0;
                }
                int prayer = GameApi.currentLevel(GameApi.PRAYER);
                int hp = GameApi.currentLevel(GameApi.HITPOINTS);
                // The comparisons are inclusive; with a threshold of 20, prayer 20 warns and
                // prayer 21 does not.
                boolean lowPrayer = prayer <= number("prayerThreshold");
                boolean lowHp = hp <= number("hpThreshold");
                // If neither stat is low, no panel is built and no height is used.
                if (!lowPrayer && !lowHp) {
                    return 0;
                }
                PanelComponent panel = new PanelComponent().title("Warning").titleColor(0xE05A5A);
                if (lowHp) {
                    // Shows current over max, for example "35 / 99", in the same red as the title.
                    panel.line("HP", hp + " / " + GameApi.maxLevel(GameApi.HITPOINTS), 0xE05A5A);
                }
                if (lowPrayer) {
                    panel.line("Prayer", prayer + " / " + GameApi.maxLevel(GameApi.PRAYER), 0x6AA9FF);
                }
                return panel.render(x, y);
            }
        };
        overlay.setPriority(100);
    }

    @Override
    public List<Overlay> getOverlays() {
        List<Overlay> list = new ArrayList<Overlay>();
        list.add(overlay);
        return Collections.unmodifiableList(list);
    }
}
