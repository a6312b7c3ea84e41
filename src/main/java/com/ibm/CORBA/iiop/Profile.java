package com.ibm.CORBA.iiop;

/**
 * The IIOP profile of an IOR.
 */
public abstract class Profile {

    public abstract String getHost();

    public abstract int getPort();

    /**
     * The key ServerDelegate.destroyObjref removes the servant under.
     */
    public abstract ObjectKey getObjectKeyObject();
}
