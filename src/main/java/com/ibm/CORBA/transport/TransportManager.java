package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.MinorCodes;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.omg.CORBA.CompletionStatus;

/**
 * The ORB's transport: its listener, its connection table and the profile new references carry.
 */
public class TransportManager {

    private final ORB orb;

    private Transport transport;

    private final ConnectionTable table;

    private ServerSocket listener;

    private Profile serverProfile;

    public TransportManager(ORB orb) {
        this.orb = orb;
        table = new ConnectionTable(orb);
    }

    public synchronized void setTransport(Transport transport) {
        this.transport = transport;
    }

    public synchronized Transport getTransport() {
        return transport;
    }

    public ConnectionTable getConnectionTable() {
        return table;
    }

    /**
     * Opens the listener on the ListenerPort (0 = any free port) with the ORB's socket queue
     * depth; a listener thread turns each accepted socket into a server-side connection.
     */
    public synchronized void initTransports() {
        // Later calls do nothing, so a manager opens at most one listener.
        if (listener != null)
            return;
        try {
            // The queue depth bounds how many connections may wait for accept.
            listener = new ServerSocket(orb.getListenerPort(), orb.getSocketQueueDepth());
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "initTransports", e);
            // COMPLETED_NO, since no request has run yet.
            throw new org.omg.CORBA.INTERNAL("Cannot listen on port " + orb.getListenerPort() + ": " + e,
                    MinorCodes.CREATE_LISTENER_FAILED, CompletionStatus.COMPLETED_NO);
        }
        // The thread works on its own reference, not on the field.
        final ServerSocket ss = listener;
        Thread t = new Thread("ORB listener " + ss.getLocalPort()) {
            public void run() {
                // Ends only once the socket is closed, as shutdown does; accept then throws and
                // this test fails.
                while (!ss.isClosed()) {
                    try {
                        Socket s = ss.accept();
                        // Disables Nagle's algorithm, so small GIOP messages go out at once.
                        s.setTcpNoDelay(true);
                        // The transport is fetched for each socket, so one set later applies to
                        // later accepted connections.
                        getTransport().acceptConnection(table, s, orb.getReaderPool());
                    } catch (Exception e) {
                        // A failure after close is the normal end of accept and is not logged. Any
                        // other failure is logged and the loop keeps accepting.
                        if (!ss.isClosed())
                            ORBRas.orbTrcLogger.exception(4104L, this, "initTransports:accept", e);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * The LocalHost and the bound port, for new references; the listener is opened on first
     * need when no ListenerPort started it.
     */
    public synchronized Profile getServerIIOPProfile() {
        if (serverProfile == null) {
            initTransports();
            String host = orb.getORBServerHost();
            // An empty ServerHost counts as unset.
            if (host == null || host.length() == 0) {
                try {
                    host = InetAddress.getLocalHost().getHostAddress();
                } catch (IOException e) {
                    // Loopback when the local host cannot be resolved; references made then reach
                    // only this machine.
                    host = "127.0.0.1";
                }
            }
            // IIOP 1.2, with the bound port, which differs from ListenerPort when that is 0. Built
            // once and reused after that.
            serverProfile = new com.ibm.rmi.Profile(orb, (byte) 1, (byte) 2, host, listener.getLocalPort(), null);
        }
        return serverProfile;
    }

    /**
     * The client connection to the profile's host and port: the open one from the table, else a
     * new one connected through the Transport (which throws TRANSIENT when it cannot connect).
     */
    public ORBConnection getConnection(Profile p) {
        ConnectionKey key = getTransport().createKey(p.getHost(), p.getPort());
        // Lookup and add under the table's lock, so threads asking for the same host and port
        // share one connection.
        synchronized (table) {
            ORBConnection conn = table.lookup(key);
            if (conn == null) {
                conn = new com.ibm.rmi.iiop.Connection(orb, false);
                TransportConnectionBase tc = getTransport().createConnection(table, key, conn,
                        orb.getReaderPool(), p);
                // Added before connect, so callers arriving meanwhile get this connection; connect
                // runs under the lock, so they wait for it.
                table.addConnection(key, conn);
                tc.connect();
            }
            return conn;
        }
    }

    /** Closes the listener and every connection. */
    public synchronized void shutdown() {
        try {
            if (listener != null)
                listener.close();
        } catch (IOException e) {
            // A failure to close the listener only goes to trace; the connections are still
            // closed.
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(8208L, this, "shutdown", e.toString());
        }
        // keep 0 and idleOnly false: every connection, busy or not.
        table.closeConnections(0, false);
    }
}
