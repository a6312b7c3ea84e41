/*
 * Abstract object reference whose subclasses supply its profile, type id, string form and CDR
 * encoding.
 */
package com.ibm.CORBA.iiop;

/**
 * An interoperable object reference.
 */
public abstract class IOR {

    public abstract Profile getProfile();

    public abstract String getTypeId();

    public abstract String stringify();

    public abstract void write(CDROutputStream out);
}
