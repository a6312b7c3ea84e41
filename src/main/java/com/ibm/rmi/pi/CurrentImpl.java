package com.ibm.rmi.pi;

/**
 * The ORB's PICurrent.
 */
public class CurrentImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.Current {

    public CurrentImpl(com.ibm.rmi.corba.ORB orb) {
    }

    public org.omg.CORBA.Any get_slot(int a0) throws org.omg.PortableInterceptor.InvalidSlot {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void set_slot(int a0, org.omg.CORBA.Any a1) throws org.omg.PortableInterceptor.InvalidSlot {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
