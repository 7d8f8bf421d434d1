// Stand-in for SpongeAPI's RawDataListener: takes the payloads of a raw channel.
package org.spongepowered.api.network;

import org.spongepowered.api.Platform;

@FunctionalInterface
public interface RawDataListener {
    void handlePayload(ChannelBuf data, RemoteConnection connection, Platform.Type side);
}
