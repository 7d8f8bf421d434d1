// Stand-in for SpongeAPI's ChannelRegistrar: the raw channels, by name.
package org.spongepowered.api.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelRegistrar {
    private final Map<String, ChannelBinding.RawDataChannel> channels = new ConcurrentHashMap<>();

    // A plug-in started again replaces its channel of the same name.
    public ChannelBinding.RawDataChannel createRawChannel(Object plugin, String name) {
        ChannelBinding.RawDataChannel channel = new ChannelBinding.RawDataChannel();
        // SpongeAPI throws for a name already bound instead.
        this.channels.put(name, channel);
        return channel;
    }

    public ChannelBinding.RawDataChannel getChannel(String name) {
        return this.channels.get(name);
    }
}
