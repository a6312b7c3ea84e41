package com.ibm.rmi.corba;

/**
 * The ORB's NVList.
 */
public class NVListImpl extends org.omg.CORBA.NVList {

    public NVListImpl(ORB orb, int count) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int count() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.NamedValue add(int a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.NamedValue add_item(java.lang.String a0, int a1) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.NamedValue add_value(java.lang.String a0, org.omg.CORBA.Any a1, int a2) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.NamedValue item(int a0) throws org.omg.CORBA.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void remove(int a0) throws org.omg.CORBA.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
