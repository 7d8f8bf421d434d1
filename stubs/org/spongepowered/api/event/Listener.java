// Stand-in for SpongeAPI's Listener: marks a method the host posts events to.
package org.spongepowered.api.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Listener {
}
