package com.ibm.CORBA.iiop;

/**
 * The object key of a reference.
 */
public class ObjectKey {

    public byte[] getBytes() {
        throw new org.omg.CORBA.NO_IMPLEMENT("GAP");
    }
}
