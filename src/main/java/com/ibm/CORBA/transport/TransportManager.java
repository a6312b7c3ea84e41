package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.Profile;

/**
 * The ORB's transport: its listener and the profile new references carry.
 */
public class TransportManager {

    public void setTransport(Transport transport) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void initTransports() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public Profile getServerIIOPProfile() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
