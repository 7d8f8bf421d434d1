/*
 * Proxy-side states. On the wire OFFLINE is encoded as 0 and everything else as 1.
 */
package pw.aaron1011.servermonitor.bungeecord;

public enum ServerStatus {
    ONLINE,
    OFFLINE
}
