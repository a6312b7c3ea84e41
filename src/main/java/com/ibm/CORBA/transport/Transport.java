package com.ibm.CORBA.transport;

/**
 * A transport the ORB's connections run on.
 */
public interface Transport {
}
