/*
 * Last status the proxy reported for one server: online flag and player count.
 */
package pw.aaron1011.servermonitor.sponge;

public class ServerStatus {
    boolean online;
    int players;

    public ServerStatus(boolean online, int players) {
        this.online = online;
        this.players = players;
    }
}
