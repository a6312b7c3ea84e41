package com.ibm.CORBA.iiop;

/**
 * The client side of an object reference: its delegate.
 */
public interface ClientSubcontract {

    /**
     * The reference's IOR; may be null, which ServerDelegate.destroyObjref allows for.
     */
    IOR marshal();
}
