/*
 * Switches the client's ground item name rendering on through the global Configuration flag while
 * the plugin runs, and off again on shutdown. It also publishes the running instance through a
 * static accessor so rendering code can read the stack-size, value-threshold and colour options.
 */
package com.bribevex.plugin.loot;

import com.bribevex.Configuration;
import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.config.ConfigItem;

/**
 * Turns on the client's ground item name rendering while enabled and exposes
 * the display and drop-highlight options.
 */
@PluginDescriptor(
        name = "Ground Items",
        description = "Show ground item names, quantities and highlight valuable drops.",
        tags = {"loot", "ground", "items", "drops"},
        icon = "G"
)
public final class GroundItemsPlugin extends Plugin
{
	// Set by startUp and cleared by shutDown, so it is null whenever the plugin is stopped.
	private static GroundItemsPlugin active;

	public GroundItemsPlugin()
	{
		addConfig(ConfigItem.bool("showQuantity", "Show stack size", true));
		addConfig(ConfigItem.number("valueThreshold", "Highlight value", 50_000, 0, 100_000_000));
		addConfig(ConfigItem.color("highlightColor", "Highlight colour", 0xFF0000));
		addConfig(ConfigItem.color("nameColor", "Name colour", 0xFFFFFF));
	}

	// Callers must null-check the result before reading any option.
	public static GroundItemsPlugin active()
	{
		return active;
	}

	@Override
	public void startUp()
	{
		active = this;
		Configuration.enableGroundItemNames = true;
	}

	@Override
	public void shutDown()
	{
		active = null;
		Configuration.enableGroundItemNames = false;
	}

	public boolean showQuantity()
	{
		return flag("showQuantity");
	}

	public int valueThreshold()
	{
		return number("valueThreshold");
	}

	public int highlightColor()
	{
		return number("highlightColor");
	}

	public int nameColor()
	{
		return number("nameColor");
	}
}
