// Stand-in for SpongeAPI's Transaction: what a change replaces.
package org.spongepowered.api.data;

public class Transaction<T> {
    private final T original;

    public Transaction(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return this.original;
    }
}
