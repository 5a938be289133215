package com.bribevex.plugin;

import com.bribevex.plugin.config.ConfigItem;
import com.bribevex.plugin.overlay.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class every client plugin extends.
 *
 * <p>Subclasses contribute behaviour by:
 * <ul>
 *   <li>{@link #startUp()} / {@link #shutDown()} for lifecycle,</li>
 *   <li>{@link #onConfigChanged(ConfigItem)} for settings,</li>
 *   <li>{@link #getOverlays()} for on-screen rendering,</li>
 *   <li>{@link Subscribe @Subscribe} methods on the {@link EventBus} for game events.</li>
 * </ul>
 *
 * <p>Metadata (name, description, icon, default) is declared once via
 * {@link PluginDescriptor}; plugins may override the accessors for dynamic values.
 */
public abstract class Plugin {

    private final List<ConfigItem> configItems = new ArrayList<ConfigItem>();
    private boolean enabled;

    /** Called once when the plugin transitions to enabled. */
    public void startUp() {
    }

    /** Called once when the plugin transitions to disabled. Release resources here. */
    public void shutDown() {
    }

    /** Called after a config field this plugin owns has been edited. */
    public void onConfigChanged(ConfigItem item) {
    }

    /** Overlays this plugin draws. Added to the host when the plugin is enabled. */
    public List<Overlay> getOverlays() {
        // The host calls this again on disable and hands the result to removeAll, so an override
        // should return the same overlay instances each time.
        return Collections.emptyList();
    }

    protected void addConfig(ConfigItem item) {
        configItems.add(item);
    }

    public List<ConfigItem> getConfigItems() {
        // Returns the live list, so callers that edit it change this plugin's config set.
        return configItems;
    }

    /** Find a declared config item by key, or {@code null}. */
    public ConfigItem config(String key) {
        for (int i = 0; i < configItems.size(); i++) {
            // Linear scan in declaration order. If two items share a key, the first one added
            // wins.
            if (configItems.get(i).getKey().equals(key)) return configItems.get(i);
        }
        return null;
    }

    /** Boolean config value, {@code false} if absent. */
    protected boolean flag(String key) {
        ConfigItem c = config(key);
        return c != null && c.asBoolean();
    }

    /** Numeric config value, {@code 0} if absent. */
    protected int number(String key) {
        ConfigItem c = config(key);
        return c == null ? 0 : c.asInt();
    }

    public PluginDescriptor descriptor() {
        return getClass().getAnnotation(PluginDescriptor.class);
    }

    /** Display name; defaults to the descriptor's, then the class name. */
    public String getName() {
        PluginDescriptor d = descriptor();
        return d == null ? getClass().getSimpleName() : d.name();
    }

    /** Display description; defaults to the descriptor's, or empty. */
    public String getDescription() {
        PluginDescriptor d = descriptor();
        return d == null ? "" : d.description();
    }

    /** Sidebar icon string; defaults to the descriptor's, or "?". */
    public String getIcon() {
        PluginDescriptor d = descriptor();
        return d == null ? "?" : d.icon();
    }

    /** Stable key used to persist this plugin's enable state and config. Defaults to class name. */
    public String getKey() {
        // Only the simple name is used, so two plugins with the same class name in different
        // packages share persisted state.
        return getClass().getSimpleName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Package-private so that only the host in this package flips the flag.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
