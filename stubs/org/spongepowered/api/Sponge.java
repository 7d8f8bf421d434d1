// Stand-in for SpongeAPI's Sponge: the one server, scheduler and channel registrar of this host.
package org.spongepowered.api;

import org.spongepowered.api.network.ChannelRegistrar;
import org.spongepowered.api.scheduler.Scheduler;

public final class Sponge {
    private static final Server SERVER = new Server();
    private static final Scheduler SCHEDULER = new Scheduler();
    private static final ChannelRegistrar CHANNEL_REGISTRAR = new ChannelRegistrar();

    public static Server getServer() {
        return SERVER;
    }

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }

    public static ChannelRegistrar getChannelRegistrar() {
        return CHANNEL_REGISTRAR;
    }
}
