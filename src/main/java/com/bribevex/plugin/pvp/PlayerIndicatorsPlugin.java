/*
 * Draws the name of each nearby player other than yourself above their head, coloured by
 * relationship and optionally followed by their combat level. The DYNAMIC overlay calls draw every
 * frame. draw projects each player's head position to the screen and draws straight through the
 * client's small font, so the overlay reports no height. colorFor tests the target case before the
 * attacker case, so a player who is both gets the target colour.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.Client;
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
 * Colours player names by relationship: your current target, players attacking you,
 * and everyone else. Names are drawn above every nearby player via the overlay.
 */
@PluginDescriptor(
        name = "Player Indicators",
        description = "Colour player names by target / attacker / other.",
        tags = {"pvp", "players", "names"},
        icon = "P")
public final class PlayerIndicatorsPlugin extends Plugin {

    private final Overlay overlay;

    public PlayerIndicatorsPlugin() {
        addConfig(ConfigItem.bool("showNames", "Draw names", true));
        addConfig(ConfigItem.color("targetColor", "Your target", 0xFF4040));
        addConfig(ConfigItem.color("attackerColor", "Attacking you", 0xFFA000));
        addConfig(ConfigItem.color("otherColor", "Other players", 0xC8C8C8));
        addConfig(ConfigItem.bool("showLevel", "Append combat level", true));
        addConfig(ConfigItem.number("maxDistance", "Max tiles", 20, 1, 60));

        overlay = new Overlay(OverlayPosition.DYNAMIC) {
            @Override
            public int render(int x, int y) {
                draw();
                return 0;                               // renders directly
            }
        };
        setPriority();
    }

    private void setPriority() {
        overlay.setPriority(-10);
    }

    private void draw() {
        Client client = Client.instance;
        Player me = GameApi.localPlayer();
        // A missing client, no local player, or names turned off means no players are visited at
        // all.
        if (client == null || me == null || !flag("showNames")) {
            return;
        }
        // The local player's index is passed to colorFor so attackers can be recognised by their
        // interaction value.
        int myIndex = client.getLocalPlayerIndex();
        List<Player> players = GameApi.players();
        int max = number("maxDistance");
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            // Skips yourself and any player without a name.
            if (p == me || p.name == null) {
                continue;
            }
            // Players exactly at the distance limit are still drawn; only those farther away are
            // skipped.
            if (GameApi.distanceTo(p) > max) {
                continue;
            }
            // Project a point just above the entity's height so the label sits over the head.
            client.calcEntityScreenPos(p.x, p.height + 15, p.y);
            // A spriteDrawX of -1 after projection means the point did not land on screen, so the
            // label is skipped.
            if (client.spriteDrawX == -1) {
                continue;
            }
            String label = p.name;
            if (flag("showLevel")) {
                label = label + " (" + p.combatLevel + ')';
            }
            client.newSmallFont.drawCenteredString(
                    label, client.spriteDrawX, client.spriteDrawY, colorFor(p, me, myIndex), 0x000000);
        }
    }

    private int colorFor(Player p, Player me, int myIndex) {
        // -1 means the local player is interacting with nothing, so the lookup is skipped; the
        // match is by object identity.
        if (me.interactingEntity != -1
                && GameApi.mobByInteractionIndex(me.interactingEntity) == p) {
            return number("targetColor");
        }
        // Players store interacting as playerIndex + 32768.
        if (p.interactingEntity - 32768 == myIndex) {
            return number("attackerColor");
        }
        return number("otherColor");
    }

    @Override
    public List<Overlay> getOverlays() {
        List<Overlay> list = new ArrayList<Overlay>();
        list.add(overlay);
        return Collections.unmodifiableList(list);
    }
}
