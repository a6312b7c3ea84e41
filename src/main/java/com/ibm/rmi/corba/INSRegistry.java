package com.ibm.rmi.corba;

/**
 * Objects served under plain string object keys (corbaloc).
 */
public class INSRegistry {

    public INSRegistry(com.ibm.rmi.iiop.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
