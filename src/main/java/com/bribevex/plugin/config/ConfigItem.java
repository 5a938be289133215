/*
 * Holds one typed plugin setting: a key, a label, a value kept as a plain Object and, for numbers
 * and colours, a range. The static factories choose the ConfigType and bounds. Readers go through
 * asBoolean, asInt or asString, which give false or 0 when the stored object is of another kind.
 * toggle, step and fromString change the value according to the type, while set stores whatever it
 * is given.
 */
package com.bribevex.plugin.config;

/** A single user-facing configuration field belonging to a plugin. */
public final class ConfigItem {

    private final String key;
    private final String label;
    private final ConfigType type;
    private final int min;
    private final int max;
    private Object value;

    public static ConfigItem bool(String key, String label, boolean def) {
        return new ConfigItem(key, label, ConfigType.BOOLEAN, def, 0, 0);
    }

    public static ConfigItem number(String key, String label, int def, int min, int max) {
        return new ConfigItem(key, label, ConfigType.INT, def, min, max);
    }

    public static ConfigItem color(String key, String label, int rgb) {
        // Colours get 0 and 0xFFFFFF as bounds, but step keeps a colour in 24 bits by masking
        // rather than by reading min and max.
        return new ConfigItem(key, label, ConfigType.COLOR, rgb, 0, 0xFFFFFF);
    }

    public static ConfigItem text(String key, String label, String def) {
        return new ConfigItem(key, label, ConfigType.STRING, def, 0, 0);
    }

    private ConfigItem(String key, String label, ConfigType type, Object value, int min, int max) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public ConfigType getType() {
        return type;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean asBoolean() {
        return value instanceof Boolean && (Boolean) value;
    }

    public int asInt() {
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String asString() {
        // A null value comes back as the text "null" here.
        return String.valueOf(value);
    }

    public void set(Object newValue) {
        this.value = newValue;
    }

    public void toggle() {
        if (type == ConfigType.BOOLEAN) {
            value = !asBoolean();
        }
    }

    public void step(int delta) {
        if (type == ConfigType.INT) {
            int next = asInt() + delta;
            // Clamps into min..max. For example, min 0, max 10, value 9 and delta 3 gives 12,
            // which is stored as 10.
            value = Math.max(min, Math.min(max, next));
        } else if (type == ConfigType.COLOR) {
            // Masking wraps both ways. 0xFFFFFF plus 0x112233 becomes 0x112232, and 0 minus
            // 0x112233 becomes 0xEEDDCD.
            value = (asInt() + (delta * 0x112233)) & 0xFFFFFF;
        }
    }

    /** Parse a persisted value back into this item, ignoring bad input. */
    public void fromString(String raw) {
        try {
            switch (type) {
                case BOOLEAN:
                    // parseBoolean never throws; any text other than "true", in any case, gives
                    // false.
                    value = Boolean.parseBoolean(raw);
                    break;
                case INT:
                case COLOR:
                    // Parsed numbers are not clamped here, so a stored 50 with max 10 stays 50
                    // until step clamps it.
                    value = Integer.parseInt(raw);
                    break;
                case STRING:
                default:
                    value = raw;
                    break;
            }
        } catch (NumberFormatException e) {
            // keep the current value on unparsable input
        }
    }
}
