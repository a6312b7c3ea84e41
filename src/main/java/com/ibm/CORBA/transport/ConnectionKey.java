package com.ibm.CORBA.transport;

/**
 * The key of a connection in the ConnectionTable.
 */
public interface ConnectionKey {
}
