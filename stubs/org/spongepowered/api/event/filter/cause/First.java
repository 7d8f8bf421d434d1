// Stand-in for SpongeAPI's First: the parameter takes the first object of its type in the cause.
package org.spongepowered.api.event.filter.cause;

public @interface First {
}
