// Stand-in for SpongeAPI's Plugin: a plug-in's main class and its description.
package org.spongepowered.api.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Plugin {
    String id();

    String name();

    String version();

    String description();

    String[] authors();
}
