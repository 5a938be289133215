package com.bribevex.plugin.render;

import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginDescriptor;
import com.bribevex.plugin.config.ConfigItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-frame animation smoothing: blends between keyframes for players, NPCs and object/graphic
 * animations so motion doesn't snap. Off by default.
 *
 * Exclusions: animation ids listed in the "excluded" config value (comma/space separated) are never
 * blended and snap as usual.
 */
@PluginDescriptor(
		name = "Animation Smoothing",
		description = "Blends between animation keyframes for smoother players, NPCs and effects.",
		tags = {"render", "animation", "smooth", "fps"},
		icon = "S",
		enabledByDefault = false)
public final class AnimationSmoothingPlugin extends Plugin {

	// These keys must match the ones push() reads through flag and text.
	public AnimationSmoothingPlugin() {
		addConfig(ConfigItem.bool("players", "Smooth players", true));
		addConfig(ConfigItem.bool("npcs", "Smooth NPCs", true));
		addConfig(ConfigItem.bool("objects", "Smooth effects", true));
		addConfig(ConfigItem.text("excluded", "Excluded animation ids", ""));
	}

	@Override
	public void startUp() {
		// enabled is set here and not in push(), so config changes made while stopped never turn
		// smoothing on.
		AnimationSmoothing.enabled = true;
		push();
	}

	@Override
	public void shutDown() {
		// Other settings keep their last values; every public check also requires enabled.
		AnimationSmoothing.enabled = false;
	}

	// Any single change re-pushes every setting.
	@Override
	public void onConfigChanged(ConfigItem item) { push(); }

	private void push() {
		AnimationSmoothing.players = flag("players");
		AnimationSmoothing.npcs = flag("npcs");
		AnimationSmoothing.objects = flag("objects");
		AnimationSmoothing.setExcluded(parseIds(text("excluded")));
	}

	private String text(String key) {
		ConfigItem item = config(key);
		// A null value becomes the text "null", which parseIds drops as non-numeric.
		return item == null ? "" : String.valueOf(item.asString());
	}

	/** Parses a comma/whitespace separated list of animation ids, ignoring anything non-numeric. */
	private static int[] parseIds(String raw) {
		if (raw == null || raw.trim().isEmpty()) return new int[0];
		// A leading separator yields an empty first element, which is skipped below. "12, 34 x"
		// gives [12, 34]. Values beyond int range are dropped like non-numeric ones, and
		// duplicates are kept.
		String[] parts = raw.split("[,\\s]+");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.isEmpty()) continue;
			try {
				ids.add(Integer.parseInt(part));
			} catch (NumberFormatException ignored) {
			}
		}
		int[] out = new int[ids.size()];
		for (int i = 0; i < out.length; i++) out[i] = ids.get(i);
		return out;
	}
}
