package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;

/**
 * The IIOP profile: GIOP version, host, port, object key and components.
 */
public class Profile extends com.ibm.CORBA.iiop.Profile {

    public String getHost() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int getPort() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ObjectKey getObjectKeyObject() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
