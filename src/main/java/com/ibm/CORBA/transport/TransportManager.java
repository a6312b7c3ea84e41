package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.Profile;

/**
 * The ORB's transport: its listener and the profile new references carry.
 */
public class TransportManager {

    private final ORB orb;

    private Transport transport;

    public TransportManager(ORB orb) {
        this.orb = orb;
    }

    public synchronized void setTransport(Transport transport) {
        this.transport = transport;
    }

    public synchronized Transport getTransport() {
        return transport;
    }

    public void initTransports() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    /** Closes the listener that initTransports opened; none is open until then. */
    public void shutdown() {
    }

    public Profile getServerIIOPProfile() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
