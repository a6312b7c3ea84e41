package com.ibm.CORBA.iiop;

/**
 * An application's key for an object registered with the ORB.
 */
public interface UserKey {

    /**
     * Becomes the user part of the object key, after the 12 bytes ServerDelegate puts first.
     */
    byte[] getBytes();
}
