package com.ibm.rmi.poa;

import org.omg.PortableServer.POA;

/**
 * The ORB's POA.
 */
public class POAImpl {

    public static POA createRootPOA(com.ibm.rmi.iiop.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
