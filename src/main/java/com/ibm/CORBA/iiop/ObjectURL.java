package com.ibm.CORBA.iiop;

/**
 * A stringified object reference (IOR:, corbaloc:, corbaname:).
 */
public abstract class ObjectURL {

    /**
     * Turns the string into a reference through the given ORB.
     */
    public abstract org.omg.CORBA.Object resolve(ORB orb);
}
