// Stand-in for a backend server as the BungeeCord proxy sees it; not the proxy's own class.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class StandInServerInfo implements ServerInfo {
    private final String name;
    private final InetSocketAddress address;
    private final Logger logger;
    private final Set<ProxiedPlayer> players = ConcurrentHashMap.newKeySet();
    /** Everything this backend was sent, by channel. */
    public final Map<String, List<byte[]>> sent = new ConcurrentHashMap<>();

    public StandInServerInfo(String name, InetSocketAddress address, Logger logger) {
        this.name = name;
        this.address = address;
        this.logger = logger;
    }

    @Override public String getName() { return this.name; }
    @Override public InetSocketAddress getAddress() { return this.address; }
    @Override public SocketAddress getSocketAddress() { return this.address; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return this.players; }
    @Override public String getMotd() { throw new UnsupportedOperationException(); }
    @Override public boolean isRestricted() { throw new UnsupportedOperationException(); }
    @Override public String getPermission() { throw new UnsupportedOperationException(); }
    @Override public boolean canAccess(CommandSender sender) { throw new UnsupportedOperationException(); }

    @Override
    public void sendData(String channel, byte[] data) {
        this.sendData(channel, data, true);
    }

    @Override
    public boolean sendData(String channel, byte[] data, boolean queue) {
        this.logger.info("Sent to " + this.name + " on " + channel + ": " + Arrays.toString(data));
        this.sent.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(data);
        return true;
    }

    /** Any process accepting TCP connections on the address counts as the server being up. */
    @Override
    public void ping(Callback<ServerPing> callback) {
        try (Socket socket = new Socket()) {
            socket.connect(this.address, 1000);
        } catch (IOException e) {
            callback.done(null, e);
            return;
        }
        callback.done(new ServerPing(new ServerPing.Protocol("stand-in", 0), null, this.name, (String) null), null);
    }

    @Override
    public String toString() {
        return "ServerInfo(" + this.name + ", " + this.address + ")";
    }
}
