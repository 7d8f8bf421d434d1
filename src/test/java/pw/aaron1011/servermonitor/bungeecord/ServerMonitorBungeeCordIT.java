/*
 * Loads the packaged servermonitor jar into a StandInProxy that has three servers, lobby, games
 * and survival, each at a loopback address, and checks the status messages the plug-in sends each
 * server on the "ServerMonitor" channel. The tests run in name order and share static state: the
 * proxy, one player, the captured log messages and the listening sockets. Each test therefore
 * builds on what the earlier ones left, with survival reachable from b2, joined in b3 and left in
 * b4. A server is made reachable or unreachable by opening or closing a socket on its port, and
 * await polls the decoded messages until the change shows.
 */
package pw.aaron1011.servermonitor.bungeecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInProxy;
import standin.StandInProxy.StandInServerInfo;

// The plug-in jar in the stand-in proxy, the tests in order; survival is down until b2 opens its port.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerMonitorBungeeCordIT {
    /**
     * Every proxy log message in arrival order, gathered by the handler added in start; b3 looks
     * here for the plug-in's stop-pinging line.
     */
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    /**
     * Indexed by the order of listen calls: 0 lobby, 1 games, 2 survival's first socket (closed in
     * start), 3 the socket b2 reopens on survival's port, which b4 closes.
     */
    private static final List<ServerSocket> SOCKETS = new ArrayList<>();
    private static final StandInProxy PROXY = new StandInProxy();
    /**
     * The one player for b3 to b5: b3 moves it to survival, b4 to games, and b5 sends from
     * whichever server it is on.
     */
    private static final ProxiedPlayer PLAYER = PROXY.createPlayer("Steve");
    private static Path folder;
    private static StandInServerInfo lobby, games, survival;

    @BeforeClass
    public static void start() throws IOException {
        folder = Files.createTempDirectory("plugins");
        // Needs the jar already built in target, so these tests can only pass after packaging.
        Files.copy(Paths.get("target/servermonitor-1.0.0.jar"), folder.resolve("servermonitor.jar"));
        PROXY.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) { LOG.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // Port 0 binds a free port, and the bound address is what gets registered, so the proxy
        // knows the real port.
        lobby = PROXY.addServer("lobby", listen(0));
        games = PROXY.addServer("games", listen(0));
        survival = PROXY.addServer("survival", listen(0));
        // Survival's port stays registered but nothing listens there, so the first status round
        // sees it unreachable; b2 binds the same port again.
        SOCKETS.get(2).close();
        // Started only after the log handler and all three servers are in place, so the
        // enable-time log lines and first statuses are seen.
        PROXY.start(folder.toFile());
    }

    @Test
    public void b1EnableWritesTheDefaultConfigAndPingsEveryServer() throws Exception {
        // The config written on enable must equal the bundled default byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), Files.readAllBytes(folder.resolve("ServerMonitor/config.yml")));
        // Bytes 0, 1, short 0, "lobby", "" decode to "0 1 0 lobby ", the status sent to survival
        // for lobby; the same pattern applies to games.
        await(() -> messages(survival).containsAll(Arrays.asList("0 1 0 lobby ", "0 1 0 games ")));
        // Checks the whole string, so a broadcast mentioning survival would fail this too.
        assertFalse(messages(lobby).toString().contains("survival"));
    }

    @Test
    public void b2ChangeIsBroadcastOnlyWhereNotifyNamesTheServer() throws Exception {
        listen(survival.getAddress().getPort());
        // Only lobby's copy carries the broadcast text; games and survival get the same status
        // with an empty broadcast.
        await(() -> messages(lobby).contains("0 1 0 survival &cServer survival is now online!"));
        assertTrue(messages(games).contains("0 1 0 survival "));
        assertTrue(messages(survival).contains("0 1 0 survival "));
    }

    @Test
    public void b3JoinStopsPingingAndSendsOtherStatusesToTheFirstPlayer() throws Exception {
        // Empties survival's record so the containsAll below can only pass on statuses sent again
        // during the join.
        survival.sent.clear();
        PROXY.switchServer(PLAYER, survival);
        assertTrue(LOG.contains("[ServerMonitor] Stopping pinging: " + survival.getAddress()));
        // There is no await, so the one-player status must already be sent by the time
        // switchServer returns.
        assertTrue(messages(lobby).contains("0 1 1 survival "));
        assertTrue(messages(survival).containsAll(Arrays.asList("0 1 0 lobby ", "0 1 0 games ")));
    }

    @Test
    public void b4LeavingMakesTheEmptyServerPingedAgain() throws Exception {
        PROXY.switchServer(PLAYER, games);
        // Closes the socket b2 opened, so survival becomes unreachable again once it is pinged.
        SOCKETS.get(3).close();
        await(() -> messages(lobby).contains("0 0 0 survival &cServer survival is now offline!"));
    }

    @Test
    public void b5PlayersMayNotSendOnTheStatusChannel() {
        // callEvent hands back the event it posted, so isCancelled reports what the plug-in's
        // listener did.
        assertTrue(PROXY.getPluginManager().callEvent(new PluginMessageEvent(PLAYER, PLAYER.getServer(), "ServerMonitor", new byte[0])).isCancelled());
        assertFalse(PROXY.getPluginManager().callEvent(new PluginMessageEvent(PLAYER, PLAYER.getServer(), "BungeeCord", new byte[0])).isCancelled());
    }

    private static InetSocketAddress listen(int port) throws IOException {
        // Backlog 50, loopback only; reusing a port that is still bound throws an IOException.
        SOCKETS.add(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        return (InetSocketAddress) SOCKETS.get(SOCKETS.size() - 1).getLocalSocketAddress();
    }

    // "id status players name broadcast" for each status message the server was sent
    private static List<String> messages(StandInServerInfo server) throws IOException {
        List<String> messages = new ArrayList<>();
        // A server never sent anything on the channel yields an empty list.
        for (byte[] data : server.sent.getOrDefault("ServerMonitor", new ArrayList<>())) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Reads the payload in DataInput order; a shorter payload throws EOFException.
            messages.add(in.readByte() + " " + in.readByte() + " " + in.readShort() + " " + in.readUTF() + " " + in.readUTF());
        }
        return messages;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 15 s; a condition already true returns at once, and one that
        // throws ends the wait with that exception.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
