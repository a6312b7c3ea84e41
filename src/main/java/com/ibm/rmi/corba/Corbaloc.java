package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;

/**
 * A Corbaloc: URL.
 */
public class Corbaloc extends ObjectURL {

    public Corbaloc(String url) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object resolve(com.ibm.CORBA.iiop.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
