package com.ibm.CORBA.iiop;

import com.ibm.CORBA.transport.TransportConnection;

/**
 * The ORB's side of a transport connection.
 */
public interface ORBConnection {

    void setStreams(java.io.InputStream in, java.io.OutputStream out, TransportConnection tc);

    void abortConnection();
}
