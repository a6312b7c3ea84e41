package com.ibm.CORBA.iiop;

/**
 * A plugin the ORB looks up as "com.ibm.CORBA.iiop.WLMPlugin".
 */
public interface WLMPlugin extends Plugin {
}
