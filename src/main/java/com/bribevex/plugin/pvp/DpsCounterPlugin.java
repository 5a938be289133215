/*
 * Adds up damage from hitsplats on the local player (taken) and on the mob it is interacting with
 * (dealt, plus the best single hit), and shows the totals in a top-left panel. Once either total
 * is non-zero, each game tick advances the fight length and the idle count. Any counted hit zeroes
 * the idle count, and going past the configured idle limit clears everything, which hides the
 * panel again.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.Subscribe;
import com.bribevex.plugin.api.GameApi;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.events.GameTick;
import com.bribevex.plugin.events.HitsplatApplied;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayPosition;
import com.bribevex.plugin.overlay.PanelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tracks damage dealt and taken over a bounded idle window. */
@PluginDescriptor(
        name = "Damage Counter",
        description = "Damage dealt, taken and best hit this fight.",
        tags = {"pvp", "dps", "damage"},
        icon = "D"
)
public final class DpsCounterPlugin extends Plugin
{
	private final Overlay overlay;

	public DpsCounterPlugin()
	{
		addConfig(ConfigItem.number("resetAfter", "Reset after idle ticks", 25, 5, 200));
		addConfig(ConfigItem.bool("showDps", "Show damage per tick", true));

		overlay = new Overlay(OverlayPosition.TOP_LEFT)
		{
			@Override
			public int render(int x, int y)
			{
				if (dealt == 0 && taken == 0)
				{
					return 0;
				}

				PanelComponent panel = new PanelComponent()
						.title("Damage")
						.line("Dealt", String.valueOf(dealt), 0x4CAF50)
						.line("Taken", String.valueOf(taken), 0xE05A5A)
						.line("Best hit", String.valueOf(bestHit));

				if (flag("showDps") && fightTicks > 0)
				{
					// Average over the whole fight so far; for example, 120 dealt over 40 ticks
					// shows 3.00.
					panel.line("Per tick", String.format("%.2f", (double) dealt / fightTicks));
				}

				return panel.render(x, y);
			}
		};
	}

	private int dealt;
	private int taken;
	private int bestHit;
	private int idleTicks;
	private int fightTicks;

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
		reset();
	}

	private void reset()
	{
		dealt = 0;
		taken = 0;
		bestHit = 0;
		idleTicks = 0;
		fightTicks = 0;
	}

	@Subscribe
	public void onHitsplatApplied(HitsplatApplied event)
	{
		if (event.onLocalPlayer)
		{
			idleTicks = 0;
			taken += event.damage;
			return;
		}

		// Every hitsplat on the interaction target counts as dealt, whatever its source.
		if (GameApi.localPlayer() != null
				&& GameApi.mobByInteractionIndex(GameApi.localPlayer().interactingEntity) == event.target)
		{
			idleTicks = 0;
			dealt += event.damage;
			if (event.damage > bestHit)
			{
				bestHit = event.damage;
			}
		}
	}

	@Subscribe
	public void onGameTick(GameTick tick)
	{
		if (dealt == 0 && taken == 0)
		{
			return;
		}

		fightTicks++;
		// With resetAfter 25, the 26th tick in a row without a counted hit resets the counters. A
		// zero-damage hit leaves both totals at 0, so it never starts this clock.
		if (++idleTicks > number("resetAfter"))
		{
			reset();
		}
	}
}
