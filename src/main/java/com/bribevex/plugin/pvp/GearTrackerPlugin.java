/*
 * Each game tick finds the player the local player is interacting with and keeps it as target. The
 * top-right overlay then names the items in that player's weapon and cape slots, plus shield, helm
 * and amulet when those options are enabled. target is cleared at the start of every tick, so it
 * stays null, and the panel stays hidden, unless the interaction resolves to another Player.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.cache.def.ItemDefinition;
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

/** Overlay summarising the currently targeted player's main gear slots. */
@PluginDescriptor(
        name = "Gear Tracker",
        description = "Shows your target's weapon and shield switches.",
        tags = {"pvp", "gear", "switch"},
        icon = "G"
)
public final class GearTrackerPlugin extends Plugin
{
	private static final int SLOT_WEAPON = 3;
	private static final int SLOT_SHIELD = 5;
	private static final int SLOT_HELM = 0;
	private static final int SLOT_CAPE = 1;
	private static final int SLOT_AMULET = 2;

	private final Overlay overlay;

	public GearTrackerPlugin()
	{
		addConfig(ConfigItem.bool("showShield", "Show shield", true));
		addConfig(ConfigItem.bool("showHelm", "Show helm", false));
		addConfig(ConfigItem.bool("showAmulet", "Show amulet", false));

		overlay = new Overlay(OverlayPosition.TOP_RIGHT)
		{
			@Override
			public int getWidth()
			{
				// OverlayManager subtracts this width from the right edge, so a panel wider than
				// 160 extends past the right margin into the sidebar gutter.
				return 160;
			}

			@Override
			public int render(int x, int y)
			{
				// Read once into a local so that the whole panel uses one player even if the tick
				// handler replaces target in the meantime.
				Player player = target;
				if (player == null)
				{
					return 0;
				}

				PanelComponent panel = new PanelComponent()
						.title("Target Gear")
						.line("Weapon", itemName(player, SLOT_WEAPON));

				if (flag("showShield"))
				{
					panel.line("Shield", itemName(player, SLOT_SHIELD));
				}

				if (flag("showHelm"))
				{
					panel.line("Helm", itemName(player, SLOT_HELM));
				}

				if (flag("showAmulet"))
				{
					panel.line("Amulet", itemName(player, SLOT_AMULET));
				}

				panel.line("Cape", itemName(player, SLOT_CAPE));
				return panel.render(x, y);
			}
		};
	}

	private Player target;

	private String itemName(Player player, int slot)
	{
		if (player.equipment == null || slot >= player.equipment.length)
		{
			return "-";
		}

		int value = player.equipment[slot];
		// Slot values below 512 show as "-"; otherwise the item id is the value minus 512, so 1000
		// gives id 488.
		if (value < 512)
		{
			return "-";
		}

		int itemId = value - 512;
		// A failed lookup, or a definition without a name, falls back to "#" followed by the id,
		// such as "#488".
		try
		{
			ItemDefinition def = ItemDefinition.lookup(itemId);
			if (def != null && def.name != null)
			{
				return def.name;
			}
		}
		catch (Throwable t)
		{
			/* fall through to the id fallback */
		}

		return "#" + itemId;
	}

	@Override
	public List<Overlay> getOverlays()
	{
		List<Overlay> list = new ArrayList<Overlay>();
		list.add(overlay);
		return Collections.unmodifiableList(list);
	}

	@Override
	public void shutDown()
	{
		target = null;
	}

	@Subscribe
	public void onGameTick(GameTick tick)
	{
		Player local = GameApi.localPlayer();
		target = null;

		if (local == null)
		{
			return;
		}

		Mob interacting = GameApi.mobByInteractionIndex(local.interactingEntity);
		if (interacting instanceof Player && interacting != local)
		{
			target = (Player) interacting;
		}
	}
}
