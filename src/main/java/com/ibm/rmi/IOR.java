package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;

/**
 * An IOR with one IIOP profile.
 */
public class IOR extends com.ibm.CORBA.iiop.IOR {

    public static final IOR NULL = null;

    public IOR(org.omg.CORBA.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public IOR(org.omg.CORBA.ORB orb, String typeId, String host, int port, ObjectKey key) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isHeadless() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void read(com.ibm.CORBA.iiop.CDRInputStream in) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String stringify(org.omg.CORBA.ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String stringify() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public com.ibm.CORBA.iiop.Profile getProfile() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getTypeId() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void write(com.ibm.CORBA.iiop.CDROutputStream out) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
