package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.Plugin;

/**
 * The ORB's default reader pool: a reader thread per connection, running the connection's read
 * loop until the connection closes. The thread is the handle.
 */
public class ReaderPoolImpl implements ReaderPool, Plugin {

    /** Needs nothing of the ORB. */
    public void init(ORB orb) {
    }

    public Object addConnection(ORBConnection conn) {
        // The connection itself is the thread body; its toString names the thread.
        Thread t = new Thread(conn, "ORB reader " + conn);
        // Daemon, so open connections never keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * The reader ends by itself once its socket is closed; a reader blocked elsewhere is
     * interrupted. A reader removing its own connection is left to return.
     */
    public void removeConnection(ORBConnection conn, Object handle) {
        // A null handle means no reader was started, so there is nothing to interrupt.
        if (handle != null && handle != Thread.currentThread())
            ((Thread) handle).interrupt();
    }
}
