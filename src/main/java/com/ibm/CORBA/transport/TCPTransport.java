/*
 * Builds the TCP form of the ORB's transport. The ORB given to init is passed into every
 * connection. Accepted sockets become server-side TCPConnections that are activated at once, while
 * client connections are returned unconnected for the caller to connect. Key values of host plus
 * port identify connections in the ConnectionTable. TCPConnection supplies the socket-level pieces
 * the base class calls: plain sockets, the socket as connection data, and the keys of accepted
 * connections.
 */
package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.ORBForTransports;
import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.iiop.Profile;

import java.net.InetAddress;
import java.net.Socket;

/**
 * The ORB's default transport: IIOP over TCP sockets.
 */
public class TCPTransport implements Transport, Plugin {

    /**
     * Set by init and null until then; acceptConnection and createConnection hand it to each
     * connection they make.
     */
    private ORB orb;

    public void init(ORB orb) {
        this.orb = orb;
    }

    public TransportConnectionBase acceptConnection(ConnectionTable table, Socket socket, ReaderPool readerPool) {
        TCPConnection c = new TCPConnection(table, socket, readerPool, orb);
        // The server-side constructor closes the socket when it fails.
        if (!socket.isClosed())
            c.activateServer();
        return c;
    }

    public TransportConnectionBase createConnection(ConnectionTable table, ConnectionKey key, ORBConnection conn,
            ReaderPool readerPool, Profile profile) {
        return new TCPConnection(orb, table, key, conn, readerPool, profile);
    }

    public ConnectionKey createKey(String host, int port) {
        return new Key(host, port);
    }

    static class TCPConnection extends TransportConnectionBase {

        TCPConnection(ConnectionTable table, Socket socket, ReaderPool readerPool, ORBForTransports orb) {
            super(table, socket, readerPool, orb);
        }

        TCPConnection(ORBForTransports orb, ConnectionTable table, ConnectionKey key, ORBConnection conn,
                ReaderPool readerPool, Profile p) {
            super(orb, table, key, conn, readerPool, p);
        }

        /**
         * The key of an accepted connection: the partner's address (not its name), which its
         * client callback IORs carry, so that calls to them go back over this connection.
         */
        public ConnectionKey createKey(String host, int port) {
            // The host argument is ignored, and only the port comes from the caller.
            return new Key(getRemoteHost(), port);
        }

        public Socket createSocket(String host, int port) throws Exception {
            return new Socket(host, port);
        }

        public Socket createSocket(String host, int port, InetAddress local) throws Exception {
            // A local port of 0 lets the system pick any free local port on the given local
            // address.
            return new Socket(host, port, local, 0);
        }

        public Object getConnectionData() {
            return getSocket();
        }
    }

    /** A remote host and port. */
    static class Key implements ConnectionKey {
        private final String host;
        private final int port;

        Key(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public boolean equals(Object o) {
            // Both host and port must match, so two names for the same machine give two different
            // keys.
            return o instanceof Key && ((Key) o).port == port && ((Key) o).host.equals(host);
        }

        public int hashCode() {
            // XOR of the host's hash and the port; equal keys give equal hashes, as the Hashtable
            // in ConnectionTable needs.
            return host.hashCode() ^ port;
        }

        public String toString() {
            return host + ":" + port;
        }
    }
}
