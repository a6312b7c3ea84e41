package com.ibm.CORBA.iiop;

/**
 * An incoming request.
 */
public interface ServerRequest {
}
