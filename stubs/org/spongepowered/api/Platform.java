// Stand-in for SpongeAPI's Platform: only the side a listener is registered for.
package org.spongepowered.api;

public interface Platform {
    enum Type {
        CLIENT,
        SERVER
    }
}
