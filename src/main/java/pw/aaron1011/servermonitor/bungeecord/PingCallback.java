/*
 * Tracks one proxy ping to a server and reports the result as ONLINE or OFFLINE to the plugin. A
 * stop can be requested while a ping is outstanding, so removal from the polling maps waits until
 * done() runs. resume() calls off such a pending stop.
 */
package pw.aaron1011.servermonitor.bungeecord;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;

public class PingCallback implements Callback<ServerPing> {
    private volatile boolean done = false;
    private volatile boolean inFlight = false;

    @Override
    public void done(ServerPing serverPing, Throwable throwable) {
        this.inFlight = false;
        ServerInfo info = ServerMonitorBungeeCord.INSTANCE.getServerInfo(this);
        // A stop can remove this callback just as its ping is issued.
        if(info == null) {
            return;
        }
        // A reply that carries version info means the server answered. A null ping, which is what
        // a failed ping produces here, or a reply without a version counts as offline. Passing
        // force false means only a real change is announced.
        if(serverPing != null && serverPing.getVersion() != null) {
            // Server is online
            ServerMonitorBungeeCord.INSTANCE.updateServerStatus(info, ServerStatus.ONLINE, false);
        } else {
            // Server is offline
            ServerMonitorBungeeCord.INSTANCE.updateServerStatus(info, ServerStatus.OFFLINE, false);
        }
        // A stop that was requested while this ping was out takes effect now.
        if(this.done) {
            this.remove();
        }
    }

    public void setInFlight() {
        this.inFlight = true;
    }

    public void setDone() {
        this.done = true;
        // With no ping outstanding, removal happens at once. Otherwise done() does it once the
        // result has been recorded.
        if(!this.inFlight) {
            this.remove();
        }
    }

    public void resume() {
        this.done = false;
    }

    private void remove() {
        ServerMonitorBungeeCord.INSTANCE.removeInternal(this);
    }
}
