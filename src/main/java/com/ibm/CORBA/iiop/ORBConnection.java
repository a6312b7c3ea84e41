package com.ibm.CORBA.iiop;

import com.ibm.CORBA.transport.TransportConnection;

/**
 * The ORB's side of a transport connection. Its run method reads the connection's messages until
 * the connection closes; the ReaderPool runs it on a reader thread.
 */
public interface ORBConnection extends Runnable {

    /**
     * Gives the connection its streams; run reads the connection's messages, so this comes before
     * the ReaderPool runs it.
     */
    void setStreams(java.io.InputStream in, java.io.OutputStream out, TransportConnection tc);

    void abortConnection();

    /** True while no request waits for a reply and none is being served. */
    boolean isIdle();

    /** Closes the connection in order (a server first sends CloseConnection). */
    void close();
}
