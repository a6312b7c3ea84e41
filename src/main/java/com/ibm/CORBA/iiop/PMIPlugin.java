package com.ibm.CORBA.iiop;

/**
 * A plugin the ORB looks up as "com.ibm.CORBA.iiop.PMIPlugin".
 */
public interface PMIPlugin extends Plugin {
}
