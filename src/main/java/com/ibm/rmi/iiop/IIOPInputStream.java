package com.ibm.rmi.iiop;

import java.io.IOException;

/**
 * The body of an incoming GIOP message.
 */
public class IIOPInputStream extends CDRInputStream {

    protected Connection conn;

    public IIOPInputStream() throws IOException {
    }

    public IIOPInputStream(Connection conn, byte[] buf, RequestMessage message) throws IOException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public IIOPInputStream(Connection conn, byte[] buf, RequestMessage message, int streamFormatVersion)
            throws IOException {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Connection getConnection() {
        return conn;
    }
}
