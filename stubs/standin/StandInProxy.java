// Stand-in for the BungeeCord proxy program: it loads plug-ins from their jars with the API's own
// PluginManager, pings and messages the backends and moves players; what no plug-in here calls throws.
package standin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {
    private final Logger logger = Logger.getLogger("Proxy");
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<ProxiedPlayer, ServerInfo> connections = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private File pluginsFolder;

    private final TaskScheduler scheduler = new TaskScheduler() {
        // The plug-in keeps no handle on its task, so none is handed out.
        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            executor.scheduleAtFixedRate(task, delay, period, unit);
            return null;
        }

        @Override public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) { throw unsupported(); }
        @Override public ScheduledTask runAsync(Plugin owner, Runnable task) { throw unsupported(); }
        @Override public void cancel(int id) { throw unsupported(); }
        @Override public void cancel(ScheduledTask task) { throw unsupported(); }
        @Override public int cancel(Plugin plugin) { throw unsupported(); }
        @Override public Unsafe unsafe() { throw unsupported(); }
    };

    /**
     * Arguments: the plug-ins folder, then each backend as name=host:port.
     */
    public static void main(String[] args) {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        StandInProxy proxy = new StandInProxy();
        for (int i = 1; i < args.length; i++) {
            String[] backend = args[i].split("[=:]");
            proxy.addServer(backend[0], new InetSocketAddress(backend[1], Integer.parseInt(backend[2])));
        }
        proxy.start(new File(args[0]));
    }

    public StandInServerInfo addServer(String name, InetSocketAddress address) {
        StandInServerInfo info = new StandInServerInfo(name, address, this.logger);
        this.servers.put(name, info);
        return info;
    }

    /**
     * Loads and enables every plug-in jar in the folder, as the proxy does at its start; the
     * scheduler's thread keeps the program running.
     */
    public void start(File folder) {
        ProxyServer.setInstance(this);
        this.pluginsFolder = folder;
        folder.mkdirs();
        this.pluginManager.detectPlugins(folder);
        this.pluginManager.loadPlugins();
        this.pluginManager.enablePlugins();
    }

    /**
     * A player connection answering the members the plug-ins call; it is on no server until
     * switchServer.
     */
    public ProxiedPlayer createPlayer(String name) {
        return (ProxiedPlayer) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class<?>[] {ProxiedPlayer.class}, (player, method, args) -> {
            switch (method.getName()) {
                case "getName": case "toString": return name;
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
                case "getSocketAddress": return info.getSocketAddress();
                case "toString": return "Server(" + info.getName() + ")";
                default: throw unsupported();
            }
        });
    }

    /**
     * Moves the player to the target server, then fires what the proxy fires: the switch and,
     * when the player came from a server, the disconnect from it.
     */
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
    @Override public ServerInfo getServerInfo(String name) { return this.servers.get(name); }
    @Override public PluginManager getPluginManager() { return this.pluginManager; }
    @Override public File getPluginsFolder() { return this.pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return this.scheduler; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return this.connections.keySet(); }
    @Override public int getOnlineCount() { return this.connections.size(); }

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
}
