package com.ibm.CORBA.transport;

/**
 * A transport-level connection.
 */
public interface TransportConnection {
}
