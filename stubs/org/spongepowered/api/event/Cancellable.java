// Stand-in for SpongeAPI's Cancellable: an event the host carries out only if no listener cancelled it.
package org.spongepowered.api.event;

public abstract class Cancellable {
    private boolean cancelled;

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
