package com.ibm.CORBA.iiop;

/**
 * Handed in by the application (property com.ibm.CORBA.ObjectResolver) to allow register.
 */
public interface ObjectResolver {
}
