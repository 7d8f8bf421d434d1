// Stand-in for SpongeAPI's Key: names one kind of data.
package org.spongepowered.api.data.key;

public final class Key<E> {
}
