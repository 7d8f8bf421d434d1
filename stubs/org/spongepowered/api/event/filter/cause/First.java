// Stand-in for SpongeAPI's First: the parameter takes the first object of its type in the cause.
package org.spongepowered.api.event.filter.cause;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface First {
}
