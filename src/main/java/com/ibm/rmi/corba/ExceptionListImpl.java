package com.ibm.rmi.corba;

/**
 * The ORB's ExceptionList.
 */
public class ExceptionListImpl extends org.omg.CORBA.ExceptionList {

    public ExceptionListImpl() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public int count() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void add(org.omg.CORBA.TypeCode a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public org.omg.CORBA.TypeCode item(int a0) throws org.omg.CORBA.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void remove(int a0) throws org.omg.CORBA.Bounds {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
