package com.ibm.CORBA.iiop;

/**
 * A GIOP service context.
 */
public abstract class ServiceContext {

    /**
     * The service context id, sent before the context data.
     */
    public abstract int getId();

    public abstract byte[] getContextData();
}
