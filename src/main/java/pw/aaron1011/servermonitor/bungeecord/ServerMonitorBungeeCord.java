/*
 * Runs on the proxy and keeps a status for every registered server. It polls only servers that
 * have no players, since a server holding a player is known to be online. A player switching in
 * stops polling of that server and marks it ONLINE. A disconnect that leaves a server empty
 * resumes polling of it. Every status update is pushed to all servers as a binary message on the
 * "ServerMonitor" channel. The "ping_interval", "notify" and "broadcast_message" config entries
 * control how often servers are polled and which servers announce which changes.
 */
package pw.aaron1011.servermonitor.bungeecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.ServerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class ServerMonitorBungeeCord extends Plugin implements Listener {
    public static ServerMonitorBungeeCord INSTANCE;
    /**
     * Kept in step with needsPingReverse, so each server has at most one callback. removeInternal
     * drops the entry from both maps.
     */
    private Map<PingCallback, ServerInfo> needsPing = new ConcurrentHashMap<>();
    private Map<ServerInfo, PingCallback> needsPingReverse = new ConcurrentHashMap<>();
    /**
     * Last known status for each server. At enable every server starts as OFFLINE, so its first
     * successful ping flips it to ONLINE and announces it.
     */
    private Map<ServerInfo, ServerStatus> serverStatus = new ConcurrentHashMap<>();


    private Configuration config;

    @Override
    public void onEnable() {
        INSTANCE = this;
        this.getProxy().getPluginManager().registerListener(this, this);

        if (!this.getDataFolder().exists()) {
            this.getDataFolder().mkdirs();
        }

        File file = new File(this.getDataFolder(), "config.yml");

        // On first run the bundled default config is copied out before being loaded.
        if (!file.exists()) {
            try (InputStream in = this.getResourceAsStream("config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new RuntimeException("Failed to copy config!", e);
            }
        }

        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.getDataFolder(), "config.yml"));
        } catch (IOException e) {
            throw new RuntimeException("Error loading config: ", e);
        }

        this.getLogger().info("ServerMonitor loaded successfully!");

        for(ServerInfo info : ProxyServer.getInstance().getServers().values()) {
            serverStatus.put(info, ServerStatus.OFFLINE);
            this.startPinging(info);
        }

        // Polling starts immediately (delay 0) and then repeats every "ping_interval" seconds.
        ProxyServer.getInstance().getScheduler().schedule(this, this::pingServers, 0, this.config.getInt("ping_interval"), TimeUnit.SECONDS);
    }

    public ServerInfo getServerInfo(PingCallback callback) {
        return this.needsPing.get(callback);
    }

    private void pingServers() {
        // Each callback is marked in flight before its ping goes out, so a stopPinging that
        // arrives during the ping defers removal rather than dropping the callback early.
        // Iterating a ConcurrentHashMap does not throw if callbacks are added or removed
        // meanwhile.
        for(Map.Entry<PingCallback, ServerInfo> entry : this.needsPing.entrySet()) {
            entry.getKey().setInFlight();
            entry.getValue().ping(entry.getKey());
        }
    }

    private void startPinging(ServerInfo serverInfo) {
        // At most one callback per server; a repeat call calls off a deferred stop.
        PingCallback existing = this.needsPingReverse.get(serverInfo);
        if(existing != null) {
            existing.resume();
            return;
        }
        this.getLogger().info("Starting to ping: " + serverInfo.getAddress());
        PingCallback callback = new PingCallback();
        this.needsPing.put(callback, serverInfo);
        this.needsPingReverse.put(serverInfo, callback);
    }

    private void stopPinging(Server server) {
        if(!this.needsPingReverse.containsKey(server.getInfo())) {
            return;
        }
        this.getLogger().info("Stopping pinging: " + server.getAddress());
        // The stop only marks the callback done. Removal may wait for a ping that is still out.
        this.needsPingReverse.get(server.getInfo()).setDone();
    }

    @EventHandler
    public void onPlayerJoin(ServerSwitchEvent event) {
        this.stopPinging(event.getPlayer().getServer());

        // force true sends the update even when the status has not changed, which refreshes the
        // player count shown on every server.
        this.updateServerStatus(event.getPlayer().getServer().getInfo(), ServerStatus.ONLINE, true);

        // The first player on a server triggers a snapshot of every other server's status to it.
        // Passing true as statusChanged also lets configured broadcast messages go out for each
        // entry.
        if(event.getPlayer().getServer().getInfo().getPlayers().size() == 1) {
            this.getLogger().info("Sending initial update to server " + event.getPlayer().getServer().getInfo().getName());
            for(Map.Entry<ServerInfo, ServerStatus> entry : this.serverStatus.entrySet()) {
                if(entry.getKey().equals(event.getPlayer().getServer().getInfo())) {
                    continue;
                }
                
                this.notifyServerImmediate(event.getPlayer().getServer().getInfo(), entry.getKey(), entry.getValue(), true);
            }
        }
    }

    @EventHandler
    public void onPlayerDisconnect(ServerDisconnectEvent event) {
        // Without a current server for the player, nothing is updated.
        if(event.getPlayer().getServer() == null) {
            return;
        }

        this.updateServerStatus(event.getPlayer().getServer().getInfo(), ServerStatus.ONLINE, true);
        this.updateServerStatus(event.getTarget(), ServerStatus.ONLINE, true);

        Collection<ProxiedPlayer> players = event.getTarget().getPlayers();

        // Polling of the server left resumes once it reports no players.
        if(players.size() == 0) {
            this.startPinging(event.getTarget());
        }
    }

    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // Status messages on this channel only ever originate from the proxy
        if("ServerMonitor".equals(event.getTag()) && event.getSender() instanceof ProxiedPlayer) {
            event.setCancelled(true);
        }
    }

    public void removeInternal(PingCallback callback) {
        ServerInfo info = this.needsPing.remove(callback);
        this.needsPingReverse.remove(info);
    }

    public void updateServerStatus(ServerInfo serverInfo, ServerStatus status, boolean force) {
        // put returns the previous value, and enum constants compare by identity. A server with no
        // previous entry (null) counts as changed.
        boolean statusChanged = this.serverStatus.put(serverInfo, status) != status;

        if(statusChanged || force) {
            this.getLogger().info("Status of server " + serverInfo.getName() + " changed to " + status);

            // Every registered server is told, including the one whose status changed.
            for(ServerInfo targetServer : ProxyServer.getInstance().getServers().values()) {
                notifyServerImmediate(targetServer, serverInfo, status, statusChanged);
            }
        }
    }

    private void writeUTF(ByteBuffer buffer, byte[] string) {
        // The length goes out as a 2-byte prefix, so any length above 32767 fails the round trip
        // and is rejected. For example, 40000 casts to -25536.
        if ((short) string.length != string.length) {
            throw new IllegalArgumentException("String is too long: " + string);
        }
        buffer.putShort((short) string.length);
        buffer.put(string);
    }

    /**
     * Sends one status message with the queue flag set to false.
     */
    private void notifyServerImmediate(ServerInfo target, ServerInfo changed, ServerStatus newStatus, boolean statusChanged) {
        this.notifyServer(target, changed, newStatus, false, statusChanged);
    }

    private void notifyServer(ServerInfo target, ServerInfo changed, ServerStatus newStatus, boolean queue, boolean statusChanged) {
        this.getLogger().info("Notifing: " + target);
        byte messageId = 0;
        byte status;
        if(newStatus == ServerStatus.OFFLINE) {
            status = 0;
        } else {
            status = 1;
        }
        // The player count is truncated to a short to fit the 2-byte field.
        short numPlayers = (short) changed.getPlayers().size();
        byte[] serverName = changed.getName().getBytes(StandardCharsets.UTF_8);
        boolean shouldBroadcast = statusChanged;

        // The "notify" section maps a target server's name to the server names whose changes it
        // announces. A broadcast needs both a real change and a listed server.
        List<String> notifySection = this.config.getSection("notify").getStringList(target.getName());
        shouldBroadcast &= notifySection.contains(changed.getName());
        
        // An empty message tells the receiver not to broadcast anything.
        String broadcastMessage = "";
        if(shouldBroadcast) {
            broadcastMessage = this.config.getString("broadcast_message");

            String statusMessage;
            if(newStatus == ServerStatus.ONLINE) {
                statusMessage = "online";
            } else {
                statusMessage = "offline";
            }

            // Fills the {server} and {status} placeholders, for example {server} becomes "lobby"
            // and {status} becomes "online".
            broadcastMessage = broadcastMessage.replace("{server}", changed.getName()).replace("{status}", statusMessage);
        }

        byte[] broadcastMessageRaw = broadcastMessage.getBytes(StandardCharsets.UTF_8);

        // id, status, player count, then two length-prefixed strings
        int len = 1 + 1 + 2 + 2 + serverName.length + 2 + broadcastMessageRaw.length;
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(messageId);
        buffer.put(status);
        buffer.putShort(numPlayers);
        this.writeUTF(buffer, serverName);
        this.writeUTF(buffer, broadcastMessageRaw);

        // Message id 0 is the only id sent, and it is the only one the receiving listener handles.
        target.sendData("ServerMonitor", buffer.array(), queue);
    }
}
