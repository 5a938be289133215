package com.bribevex.plugin.config;

/** The value types a {@link ConfigItem} can hold. */
public enum ConfigType {
    BOOLEAN,
    INT,
    /**
     * COLOR holds an int that step() keeps within 0..0xFFFFFF.
     */
    COLOR,
    STRING
}
