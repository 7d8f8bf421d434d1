// Stand-in for the BungeeCord proxy program: it loads plug-ins from their jars with the API's own
// PluginManager, pings and messages the backends and moves players; what no plug-in here calls throws.
package standin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {
    private final Logger logger = Logger.getLogger("Proxy");
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<ProxiedPlayer, ServerInfo> connections = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private File pluginsFolder;

    // Only the repeating schedule is called: it runs on the executor; no handle is handed back.
    private final TaskScheduler scheduler = (TaskScheduler) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class<?>[] {TaskScheduler.class}, (scheduler, method, args) -> {
        if (!method.getName().equals("schedule") || args.length != 5) {
            throw unsupported();
        }
        // BungeeCord returns a ScheduledTask from schedule; this stub returns null, so a task
        // can't be cancelled, and every task shares the one executor thread.
        this.executor.scheduleAtFixedRate((Runnable) args[1], (long) args[2], (long) args[3], (TimeUnit) args[4]);
        return null;
    });

    // Arguments: the plug-ins folder, then each backend as name=host:port.
    public static void main(String[] args) {
        StandInProxy proxy = new StandInProxy();
        for (int i = 1; i < args.length; i++) {
            String[] backend = args[i].split("[=:]");
            proxy.addServer(backend[0], new InetSocketAddress(backend[1], Integer.parseInt(backend[2])));
        }
        proxy.start(new File(args[0]));
    }

    public StandInServerInfo addServer(String name, InetSocketAddress address) {
        StandInServerInfo info = new StandInServerInfo(name, address);
        this.servers.put(name, info);
        return info;
    }

    // Loads and enables the plug-in jars in the folder; the scheduler's thread keeps the program running.
    public void start(File folder) {
        ProxyServer.setInstance(this);
        this.pluginsFolder = folder;
        folder.mkdirs();
        this.pluginManager.detectPlugins(folder);
        this.pluginManager.loadPlugins();
        this.pluginManager.enablePlugins();
    }

    // A player on no server until switchServer.
    public ProxiedPlayer createPlayer(String name) {
        return (ProxiedPlayer) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class<?>[] {ProxiedPlayer.class}, (player, method, args) -> {
            switch (method.getName()) {
                case "toString": return name;
                case "hashCode": return System.identityHashCode(player);
                case "equals": return player == args[0];
                case "getServer": return this.connection(this.connections.get(player));
                default: throw unsupported();
            }
        });
    }

    private Server connection(ServerInfo info) {
        return info == null ? null : (Server) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class<?>[] {Server.class}, (server, method, args) -> {
            switch (method.getName()) {
                case "getInfo": return info;
                case "getAddress": return info.getAddress();
                default: throw unsupported();
            }
        });
    }

    // Moves the player, then fires the switch and the disconnect from the server left, if any.
    public void switchServer(ProxiedPlayer player, ServerInfo target) {
        ServerInfo from = this.connections.put(player, target);
        target.getPlayers().add(player);
        if (from != null) {
            from.getPlayers().remove(player);
        }
        this.pluginManager.callEvent(new ServerSwitchEvent(player, from));
        if (from != null) {
            this.pluginManager.callEvent(new ServerDisconnectEvent(player, from));
        }
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not in the stand-in proxy");
    }

    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public Logger getLogger() { return this.logger; }
    @Override public Map<String, ServerInfo> getServers() { return this.servers; }
    @Override public PluginManager getPluginManager() { return this.pluginManager; }
    @Override public File getPluginsFolder() { return this.pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return this.scheduler; }

    /**
     * BungeeCord looks the name up among its configured servers; this stub throws, so backends are
     * reached only through getServers.
     */
    @Override public ServerInfo getServerInfo(String name) { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> getPlayers() { throw unsupported(); }
    @Override public int getOnlineCount() { throw unsupported(); }
    @Override public String getTranslation(String name, Object... args) { throw unsupported(); }
    @Override public ProxiedPlayer getPlayer(String name) { throw unsupported(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
    @Override public void stop() { throw unsupported(); }
    @Override public void stop(String reason) { throw unsupported(); }
    @Override public void registerChannel(String channel) { throw unsupported(); }
    @Override public void unregisterChannel(String channel) { throw unsupported(); }
    @Override public Collection<String> getChannels() { throw unsupported(); }
    @Override public String getGameVersion() { throw unsupported(); }
    @Override public int getProtocolVersion() { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
    @Override public CommandSender getConsole() { throw unsupported(); }
    @Override public void broadcast(String message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent... message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent message) { throw unsupported(); }
    @Override public Collection<String> getDisabledCommands() { throw unsupported(); }
    @Override public ProxyConfig getConfig() { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }

    // A backend: any process accepting TCP connections on its address counts as the server being up.
    public class StandInServerInfo implements ServerInfo {
        private final String name;
        private final InetSocketAddress address;
        private final Set<ProxiedPlayer> players = ConcurrentHashMap.newKeySet();
        // What this backend was sent, by channel
        public final Map<String, List<byte[]>> sent = new ConcurrentHashMap<>();

        StandInServerInfo(String name, InetSocketAddress address) {
            this.name = name;
            this.address = address;
        }

        @Override public String getName() { return this.name; }
        @Override public InetSocketAddress getAddress() { return this.address; }
        @Override public SocketAddress getSocketAddress() { return this.address; }
        @Override public Collection<ProxiedPlayer> getPlayers() { return this.players; }
        @Override public String getMotd() { throw unsupported(); }
        @Override public boolean isRestricted() { throw unsupported(); }
        @Override public String getPermission() { throw unsupported(); }
        @Override public boolean canAccess(CommandSender sender) { throw unsupported(); }

        /**
         * BungeeCord's two-argument sendData sends with queueing on; this stub throws instead.
         */
        @Override public void sendData(String channel, byte[] data) { throw unsupported(); }

        @Override
        public boolean sendData(String channel, byte[] data, boolean queue) {
            // BungeeCord sends only through a player connected to this backend, and otherwise
            // queues the data or returns false; this stub ignores queue and the players, records
            // each message and always returns true.
            StandInProxy.this.logger.info("Sent to " + this.name + " on " + channel + ": " + Arrays.toString(data));
            this.sent.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(data);
            return true;
        }

        @Override
        public void ping(Callback<ServerPing> callback) {
            // BungeeCord sends a Minecraft status ping asynchronously and reports the backend's
            // reply; this stub only opens a TCP connection with a one-second timeout, calls back
            // on the calling thread and builds a fixed ping.
            try (Socket socket = new Socket()) {
                socket.connect(this.address, 1000);
            } catch (IOException e) {
                callback.done(null, e);
                return;
            }
            callback.done(new ServerPing(new ServerPing.Protocol("stand-in", 0), null, this.name, (String) null), null);
        }

        @Override public String toString() { return this.name; }
    }
}
