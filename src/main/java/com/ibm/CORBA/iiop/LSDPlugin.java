package com.ibm.CORBA.iiop;

/**
 * A plugin the ORB looks up as "com.ibm.CORBA.iiop.LSDPlugin".
 */
public interface LSDPlugin extends Plugin {
}
