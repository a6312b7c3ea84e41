package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;

/**
 * The header of a GIOP Request.
 */
public class RequestMessage {

    public int getRequestId() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean isResponseExpected() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServiceContext[] getServiceContextList() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ServiceContext getServiceContext(int id) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public boolean setServiceContext(com.ibm.rmi.ServiceContext sc, boolean dupOkay) {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public String getOperation() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public ObjectKey getObjectKeyObject() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public byte[] getAdapterId() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public byte getGIOPMajor() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }

    public byte getGIOPMinor() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
