package com.bribevex.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A plugin's name, description and sidebar icon, read by {@link Plugin}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginDescriptor {

    /**
     * The only member without a default, so every plugin must give a name.
     */
    String name();

    String description() default "";

    String[] tags() default {};

    String icon() default "?";

    /**
     * A plugin starts enabled unless it sets this false.
     */
    boolean enabledByDefault() default true;
}
