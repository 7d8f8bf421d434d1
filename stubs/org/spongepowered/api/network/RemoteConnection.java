// Stand-in for SpongeAPI's RemoteConnection: the connection a payload came through.
package org.spongepowered.api.network;

public interface RemoteConnection {
}
