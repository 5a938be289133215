/*
 * Tracks the mob the local player is interacting with and draws its name, its combat level
 * (players only) and a health bar in a top-right panel. onGameTick writes target and lastSeenTick
 * whenever an interaction exists. When there is none, it clears target only after more than the
 * "timeout" ticks have passed, so the panel stays up for a short grace period after the
 * interaction breaks. The overlay reads target each frame and draws nothing while it is null.
 * shutDown clears target so the panel disappears when the plugin is disabled.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.Client;
import com.bribevex.draw.Rasterizer2D;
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
 * Shows the identity and health bar of whoever you are (or was last) attacking.
 */
@PluginDescriptor(
        name = "Opponent Info",
        description = "Target name, combat level and HP bar.",
        tags = {"pvp", "opponent", "hp"},
        icon = "O")
public final class OpponentInfoPlugin extends Plugin {

    private final Overlay overlay;
    // Shared between the tick handler, which sets it, and the overlay, which reads it; null hides
    // the panel.
    private Mob target;
    // Tick number of the last tick with a live interaction; it only matters while target is
    // non-null.
    private int lastSeenTick;

    public OpponentInfoPlugin() {
        addConfig(ConfigItem.number("timeout", "Hide after (ticks)", 12, 2, 100));
        addConfig(ConfigItem.bool("showPercent", "Show HP percent", true));

        overlay = new Overlay(OverlayPosition.TOP_RIGHT) {
            @Override
            public int render(int x, int y) {
                // The field is read once, so every later use in this frame sees the same mob even
                // if the tick handler replaces it.
                Mob mob = target;
                if (mob == null) {
                    return 0;
                }
                String name = GameApi.nameOf(mob);
                if (mob instanceof Player) {
                    name = name + "  (" + ((Player) mob).combatLevel + ')';
                }
                PanelComponent panel = new PanelComponent().title("Opponent").line(name);
                int h = panel.render(x, y);

                // Health bar beneath the text panel.
                int barY = y + h;
                // The bar's fixed height is added to the panel height so the overlay's reported
                // height covers both parts.
                h += renderHealthBar(x, barY, panel.width(), mob);
                return h;
            }

            @Override
            public int getWidth() {
                return 150;
            }
        };
    }

    private int renderHealthBar(int x, int y, int width, Mob mob) {
        // Clamped to at least 1 so the divisions below never divide by zero when max health is 0.
        int max = Math.max(1, mob.maxHealth);
        // Keeps current health within [0, max]; for example, 120 with max 99 becomes 99, and -5
        // becomes 0.
        int cur = Math.max(0, Math.min(mob.currentHealth, max));
        // Fill width is proportional to health; for example, width 150, cur 33, max 99 gives 4950
        // / 99 = 50 pixels.
        int filled = width * cur / max;
        Rasterizer2D.drawTransparentBox(x, y, width, 12, 0x000000, 90);
        // The fill is inset by 1 pixel and narrowed by 2 so it sits inside the outline; Math.max
        // stops the width going negative when filled is 0 or 1.
        Rasterizer2D.drawBox(x + 1, y + 1, Math.max(0, filled - 2), 10, healthColor(cur, max));
        Rasterizer2D.drawBoxOutline(x, y, width, 12, 0x2E2E2E);
        if (flag("showPercent") && Client.instance != null) {
            // Tests the unclamped maxHealth because max was forced to at least 1; for example, 33
            // of 99 shows "33 / 99  (33%)".
            String txt = mob.maxHealth > 0 ? (cur + " / " + max + "  (" + (cur * 100 / max) + "%)") : "unknown";
            Client.instance.newSmallFont.drawCenteredString(txt, x + width / 2, y + 10, 0xFFFFFF, 0x000000);
        }
        // 12 pixels of bar plus a 2 pixel gap.
        return 14;
    }

    private int healthColor(int cur, int max) {
        // Integer percent; above 60 is green, 26 to 60 is amber, 25 or below is red (for example,
        // 61/100 is green and 60/100 is amber).
        int pct = cur * 100 / Math.max(1, max);
        if (pct > 60) {
            return 0x3E9B3E;
        }
        if (pct > 25) {
            return 0xB0902A;
        }
        return 0xA33232;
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
        if (me == null) {
            target = null;
            return;
        }
        Mob interacting = GameApi.mobByInteractionIndex(me.interactingEntity);
        if (interacting != null) {
            target = interacting;
            lastSeenTick = tick.tick;
        } else if (target != null && tick.tick - lastSeenTick > number("timeout")) {
            target = null;
        }
    }
}
