package com.bribevex.plugin.pvp;

import com.bribevex.entity.Mob;
import com.bribevex.entity.Player;
import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.Subscribe;
import com.bribevex.plugin.api.GameApi;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.events.ChatMessageEvent;
import com.bribevex.plugin.events.GameTick;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayPosition;
import com.bribevex.plugin.overlay.PanelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks kills, deaths, K/D ratio and killstreak for the current session.
 */
@PluginDescriptor(
        name = "PvP Tracker",
        description = "Session kills, deaths, K/D and killstreak.",
        tags = {"pvp", "pk", "kdr"},
        icon = "K")
public final class PvpTrackerPlugin extends Plugin {

    private final Overlay overlay;

    private int kills, deaths, streak, bestStreak;
    private String lastVictim = "-";

    /** The entity we most recently saw ourselves attacking, and how many ticks ago. */
    private Mob recentTarget;
    private String recentTargetName = "";
    // Integer.MAX_VALUE means no target has been seen yet. The counter is not incremented from it,
    // so it cannot overflow.
    private int ticksSinceTarget = Integer.MAX_VALUE;
    /**
     * Keeps a single death from being credited on every following tick, or by
     * both the health signal and the kill message; cleared once that mob has
     * health again, so its next death counts.
     */
    private Mob creditedKill;

    public PvpTrackerPlugin() {
        // A chat hint if you know your server's kill message; leave blank to rely
        // purely on the target-health signal.
        addConfig(ConfigItem.text("killPattern", "Kill message (optional)", ""));
        addConfig(ConfigItem.text("deathPattern", "Death message", "you are dead"));
        // A kill is credited if we were fighting this mob within this many ticks
        // at the moment its health hit zero.
        addConfig(ConfigItem.number("creditWindow", "Kill credit window (ticks)", 8, 1, 50));
        addConfig(ConfigItem.bool("showVictim", "Show last kill", true));

        overlay = new Overlay(OverlayPosition.TOP_LEFT) {
            @Override
            public int render(int x, int y) {
                PanelComponent panel = new PanelComponent()
                        .title("PvP")
                        .line("Kills", String.valueOf(kills), 0x4CAF50)
                        .line("Deaths", String.valueOf(deaths), 0xE05A5A)
                        .line("K/D", ratio())
                        .line("Streak", streak + " (best " + bestStreak + ')');
                if (flag("showVictim")) {
                    panel.line("Last", lastVictim);
                }
                return panel.render(x, y);
            }
        };
    }

    private String ratio() {
        // Avoids division by zero. With no deaths, K/D is shown as the kill count.
        if (deaths == 0) {
            return kills + ".00";
        }
        return String.format("%.2f", (double) kills / deaths);
    }

    @Override
    public List<Overlay> getOverlays() {
        List<Overlay> list = new ArrayList<Overlay>();
        list.add(overlay);
        return Collections.unmodifiableList(list);
    }

    @Override
    public void shutDown() {
        kills = deaths = streak = bestStreak = 0;
        lastVictim = "-";
        recentTarget = null;
        creditedKill = null;
    }

    /**
     * Kills: each tick, remember what we are attacking and credit it once its
     * health reaches zero within the credit window.
     */
    @Subscribe
    public void onGameTick(GameTick tick) {
        Player me = GameApi.localPlayer();
        if (me == null) {
            return;
        }
        Mob interacting = GameApi.mobByInteractionIndex(me.interactingEntity);
        // Interacting with yourself is not treated as a target.
        if (interacting != null && interacting != me) {
            recentTarget = interacting;
            recentTargetName = GameApi.nameOf(interacting);
            ticksSinceTarget = 0;
        } else if (ticksSinceTarget != Integer.MAX_VALUE) {
            ticksSinceTarget++;
        }
        // Once the credited mob has health again, its next death can count.
        if (creditedKill != null && creditedKill.currentHealth > 0) {
            creditedKill = null;
        }
        // The mob already credited is skipped, so one death is not counted again on every
        // following tick.
        if (recentTarget == null || recentTarget == creditedKill) {
            return;
        }
        // With creditWindow 8, a death up to 8 ticks after the last interaction counts. At 9 the
        // mob is dropped.
        if (ticksSinceTarget > number("creditWindow")) {
            // Out of the window without dying: stop watching this mob.
            recentTarget = null;
            return;
        }
        // Requires a known max health, so a mob whose health was never reported (0/0) is not read
        // as dead.
        if (recentTarget.maxHealth > 0 && recentTarget.currentHealth <= 0) {
            credit(recentTargetName);
            creditedKill = recentTarget;
        }
    }

    private void credit(String victim) {
        kills++;
        streak++;
        if (streak > bestStreak) {
            bestStreak = streak;
        }
        if (victim != null && !victim.isEmpty()) {
            lastVictim = victim;
        }
    }

    /**
     * Attribute the kill to whatever we were last attacking, on a configured
     * message; a death message resets the streak.
     */
    @Subscribe
    public void onChatMessage(ChatMessageEvent event) {
        // Both sides are lowercased, so matching ignores case.
        String text = event.clean().toLowerCase();
        ConfigItem killPat = config("killPattern");
        ConfigItem deathPat = config("deathPattern");

        // The kill pattern is tested first. A message matching both patterns counts only as a
        // kill. An empty pattern is disabled.
        if (killPat != null && !killPat.asString().isEmpty()
                && text.contains(killPat.asString().toLowerCase())) {
            // With no recentTarget, every matching message credits a kill and reuses the last
            // remembered name. A mob already credited by its health is not credited twice.
            if (recentTarget == null || recentTarget != creditedKill) {
                credit(recentTargetName);
                creditedKill = recentTarget;
            }
        } else if (deathPat != null && !deathPat.asString().isEmpty()
                && text.contains(deathPat.asString().toLowerCase())) {
            deaths++;
            streak = 0;
            // recentTargetName is kept, so a later kill message still names the last target.
            recentTarget = null;                        // death resets engagement context
        }
    }
}
