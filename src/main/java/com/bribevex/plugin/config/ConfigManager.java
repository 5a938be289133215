package com.bribevex.plugin.config;

import com.bribevex.plugin.Plugin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Persists plugin toggles and configuration values to a simple properties file
 * in the user's home directory (~/.rspk-league/plugins.properties), so changes
 * survive restarts.
 *
 * Entries are: "<pluginKey>.enabled" for the on/off state,
 * "<pluginKey>.<configKey>" for each config field, or bare keys for shared
 * plugin state.
 */
public final class ConfigManager {

    private static final String FILE_NAME = "plugins.properties";

    /**
     * Properties is a synchronized Hashtable, so each get or set below is atomic even outside the
     * synchronized methods.
     */
    private final Properties properties = new Properties();
    private final File file;
    private final File tempFile;
    /** True when properties changed since the last successful flush. */
    private boolean dirty;

    public ConfigManager() {
        File dir = new File(System.getProperty("user.home"), ".rspk-league");
        // The mkdirs result is ignored. If the directory is still missing, later saves fail and
        // are only logged.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.file = new File(dir, FILE_NAME);
        this.tempFile = new File(dir, FILE_NAME + ".tmp");
        // Loading runs before any save can happen, so a write never replaces the file with an
        // empty set.
        load();
        installShutdownHook();
    }

    /** Flushes pending changes when the JVM shuts down. */
    private void installShutdownHook() {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    // flush() is synchronized, so the hook waits for any save already in progress.
                    flush();
                }
            }, "plugin-config-flush"));
        } catch (Throwable ignored) {
            // some environments forbid hooks - writes still happen on every change
        }
    }

    private void load() {
        // The temp file is used only when the main file is gone. If both exist, the main file wins
        // and the next flush overwrites the temp file.
        if (!file.exists() && tempFile.exists()) {
            // Crash happened after temp write but before rename - temp is always
            // the last complete blob (it was just written and flushed)
            tempFile.renameTo(file);
        }
        if (!file.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (Exception e) {
            // A corrupt or partially-written file would otherwise wipe every
            // plugin setting silently: keep it on disk for inspection/recovery,
            // and start fresh so subsequent saves heal it
            System.err.println("[plugin] config load failed: " + e.getMessage());
            // Drop anything read before the failure so no half-loaded set is used.
            properties.clear();
            backupCorrupt();
        } finally {
            close(in);
        }
    }

    /** Move a file that failed to parse out of the way (best effort). */
    private void backupCorrupt() {
        File broken = new File(file.getParentFile(), FILE_NAME + ".broken");
        // Only one backup is kept; an older .broken file is replaced.
        if (broken.exists()) {
            broken.delete();
        }
        file.renameTo(broken);
    }

    /** Marks state changed; persists immediately for one-off mutations. */
    public synchronized void save() {
        // Every put rewrites the whole file at once.
        dirty = true;
        flush();
    }

    /**
     * Write pending changes to disk (no-op when nothing changed). The data is
     * written to a temp file first and then renamed over plugins.properties;
     * a leftover temp file is picked up by load().
     */
    public synchronized void flush() {
        // Nothing is written until something marks the state dirty, such as seedDefaults.
        if (!dirty) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            properties.store(out, "RuneScape PK League client plugin settings");
            out.flush();
            // The stream is closed before the rename so the temp file is complete on disk. Setting
            // out to null stops the finally block from closing it twice.
            close(out);
            out = null;
            // Replace plugins.properties with the completed temp file. If the
            // rename fails, the temp blob will be recovered on next load()
            // when plugins.properties is missing.
            if (file.exists() && !file.delete()) {
                System.err.println("[plugin] config replace failed: " + file);
            }
            if (!tempFile.renameTo(file)) {
                System.err.println("[plugin] config rename failed: " + tempFile);
                // dirty stays true, so the next save or flush retries.
                return;
            }
            dirty = false;
        } catch (IOException e) {
            System.err.println("[plugin] config save failed: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    private void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    public boolean isEnabled(Plugin plugin, boolean def) {
        String raw = properties.getProperty(plugin.getKey() + ".enabled");
        // Any stored value other than "true" reads as false.
        return raw == null ? def : Boolean.parseBoolean(raw);
    }

    public void setEnabled(Plugin plugin, boolean enabled) {
        properties.setProperty(plugin.getKey() + ".enabled", String.valueOf(enabled));
        save();
    }

    /** Restore a plugin's config values from the loaded properties. */
    public void restore(Plugin plugin) {
        List<ConfigItem> items = plugin.getConfigItems();
        for (int i = 0; i < items.size(); i++) {
            ConfigItem item = items.get(i);
            String raw = properties.getProperty(plugin.getKey() + "." + item.getKey());
            if (raw != null) {
                item.fromString(raw);
            }
        }
    }

    /**
     * Record the plugin's current defaults (its enabled state and every
     * config value) for keys not yet present, and mark the state dirty so
     * the next flush writes them.
     */
    public void seedDefaults(Plugin plugin, boolean enabledDefault) {
        boolean changed = false;
        String enabledKey = plugin.getKey() + ".enabled";
        if (!properties.containsKey(enabledKey)) {
            properties.setProperty(enabledKey, String.valueOf(enabledDefault));
            changed = true;
        }
        List<ConfigItem> items = plugin.getConfigItems();
        for (int i = 0; i < items.size(); i++) {
            ConfigItem item = items.get(i);
            String key = plugin.getKey() + "." + item.getKey();
            if (!properties.containsKey(key)) {
                properties.setProperty(key, item.asString());
                changed = true;
            }
        }
        if (changed) {
            dirty = true;
        }
    }

    /** Persist a single config item for a plugin. */
    public void persist(Plugin plugin, ConfigItem item) {
        properties.setProperty(plugin.getKey() + "." + item.getKey(), item.asString());
        save();
    }

    public boolean getBoolean(String key, boolean def) {
        String raw = properties.getProperty(key);
        return raw == null ? def : Boolean.parseBoolean(raw);
    }

    public void putBoolean(String key, boolean value) {
        properties.setProperty(key, String.valueOf(value));
        save();
    }

    public int getInt(String key, int def) {
        String raw = properties.getProperty(key);
        if (raw == null) {
            return def;
        }
        try {
            // Whitespace around the number is allowed; malformed text returns def.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putInt(String key, int value) {
        properties.setProperty(key, String.valueOf(value));
        save();
    }

    public String getString(String key, String def) {
        String raw = properties.getProperty(key);
        return raw == null ? def : raw;
    }

    public void putString(String key, String value) {
        // A null value removes the key, so getString returns its default afterwards.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        save();
    }
}
