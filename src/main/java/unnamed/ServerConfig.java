package unnamed;

/**
 * Where the socket connection goes: the gateway's host and port, or the "Server" and "Port" records
 * that Main loads at start when a Manual connection test stored them.
 */
public final class ServerConfig {
    public static String server = GatewayConnection.host;
    public static String port = "9119";
}
