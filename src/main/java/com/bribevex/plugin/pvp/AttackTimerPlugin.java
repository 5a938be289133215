/*
 * Counts game ticks since the local player, and separately its current interaction target, last
 * started an animation, and shows a countdown to the next attack in a top-left panel.
 * onAnimationChanged zeroes a counter and onGameTick advances both. The overlay reads the same two
 * fields, where -1 means no count, and it stays hidden while both are -1.
 */
package com.bribevex.plugin.pvp;

import com.bribevex.entity.Player;
import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.Subscribe;
import com.bribevex.plugin.api.GameApi;
import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.events.AnimationChanged;
import com.bribevex.plugin.events.GameTick;
import com.bribevex.plugin.overlay.Overlay;
import com.bribevex.plugin.overlay.OverlayPosition;
import com.bribevex.plugin.overlay.PanelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@PluginDescriptor(
        name = "Attack Timer",
        description = "Ticks since your and your target's last attack.",
        tags = {"pvp", "tick", "timing"},
        icon = "A"
)
public final class AttackTimerPlugin extends Plugin
{
	private final Overlay overlay;

	public AttackTimerPlugin()
	{
		addConfig(ConfigItem.number("weaponSpeed", "Weapon speed (ticks)", 4, 1, 10));

		overlay = new Overlay(OverlayPosition.TOP_LEFT)
		{
			@Override
			public int render(int x, int y)
			{
				if (sinceOwnAttack < 0 && sinceTargetAttack < 0)
				{
					return 0;
				}

				int speed = number("weaponSpeed");
				// With weapon speed 4 and sinceOwnAttack 1 this gives 3t; from the fourth tick on
				// it is 0 and the row turns green. It is also 0 when only the target has a count.
				int remaining = sinceOwnAttack < 0 ? 0 : Math.max(0, speed - sinceOwnAttack);

				PanelComponent panel = new PanelComponent()
						.title("Attack")
						.line("Next in", remaining + "t", remaining == 0 ? 0x4CAF50 : 0xC8C8C8)
						.line("You", sinceOwnAttack < 0 ? "-" : sinceOwnAttack + "t ago")
						.line("Target", sinceTargetAttack < 0 ? "-" : sinceTargetAttack + "t ago");

				return panel.render(x, y);
			}
		};
	}

	private int sinceOwnAttack = -1;
	private int sinceTargetAttack = -1;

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
		sinceOwnAttack = -1;
		sinceTargetAttack = -1;
	}

	@Subscribe
	public void onAnimationChanged(AnimationChanged event)
	{
		Player local = GameApi.localPlayer();
		// Any animation id other than -1 counts as an attack; with no local player the event is
		// ignored.
		if (local == null || event.animation == -1)
		{
			return;
		}

		if (event.mob == local)
		{
			sinceOwnAttack = 0;
		}
		else if (GameApi.mobByInteractionIndex(local.interactingEntity) == event.mob)
		{
			sinceTargetAttack = 0;
		}
	}

	@Subscribe
	public void onGameTick(GameTick tick)
	{
		// Counters grow before the 40-tick check, so one reaching 41 is cleared on the same tick
		// and the panel shows at most 40.
		if (sinceOwnAttack >= 0)
		{
			sinceOwnAttack++;
		}

		if (sinceTargetAttack >= 0)
		{
			sinceTargetAttack++;
		}

		/* Stop counting after a long idle gap so a stale timer disappears. */
		if (sinceOwnAttack > 40)
		{
			sinceOwnAttack = -1;
		}

		if (sinceTargetAttack > 40)
		{
			sinceTargetAttack = -1;
		}
	}
}
