package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORBConnection;

/**
 * The ORB's open connections by key.
 */
public class ConnectionTable {

    public void addConnection(ConnectionKey key, ORBConnection conn) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void removeConnection(ConnectionKey key) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean cleanUp() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void checkConnectionTable() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
