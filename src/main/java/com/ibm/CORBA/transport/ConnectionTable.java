package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.ras.ORBRas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ORB's open connections by key. Above the ORB's high water mark idle connections are closed
 * down to the low water mark.
 */
public class ConnectionTable {

    private final ORB orb;

    private final Hashtable connections = new Hashtable();

    public ConnectionTable(ORB orb) {
        this.orb = orb;
    }

    /**
     * A second add with an equal key replaces the earlier connection in the map without closing
     * it.
     */
    public synchronized void addConnection(ConnectionKey key, ORBConnection conn) {
        connections.put(key, conn);
    }

    public synchronized void removeConnection(ConnectionKey key) {
        // Hashtable rejects null keys, so a connection that never got a key is ignored here.
        if (key != null)
            connections.remove(key);
    }

    public synchronized ORBConnection lookup(ConnectionKey key) {
        return (ORBConnection) connections.get(key);
    }

    /**
     * Closes every idle connection, to free sockets; true if one was closed.
     */
    public boolean cleanUp() {
        // keep 0 means no lower bound: every idle connection is chosen.
        return closeConnections(0, true) > 0;
    }

    public void checkConnectionTable() {
        // Example: high water mark 100 and low 80; the 101st connection closes idle ones until 80
        // remain, or fewer are closed if not enough are idle.
        if (connections.size() > orb.getHighWaterMark())
            closeConnections(orb.getLowWaterMark(), true);
    }

    /**
     * Closes connections (only idle ones if idleOnly) until keep are left, outside the table's
     * lock since closing removes them from it. Returns how many it closed.
     */
    public int closeConnections(int keep, boolean idleOnly) {
        Vector chosen = new Vector();
        synchronized (this) {
            // left is the table size minus those chosen. Example: 10 connections, keep 3, all
            // idle, so 7 are chosen.
            int left = connections.size();
            for (Enumeration e = connections.elements(); e.hasMoreElements() && left > keep;) {
                ORBConnection c = (ORBConnection) e.nextElement();
                if (!idleOnly || c.isIdle()) {
                    chosen.addElement(c);
                    left--;
                }
            }
        }
        // The table size here may already be lower if other connections closed meanwhile; it only
        // feeds the message.
        if (ORBRas.isTrcLogging && chosen.size() > 0)
            ORBRas.orbTrcLogger.trace(8208L, this, "closeConnections", "closing " + chosen.size() + " of "
                    + connections.size() + " connections");
        for (int i = 0; i < chosen.size(); i++)
            ((ORBConnection) chosen.elementAt(i)).close();
        return chosen.size();
    }
}
