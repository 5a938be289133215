/*
 * Each tick, stores the mob the local player is interacting with, or null if there is none or it
 * is the player itself. The top-right overlay compares that mob's remaining HP with the configured
 * max hit and special attack max. Because target is recomputed every tick, the panel disappears on
 * the first tick without an interaction. shutDown clears it so nothing shows once the plugin is
 * disabled.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.entity.Mob;
import com.bribevex.entity.Player;
import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.Subscribe;
import com.bribevex.plugin.api.GameApi;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.events.GameTick;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayPosition;
import com.bribevex.plugin.overlay.PanelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the target's remaining HP, how many of your max hits it takes, and whether
 * a max hit or a special attack can finish it.
 */
@PluginDescriptor(
        name = "Kill Window",
        description = "Damage left on target vs your max hit.",
        tags = {"pvp", "smite", "kill"},
        icon = "X")
public final class SmiteableHpPlugin extends Plugin {

    private final Overlay overlay;
    // Overwritten on every tick; null means no panel.
    private Mob target;

    public SmiteableHpPlugin() {
        addConfig(ConfigItem.number("maxHit", "Your max hit", 45, 1, 150));
        addConfig(ConfigItem.number("specMax", "Spec max hit", 65, 1, 200));

        overlay = new Overlay(OverlayPosition.TOP_RIGHT) {
            @Override
            public int render(int x, int y) {
                Mob mob = target;
                // A max health of 0 or less hides the panel, as the HP figures would be
                // meaningless.
                if (mob == null || mob.maxHealth <= 0) {
                    return 0;
                }
                // Negative health is shown as 0.
                int hp = Math.max(0, mob.currentHealth);
                int max = number("maxHit");
                int spec = number("specMax");
                // Inclusive: 45 HP left with a max hit of 45 counts as killable.
                boolean killable = hp <= max;
                boolean specKill = hp <= spec;
                // Hits to kill is the HP divided by the max hit, rounded up; for example, 100 HP
                // with max 45 gives 2.22, so 3 hits.
                PanelComponent panel = new PanelComponent()
                        .title("Kill Window")
                        .line("HP left", String.valueOf(hp))
                        .line("Hits to kill", String.valueOf((int) Math.ceil(hp / (double) Math.max(1, max))))
                        .line("Max hit kill", killable ? "YES" : "no", killable ? 0x4CAF50 : 0x8A8A8A)
                        .line("Spec kill", specKill ? "YES" : "no", specKill ? 0xE8B026 : 0x8A8A8A);
                return panel.render(x, y);
            }
        };
    }

    @Override
    public List<Overlay> getOverlays() {
        List<Overlay> list = new ArrayList<Overlay>();
        list.add(overlay);
        return Collections.unmodifiableList(list);
    }

    @Override
    public void shutDown() {
        target = null;
    }

    @Subscribe
    public void onGameTick(GameTick tick) {
        Player me = GameApi.localPlayer();
        // Reassigned on every tick, so a stopped interaction clears the target at once.
        target = (me == null) ? null : GameApi.mobByInteractionIndex(me.interactingEntity);
        // An interaction pointing back at the local player is not treated as a target.
        if (target == me) {
            target = null;
        }
    }
}
