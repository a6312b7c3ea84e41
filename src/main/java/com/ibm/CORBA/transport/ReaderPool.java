package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORBConnection;

/**
 * Reads the incoming messages of connections.
 */
public interface ReaderPool {

    /**
     * Returns the handle that removeConnection later gets back for the same connection.
     */
    Object addConnection(ORBConnection conn);

    void removeConnection(ORBConnection conn, Object handle);
}
