package com.ibm.rmi.poa;

/**
 * The POAManager of the ORB's POAs.
 */
public class POAManagerImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.POAManager {

    public void activate() throws org.omg.PortableServer.POAManagerPackage.AdapterInactive {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void hold_requests(boolean a0) throws org.omg.PortableServer.POAManagerPackage.AdapterInactive {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void discard_requests(boolean a0) throws org.omg.PortableServer.POAManagerPackage.AdapterInactive {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void deactivate(boolean a0, boolean a1) throws org.omg.PortableServer.POAManagerPackage.AdapterInactive {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.PortableServer.POAManagerPackage.State get_state() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
