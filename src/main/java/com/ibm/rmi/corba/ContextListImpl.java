package com.ibm.rmi.corba;

/**
 * The ORB's ContextList.
 */
public class ContextListImpl extends org.omg.CORBA.ContextList {

    public ContextListImpl(ORB orb) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int count() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void add(java.lang.String a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.String item(int a0) throws org.omg.CORBA.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void remove(int a0) throws org.omg.CORBA.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
