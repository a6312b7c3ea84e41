package com.ibm.rmi.corba;

/**
 * The ORB's NamedValue.
 */
public class NamedValueImpl extends org.omg.CORBA.NamedValue {

    public NamedValueImpl(ORB orb, String name, org.omg.CORBA.Any value, int flags) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String name() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.Any value() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int flags() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
