package com.ibm.rmi.iiop;

/**
 * An outgoing GIOP message.
 */
public class IIOPOutputStream extends CDROutputStream {

    protected Connection conn;

    public Connection getConnection() {
        return conn;
    }
}
