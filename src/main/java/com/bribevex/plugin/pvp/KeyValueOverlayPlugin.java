/*
 * Shows, in a bottom-left panel, how many other players are within the configured radius, the
 * local player's tile and plane, and optionally the client tick. The count is computed once per
 * game tick into playersNearby and is only read by the overlay. The plugin starts disabled.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.Client;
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

@PluginDescriptor(
        name = "Scene Info",
        description = "Players nearby, coordinates and tick counter.",
        tags = {"info", "debug"},
        icon = "i",
        enabledByDefault = false
)
public final class KeyValueOverlayPlugin extends Plugin
{
	private final Overlay overlay;

	public KeyValueOverlayPlugin()
	{
		addConfig(ConfigItem.number("radius", "Count radius (tiles)", 15, 1, 60));
		addConfig(ConfigItem.bool("showTick", "Show tick", true));

		overlay = new Overlay(OverlayPosition.BOTTOM_LEFT)
		{
			@Override
			public int getHeight()
			{
				// Must equal the panel height, because OverlayManager places the overlay this far
				// above the bottom edge: 4 rows give 8 + 4 × 14 = 64, and the tick row makes 78.
				return flag("showTick") ? 78 : 64;
			}

			@Override
			public int render(int x, int y)
			{
				Player local = GameApi.localPlayer();
				if (local == null)
				{
					return 0;
				}

				PanelComponent panel = new PanelComponent()
						.title("Scene")
						.line("Players", String.valueOf(playersNearby))
						.line("Tile", GameApi.worldX(local) + ", " + GameApi.worldY(local))
						.line("Plane", String.valueOf(GameApi.plane()));

				if (flag("showTick"))
				{
					panel.line("Tick", String.valueOf(Client.tick));
				}

				return panel.render(x, y);
			}
		};
	}

	private int playersNearby;

	@Override
	public List<Overlay> getOverlays()
	{
		List<Overlay> list = new ArrayList<Overlay>();
		list.add(overlay);
		return Collections.unmodifiableList(list);
	}

	@Subscribe
	public void onGameTick(GameTick tick)
	{
		int radius = number("radius");
		int count = 0;

		List<Player> players = GameApi.players();
		for (int i = 0; i < players.size(); i++)
		{
			// Players are compared by reference, so the local player is left out of the count.
			if (players.get(i) == GameApi.localPlayer())
			{
				continue;
			}

			// A player at a distance equal to the radius still counts.
			if (GameApi.distanceTo(players.get(i)) <= radius)
			{
				count++;
			}
		}

		playersNearby = count;
	}
}
