/*
 * Starts countdowns for freeze, teleblock and vengeance when matching chat text arrives, counts
 * them down on each game tick, and lists them in a top-right panel. The chat handler, the tick
 * handler and the overlay all share the timers map, which is keyed by display label. A
 * LinkedHashMap keeps the rows in insertion order, and re-arming a label that is still present
 * resets its count without moving it.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.Subscribe;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.events.ChatMessageEvent;
import com.bribevex.plugin.events.GameTick;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayPosition;
import com.bribevex.plugin.overlay.PanelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Watches chat for combat status effects and ticks visible countdowns. */
@PluginDescriptor(
        name = "Combat Timers",
        description = "Freeze, teleblock and vengeance countdowns.",
        tags = {"pvp", "freeze", "teleblock", "veng"},
        icon = "F"
)
public final class CombatTimersPlugin extends Plugin
{
	private static final int TICKS_PER_SECOND = 1;

	private final Map<String, Integer> timers = new LinkedHashMap<String, Integer>();
	private final Overlay overlay;

	public CombatTimersPlugin()
	{
		addConfig(ConfigItem.number("freezeTicks", "Freeze ticks", 33, 1, 200));
		addConfig(ConfigItem.number("tbTicks", "Teleblock ticks", 500, 1, 2000));
		addConfig(ConfigItem.number("vengTicks", "Vengeance cooldown", 50, 1, 200));

		overlay = new Overlay(OverlayPosition.TOP_RIGHT)
		{
			@Override
			public int render(int x, int y)
			{
				if (timers.isEmpty())
				{
					return 0;
				}

				PanelComponent panel = new PanelComponent().title("Timers");
				for (Map.Entry<String, Integer> entry : timers.entrySet())
				{
					int ticks = entry.getValue();
					panel.line(entry.getKey(), seconds(ticks), ticks < 8 ? 0xE05A5A : 0xC8C8C8);
				}

				return panel.render(x, y);
			}
		};
	}

	private String seconds(int ticks)
	{
		// A tick counts as 0.6 seconds, rounded up: 33 ticks give 19.8, shown as 20s, and 500
		// ticks give 300, shown as 5m 0s.
		int total = (int) Math.ceil(ticks * 0.6);
		return total >= 60 ? (total / 60) + "m " + (total % 60) + "s" : total + "s";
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
		timers.clear();
	}

	@Subscribe
	public void onChatMessage(ChatMessageEvent event)
	{
		// Matching is by lowercase substring and the first matching branch wins, so a line that
		// mentions being frozen never reaches the teleblock or removal checks.
		String text = event.clean().toLowerCase();

		if (text.contains("you have been frozen") || text.contains("been frozen"))
		{
			timers.put("Frozen", number("freezeTicks"));
		}
		else if (text.contains("teleport block") || text.contains("teleblock"))
		{
			timers.put("Teleblock", number("tbTicks"));
		}
		else if (text.contains("vengeance") && text.contains("cast"))
		{
			timers.put("Veng cooldown", number("vengTicks"));
		}
		else if (text.contains("you can now teleport"))
		{
			timers.remove("Teleblock");
		}
		else if (text.contains("you can now move") || text.contains("no longer frozen"))
		{
			timers.remove("Frozen");
		}
	}

	@Subscribe
	public void onGameTick(GameTick tick)
	{
		if (timers.isEmpty())
		{
			return;
		}

		// Expired labels are gathered and removed after the loop, because removing from the map
		// during iteration would throw ConcurrentModificationException, while setValue is allowed.
		// Each tick subtracts TICKS_PER_SECOND (1), so a timer armed with 33 reaches 0 on its 33rd
		// tick and disappears.
		List<String> expired = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : timers.entrySet())
		{
			int remaining = entry.getValue() - TICKS_PER_SECOND;
			if (remaining <= 0)
			{
				expired.add(entry.getKey());
			}
			else
			{
				entry.setValue(remaining);
			}
		}

		for (int i = 0; i < expired.size(); i++)
		{
			timers.remove(expired.get(i));
		}
	}
}
