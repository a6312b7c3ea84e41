package com.ibm.CORBA.iiop;

/**
 * Marks the ORB's Java object input stream.
 */
public interface IOInputStream {
}
