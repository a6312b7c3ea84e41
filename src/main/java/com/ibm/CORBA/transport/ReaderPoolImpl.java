package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.Plugin;

/**
 * The ORB's default reader pool: a reader thread per connection.
 */
public class ReaderPoolImpl implements ReaderPool, Plugin {

    private ORB orb;

    public void init(ORB orb) {
        this.orb = orb;
    }

    public Object addConnection(ORBConnection conn) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void removeConnection(ORBConnection conn, Object handle) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
