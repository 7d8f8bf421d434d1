// Stand-in for SpongeAPI's ChannelBinding: a raw channel, its listeners and what it sent.
package org.spongepowered.api.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.spongepowered.api.Platform;
import org.spongepowered.api.entity.living.player.Player;

public interface ChannelBinding {
    class RawDataChannel implements ChannelBinding {
        private final List<RawDataListener> listeners = new ArrayList<>();
        // What was sent to players
        public final List<byte[]> sent = new ArrayList<>();

        /**
         * The side is ignored here; SpongeAPI calls the listener only for that side.
         */
        public void addListener(Platform.Type side, RawDataListener listener) {
            this.listeners.add(listener);
        }

        public void sendTo(Player player, Consumer<ChannelBuf> payload) {
            ChannelBuf buf = new ChannelBuf(new byte[0]);
            payload.accept(buf);
            this.sent.add(buf.array());
        }

        /**
         * The host's side: a payload that arrived on this server through the connection.
         */
        public void receive(byte[] payload, RemoteConnection connection) {
            for (RawDataListener listener : this.listeners) {
                listener.handlePayload(new ChannelBuf(payload), connection, Platform.Type.SERVER);
            }
        }
    }
}
