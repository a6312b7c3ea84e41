package com.ibm.rmi.corba;

/**
 * The ORB's Environment.
 */
public class EnvironmentImpl extends org.omg.CORBA.Environment {

    public EnvironmentImpl() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public java.lang.Exception exception() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void exception(java.lang.Exception a0) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public void clear() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

}
