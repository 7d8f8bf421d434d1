// Stand-in for SpongeAPI's ConfigDir: binds a plug-in's config folder (its own, or the shared root).
package org.spongepowered.api.config;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigDir {
    boolean sharedRoot();
}
