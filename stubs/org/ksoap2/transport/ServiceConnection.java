/*
 * Stand-in for the ksoap2 library: the HTTP connection of one call.
 */
package org.ksoap2.transport;

import java.net.HttpURLConnection;

public class ServiceConnection {
    public static final int DEFAULT_TIMEOUT = 20000;

    private final HttpURLConnection connection;

    ServiceConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void disconnect() {
        connection.disconnect();
    }
}
