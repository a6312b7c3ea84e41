package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.Profile;

import java.net.Socket;

/**
 * A transport the ORB's connections run on: it makes the TransportConnectionBase of each
 * connection and the keys of the ConnectionTable.
 */
public interface Transport {

    /** The server side of an accepted socket, activated (in the table and reading). */
    TransportConnectionBase acceptConnection(ConnectionTable table, Socket socket, ReaderPool readerPool);

    /** The client side of a connection to the profile's host and port, not yet connected. */
    TransportConnectionBase createConnection(ConnectionTable table, ConnectionKey key, ORBConnection conn,
            ReaderPool readerPool, Profile profile);

    /**
     * Keys for equal hosts and ports must be equal, since the ConnectionTable finds connections by
     * them.
     */
    ConnectionKey createKey(String host, int port);
}
