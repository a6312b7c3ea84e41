package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;

/**
 * An IOR: string, or an IOR already read.
 */
public class IorURL extends ObjectURL {

    public IorURL(String url) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public IorURL(com.ibm.CORBA.iiop.IOR ior, ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Object resolve(com.ibm.CORBA.iiop.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
