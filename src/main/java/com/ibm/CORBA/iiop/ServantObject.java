package com.ibm.CORBA.iiop;

/**
 * A servant handed to a stub for a call in the same ORB.
 */
public class ServantObject extends org.omg.CORBA.portable.ServantObject {

    public Object tie;

    public Object localRequest;

    public boolean byProxy;

    public boolean typeMismatch;
}
