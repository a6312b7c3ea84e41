package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.Plugin;

/**
 * The ORB's default transport: IIOP over TCP sockets.
 */
public class TCPTransport implements Transport, Plugin {

    private ORB orb;

    public void init(ORB orb) {
        this.orb = orb;
    }
}
